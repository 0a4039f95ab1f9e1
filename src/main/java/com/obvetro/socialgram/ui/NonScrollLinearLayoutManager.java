package com.obvetro.socialgram.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager that never scrolls vertically. The adapter is kept only as a reference.
 */
class NonScrollLinearLayoutManager
  extends LinearLayoutManager
{
  final OtherInfoActivity.InfoAdapter adapter;
  
  NonScrollLinearLayoutManager(OtherInfoActivity.InfoAdapter paramInfoAdapter, Context paramContext)
  {
    super(paramContext);
    this.adapter = paramInfoAdapter;
  }
  
  @Override
  public boolean canScrollVertically()
  {
    return false;
  }
}
