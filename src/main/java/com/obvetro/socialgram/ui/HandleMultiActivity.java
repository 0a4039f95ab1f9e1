/*
 * Screen that only sets the activity_handlemulti layout when created, with no further state.
 */
package com.obvetro.socialgram.ui;

import android.os.Bundle;

import com.obvetro.socialgram.R;

public class HandleMultiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handlemulti);
	}

}
