/*
 * Shows a FriendsFragment under a title bar with a back control and a next button. Next returns
 * the selected nicknames and ids as the result, and both controls leave through onBackPressed,
 * which finishes with a slide animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

public class FriendsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private FriendsFragment friendsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvNext = (TextView) findViewById(R.id.tv_next);
		// Next text has one color when pressed and another otherwise.
		tvNext.setTextColor(ImageUtils.createColorStateList(
				getResources().getColor(R.color.probe_line_color),
				getResources().getColor(R.color.title_color_selected), android.R.attr.state_pressed));

		tvNext.setOnClickListener(this);

		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		// Both states use the same back image, so the first two color arguments are all that
		// differ between pressed and normal.
		Drawable back = ImageUtils.createImageStateDrawable(0x00000000, 0x00ffffff,
				R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		ivBack.setImageDrawable(back);

		// The type extra is written into this activity's own intent before the fragment is added,
		// so code that reads getIntent() afterwards sees 1.
		getIntent().putExtra("type", 1);
		friendsFragment = new FriendsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, friendsFragment)
				.commitAllowingStateLoss();

		// High-density screens get the smaller title and subtitle dimensions.
		boolean showSmall = DisplayUtils.isHighDpi();
		float titleSize = !showSmall ? getResources().getDimension(R.dimen.title_large) : getResources()
				.getDimension(R.dimen.title_small);
		float moreSize = !showSmall ? getResources().getDimension(R.dimen.sub_title_large) : getResources()
				.getDimension(R.dimen.sub_title_small);

		// getDimension returns pixels, so sizes are set in PX units to avoid scaling them twice.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreSize);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		case R.id.tv_next:
			// The launching intent is reused as the result, so its original extras, including
			// type, go back with the selected names and ids.
			Intent data = getIntent();
			data.putStringArrayListExtra("names", friendsFragment.getSelectedNicknames());
			data.putStringArrayListExtra("ids", friendsFragment.getSelectedIds());
			// The result must be set before onBackPressed, because that finishes the activity.
			setResult(RESULT_OK, data);
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.topic_right_in, R.anim.topic_right_out);
	}

}
