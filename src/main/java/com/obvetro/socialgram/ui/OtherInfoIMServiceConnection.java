/*
 * Hands the bound chat service's binder to the profile screen as its imService once binding
 * succeeds.
 */
package com.obvetro.socialgram.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvetro.socialgram.service.IMService;

class OtherInfoIMServiceConnection
  implements ServiceConnection
{
  final OtherInfoActivity outer;
  
  OtherInfoIMServiceConnection(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.outer.imService = ((IMService.IMBinder)paramIBinder);
  }
  
  /**
   * Disconnection does nothing, so imService keeps the last binder it was given.
   */
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName) {}
}
