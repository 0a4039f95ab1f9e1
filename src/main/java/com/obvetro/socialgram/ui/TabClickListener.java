/*
 * Handles taps on the bottom tab buttons: view ids 0 to 3 map to tab1 to tab4, and any other id
 * maps to tab5. A tap on the current tab acts on that tab's fragment, while a tap on another tab
 * switches to it and animates its button.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class TabClickListener
  implements View.OnClickListener
{
  final NeonActivity.TabManager tabHolder;
  
  TabClickListener(NeonActivity.TabManager paramTabManager)
  {
    this.tabHolder = paramTabManager;
  }
  
  @Override
  public void onClick(View paramView)
  {
    String str = this.tabHolder.tabHost.getCurrentTabTag();
    int i = this.tabHolder.tabHost.getCurrentTab();
    // This info belongs to the tab shown before the tap, because it is looked up by the current
    // tag before str is overwritten.
    NeonActivity.TabManager.TabInfo2 localTabInfo2 = (NeonActivity.TabManager.TabInfo2)this.tabHolder.tabsByTag.get(str);
    int id = paramView.getId();
    if (id == 0) {
      str = "tab1";
    } else if (id == 1) {
      str = "tab2";
    } else if (id == 2) {
      str = "tab3";
    } else if (id == 3) {
      str = "tab4";
    } else {
      str = "tab5";
    }
    if (i == id)
    {
      // Tapping the current tab again refreshes or scrolls its page
      if (str.equals("tab5"))
      {
        // The fragment must exist and be attached before the cast and call. Only tab5 and tab2
        // react to a repeat tap.
        if ((localTabInfo2.fragment != null) && (localTabInfo2.fragment.isAdded())) {
          ((PersonalFragment)localTabInfo2.fragment).scrollToTop();
        }
      }
      else if ((str.equals("tab2")) && (localTabInfo2.fragment != null) && (localTabInfo2.fragment.isAdded())) {
        ((ProbeFragment)localTabInfo2.fragment).refreshCurrentFragment();
      }
    }
    else
    {
      this.tabHolder.tabHost.setCurrentTab(id);
      this.tabHolder.showTab(str);
      // tab3 gets no scale animation. The same shared animation object is started on whichever
      // other button was chosen.
      if (str.equals("tab1")) {
        this.tabHolder.hostActivity.tab1.startAnimation(this.tabHolder.hostActivity.scaleAnimation);
      } else if (str.equals("tab2")) {
        this.tabHolder.hostActivity.tab2.startAnimation(this.tabHolder.hostActivity.scaleAnimation);
      } else if (str.equals("tab4")) {
        this.tabHolder.hostActivity.tab4.startAnimation(this.tabHolder.hostActivity.scaleAnimation);
      } else if (str.equals("tab5")) {
        this.tabHolder.hostActivity.tab5.startAnimation(this.tabHolder.hostActivity.scaleAnimation);
      }
    }
  }
}
