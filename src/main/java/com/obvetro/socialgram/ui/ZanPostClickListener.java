/*
 * Opens the detail screen for one liked post. The tapped item is wrapped as a timeline entry in a
 * single-item list and handed over through WeakCache.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatNew;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;

import java.util.ArrayList;

class ZanPostClickListener
  implements View.OnClickListener
{
  final NewZanActivity.NewsAdapter adapter;
  private final int position;
  
  ZanPostClickListener(NewZanActivity.NewsAdapter paramNewsAdapter, int paramInt)
  {
    this.adapter = paramNewsAdapter;
    this.position = paramInt;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DatNew localDatNew = (DatNew)this.adapter.news.get(this.position);
    DatTimeLine localDatTimeLine = new DatTimeLine(localDatNew);
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(localDatTimeLine);
    Intent localIntent = new Intent(this.adapter.outer, PostDetailActivity.class);
    // The list is stored in WeakCache under "DatTimeLine" before startActivity, because the Intent
    // itself carries only the launch mode, hasMore and the interface URL.
    WeakCache.getInstance().put("DatTimeLine", localArrayList);
    localIntent.putExtra("launch", 5);
    // hasMore is false because the list holds only this one post.
    localIntent.putExtra("hasMore", false);
    localIntent.putExtra("IntefaceType", ConnectUtil.newMomentMsgUrl);
    this.adapter.outer.startActivity(localIntent);
    this.adapter.outer.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
  }
}
