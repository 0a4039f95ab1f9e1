package com.obvetro.socialgram.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments through getSupportFragmentManager() (the tab host,
 * the friends list, the filters and the moment detail with its comment dialog).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
