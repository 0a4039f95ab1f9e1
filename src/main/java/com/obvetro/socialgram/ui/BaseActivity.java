package com.obvetro.socialgram.ui;

import android.app.Activity;

/**
 * Base of the app's plain screens. The screens set their own layout, title bar and back handling;
 * none of them uses fragments, so this stays a plain {@link Activity}.
 */
public class BaseActivity extends Activity {
}
