package com.obvetro.socialgram.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments (the tabs and pages hosted by BaseFragmentActivity screens).
 */
public class BaseFragment extends Fragment {
}
