/*
 * Shows a user's title and level from the launching intent, loads the experience tasks on a
 * background thread and lists them, and sends publish results on to other screens by broadcast.
 * onCreate builds the views, shows the loading dialog through the LoadTaskThread constructor and
 * starts that thread. The thread parses the server JSON and posts one message to ActivityHandler.
 * On the main thread, that handler either shows a warning or installs a TaskAdapter. TaskAdapter
 * maps each experience key to an icon and texts and adds one extra row that has no experience.
 * onActivityResult posts a delayed message that makes ActivityHandler repeat a progress broadcast.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatExperience;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleRegularActivity extends BaseActivity implements OnClickListener {

	RecyclerView recyclerView;

	private ActivityHandler handler;

	/**
	 * Created in onCreate before the loader thread. It is shown by the LoadTaskThread constructor
	 * and dismissed by ActivityHandler on both the warning and the list messages.
	 */
	private SpinningDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_titleregular);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Defaults to -1 when the extra is absent. Only 1 and 2 pick the his or her labels below;
		// every other value falls back to the current-user strings.
		int sex = intent.getIntExtra("sex", -1);
		String level = intent.getStringExtra("level");
		// finish() does not return from onCreate, so return here to skip the views, dialog and
		// loader below when title or level is empty.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(level)) {
			exitActivity();
			return;
		}

		// Must be assigned before LoadTaskThread is constructed, because that constructor calls
		// show() on it. The handler likewise must exist before the thread's run() posts to it.
		loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true,
				true);

		handler = new ActivityHandler(this);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_back)).setImageDrawable(ImageUtils
				.createImageStateDrawable(Color.TRANSPARENT, 0x00ffffff, R.drawable.share_back,
						R.drawable.share_back, android.R.attr.state_pressed));

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_currentTitle = (TextView) findViewById(R.id.tv_currentTitle);
		if (sex == 1) {
			tv_currentTitle.setText(getString(R.string.titleregular_his)
					+ getString(R.string.titleregular_chenghao));
		} else if (sex == 2) {
			tv_currentTitle.setText(getString(R.string.titleregular_her)
					+ getString(R.string.titleregular_chenghao));
		} else {
			tv_currentTitle.setText(getString(R.string.titleregular_current)
					+ getString(R.string.titleregular_chenghao));
		}
		TextView tv_chenhao = (TextView) findViewById(R.id.tv_chenhao);
		// Wraps the title in double quotes, so a title Star is shown as "Star".
		tv_chenhao.setText("\"" + title + "\"");
		TextView tv_currentLevel = (TextView) findViewById(R.id.tv_currentlevel);
		if (sex == 1) {
			tv_currentLevel.setText(getString(R.string.titleregular_his)
					+ getString(R.string.titleregular_level));
		} else if (sex == 2) {
			tv_currentLevel.setText(getString(R.string.titleregular_her)
					+ getString(R.string.titleregular_level));
		} else {
			tv_currentLevel.setText(getString(R.string.titleregular_current)
					+ getString(R.string.titleregular_level));
		}
		TextView tv_dengji = (TextView) findViewById(R.id.tv_dengji);
		tv_dengji.setText(level);

		TextView tv_seeLevels = (TextView) findViewById(R.id.tv_seeLevels);
		SpannableStringBuilder sp = new SpannableStringBuilder(
				getString(R.string.titleregular_see_levels));
		// The span covers the whole text, so a tap anywhere in it reaches LinkSpan, which is given
		// the current level.
		LinkSpan span = new LinkSpan(this, level);
		sp.setSpan(span, 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not pass taps on to the clickable span.
		tv_seeLevels.setMovementMethod(LinkMovementMethod.getInstance());
		tv_seeLevels.setText(sp);

		TextView tv_everydayTask = (TextView) findViewById(R.id.tv_everydayTask);

		TextView tv_taskHint = (TextView) findViewById(R.id.tv_taskHint);

		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.addItemDecoration(new DividerDecoration());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		TextView tv_benefitHint = (TextView) findViewById(R.id.tv_benefitHint);

		// The constructor runs here on the main thread and shows the dialog; only run() executes
		// on the new thread.
		LoadTaskThread thread = new LoadTaskThread();
		thread.start();

		boolean isHighDPI = DisplayUtils.isHighDpi();

		// getDimension returns pixels, hence COMPLEX_UNIT_PX for the title. The one-argument
		// setTextSize calls below take their values as sp.
		float small1 = getResources().getDimension(R.dimen.title_small);
		float large1 = getResources().getDimension(R.dimen.title_large);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDPI ? small1 : large1);
		tv_currentTitle.setTextSize(isHighDPI ? 11 : 13);
		tv_currentLevel.setTextSize(isHighDPI ? 11 : 13);
		tv_seeLevels.setTextSize(isHighDPI ? 11 : 13);
		tv_chenhao.setTextSize(18);
		tv_dengji.setTextSize(13);
		tv_everydayTask.setTextSize(isHighDPI ? 15 : 17);
		tv_taskHint.setTextSize(isHighDPI ? 12 : 14);
		tv_benefitHint.setTextSize(isHighDPI ? 12.5f : 14.5f);
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	/**
	 * Reached from the back button, the back key, and onCreate when the extras are missing.
	 * Overriding the transition after finish() replaces the default exit animation.
	 */
	final void exitActivity() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Static with a weak reference, so delayed messages do not hold the activity strongly. Code 0
	 * shows msg.obj as a warning, code 1 installs the task list, and code 2 broadcasts the public
	 * flag.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<TitleRegularActivity> activityRef;

		/**
		 * Counts the remaining repeats of the code 2 broadcast. It lives across chains and is
		 * reset to 3 only when a chain ends.
		 */
		private int retryCount = 3;

		private ActivityHandler(TitleRegularActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TitleRegularActivity activity = activityRef.get();
			// When the activity is reported destroyed, the message is dropped, which also stops a
			// running chain of code 2 messages.
			if (!VersionCompat.isActivityDestroyed(activity)) {
				switch (msg.what) {
				case 0:
					activity.loadingDialog.dismiss();
					ToastUtils.showWarning((String) msg.obj);
					break;
				case 1:
					activity.loadingDialog.dismiss();
					ArrayList<DatExperience> experiences = (ArrayList<DatExperience>) msg.obj;

					TaskAdapter taskAdapter = activity.new TaskAdapter(experiences);
					activity.recyclerView.setAdapter(taskAdapter);

					break;
				case 2:
					// msg.obj is unboxed to int here, so the poster must store an Integer in it.
					final int ispublic = (int) msg.obj;
					// Starting from retryCount 3, this runs with counts 3, 2, 1, 0 and -1. The
					// first four reschedule after 500 ms and the fifth resets the counter, so one
					// chain sends five broadcasts.
					Intent intent = new Intent(PersonalFragment.ACTION_SHOW_PROGRESS);
					intent.putExtra("ispublic", ispublic);
					activity.sendBroadcast(intent);

					// repeat the broadcast a few more times, then reset the counter
					if (retryCount >= 0) {
						retryCount--;
						Message newMsg = activity.handler.obtainMessage();
						newMsg.what = 2;
						newMsg.obj = ispublic;
						activity.handler.sendMessageDelayed(newMsg, 500);
					} else {
						retryCount = 3;
					}
					break;
				}
			}
		}
	}

	/**
	 * A non-static inner class, so it can reach the enclosing activity's handler, loadingDialog
	 * and getString.
	 */
	private class LoadTaskThread extends Thread {
		public LoadTaskThread() {
			loadingDialog.show();
		}

		@Override
		public void run() {
			// The network call runs off the main thread; an empty result is reported as a network
			// error.
			String result = ConnectUtil.getInstance().getExperienceValues();

			Message msg = handler.obtainMessage();
			// Every branch below sets what and obj on this one message, so each load sends exactly
			// one message to the handler.
			if (TextUtils.isEmpty(result)) {
				msg.what = 0;
				msg.obj = getString(R.string.if_net_error);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.optString("code");
					String errorInfo = obj.optString("msg");
					// optString yields an empty string when code is missing, so such a response
					// takes the error branch with the server's msg.
					if (code.equals("0")) {
						JSONArray array = obj.optJSONArray("data");
						ArrayList<DatExperience> experiences = new ArrayList<>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								DatExperience experience = new DatExperience();
								// Entries whose resolve returns false are skipped. For example, a
								// data array of five objects with two rejected gives three rows.
								if (experience.resolve(object)) {
									experiences.add(experience);
								}
							}
						}

						// A success response with no usable entries becomes a no-data warning, so
						// case 1 always receives at least one experience.
						if (experiences.size() <= 0) {
							msg.what = 0;
							msg.obj = getString(R.string.if_no_data);
						} else {
							msg.what = 1;
							msg.obj = experiences;
						}
					} else {
						msg.what = 0;
						msg.obj = ConnectUtil.getErrorMessage(code, errorInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
					// The exception text is passed as the format argument of the resolve-fail
					// string.
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
				}
			}
			handler.sendMessage(msg);
		}
	}

	class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
		final TitleRegularActivity activity = TitleRegularActivity.this;
		ArrayList<DatExperience> experiences;

		public TaskAdapter(ArrayList<DatExperience> experiences) {
			this.experiences = experiences;
		}

		@Override
		public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return createHolder(viewGroup, i);
		}

		@Override
		public void onBindViewHolder(TaskViewHolder viewHolder, int i) {
			bindTask(viewHolder, i);
		}

		// one extra last row for the market comment task
		@Override
		public int getItemCount() {
			return experiences.size() + 1;
		}

		public TaskViewHolder createHolder(ViewGroup viewGroup, int i) {
			View convertView = getLayoutInflater().inflate(R.layout.recycler_titleregular,
					viewGroup, false);
			TaskViewHolder holder = new TaskViewHolder(convertView);
			boolean isTitleHigh = DisplayUtils.isHighDpi();
			holder.title.setTextSize(isTitleHigh ? 13 : 15);
			holder.hint.setTextSize(isTitleHigh ? 11 : 13);
			holder.addValue.setTextSize(isTitleHigh ? 14 : 16);

			return holder;
		}

		/**
		 * An index equal to experiences.size() is the extra row: experience stays null, key stays
		 * empty and the market-comment branch is taken. With three experiences, index 3 is that
		 * row.
		 */
		public void bindTask(TaskViewHolder holder, int index) {

			DatExperience experience = null;
			if (index <= experiences.size() - 1) {
				experience = experiences.get(index);
			}
			String key = "";
			if (experience != null) {
				key = experience.geteKey();
			}
			// Known keys get a fixed icon and strings. USER_INFO_COMPLETE hides the hint, and any
			// other non-empty key shows the experience's own description with no icon.
			if (key.equals("SIGN")) {
				holder.icon.setImageResource(R.drawable.titleregular_sign);
				holder.title.setText(R.string.titleregular_sign);
				holder.hint.setVisibility(View.VISIBLE);
				holder.hint.setText(R.string.titleregular_signhint);
			} else if (key.equals("PUBLISH_PUBLIC_MOMENT")) {
				holder.icon.setImageResource(R.drawable.titleregular_post);
				holder.title.setText(R.string.titleregular_post);
				holder.hint.setVisibility(View.VISIBLE);
				holder.hint.setText(R.string.titleregular_posthint);
			} else if (key.equals("PUBLISH_COMMENT")) {
				holder.icon.setImageResource(R.drawable.titleregular_comment);
				holder.title.setText(R.string.titleregular_comment);
				holder.hint.setVisibility(View.VISIBLE);
				holder.hint.setText(R.string.titleregular_commenthint);
			} else if (key.equals("USER_INFO_COMPLETE")) {
				holder.icon.setImageResource(R.drawable.titleregular_complete_info);
				holder.title.setText(R.string.titleregular_complete_detail);
				holder.hint.setVisibility(View.GONE);
			} else if (key.equals("FORWORD")) {
				holder.icon.setImageResource(R.drawable.titleregular_share);
				holder.title.setText(R.string.titleregular_share);
				holder.hint.setVisibility(View.VISIBLE);
				holder.hint.setText(R.string.titleregular_sharehint);
			} else if (TextUtils.isEmpty(key)) {
				holder.icon.setImageResource(R.drawable.titleregular_comment);
				holder.title.setText(R.string.titleregular_market_comment);
				holder.hint.setVisibility(View.VISIBLE);
				holder.hint.setText(R.string.titleregular_market_commenthint);
			} else {
				holder.icon.setImageBitmap(null);
				String desc = "";
				if (experience != null) {
					desc = experience.geteDesc();
				}
				holder.title.setText(desc);
				holder.hint.setVisibility(View.GONE);
			}

			// Row 0 puts roundSize in the first four entries and the last row puts it in the last
			// four; middle rows pass a one-element array.
			float roundSize = DisplayUtils.dpToPx(0f);
			float[] roundArray = new float[] { roundSize };
			if (index == 0) {
				roundArray = new float[] { roundSize, roundSize, roundSize, roundSize, 0, 0, 0, 0 };
			} else if (index == getItemCount() - 1) {
				roundArray = new float[] { 0, 0, 0, 0, roundSize, roundSize, roundSize, roundSize };
			}
			StateListDrawable stateListDrawable = ImageUtils.createRoundRectStateDrawable(
					Color.WHITE, 0x00FFFFFF, roundArray, android.R.attr.state_pressed);
			VersionCompat.setViewBackground(holder.itemView, stateListDrawable);
			holder.itemView.setOnClickListener(new ExperienceClickListener(this));
			// An experience with value 5 shows "+5"; the extra row has no experience, so its value
			// text is cleared.
			if (experience != null) {
				int value = experience.geteValue();
				holder.addValue.setText("+" + value);
			} else {
				holder.addValue.setText("");
			}
		}

		private class TaskViewHolder extends RecyclerView.ViewHolder {

			private ImageView icon;

			private TextView title;

			private TextView hint;

			private TextView addValue;

			public TaskViewHolder(View convertView) {
				super(convertView);

				icon = (ImageView) convertView.findViewById(R.id.iv);
				title = (TextView) convertView.findViewById(R.id.tv_task);
				hint = (TextView) convertView.findViewById(R.id.tv_hint);
				addValue = (TextView) convertView.findViewById(R.id.tv_addValue);
			}
		}
	}

	public class DividerDecoration extends RecyclerView.ItemDecoration {

		int startInset = DisplayUtils.dpToPx(37f);
		int endInset = DisplayUtils.dpToPx(10f);
		int dividerHeight = 1;

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every row except the last adapter position gets a 1 px top offset; the last one gets
			// none.
			if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
				outRect.set(0, dividerHeight, 0, 0);
			else
				outRect.set(0, 0, 0, 0);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);

			// Loops to count - 1, so the last visible child gets no line. Each line runs along the
			// bottom edge of its child.
			int count = parent.getChildCount();
			for (int i = 0; i < count - 1; i++) {
				View child = parent.getChildAt(i);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.parseColor("#11000000"));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dividerHeight);
				c.drawLine(child.getLeft() + startInset, child.getBottom() - dividerHeight,
						child.getRight() - endInset, child.getBottom(), paint);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on request code 0, and only with RESULT_OK, non-null data and enterWo true;
		// every other result is ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == android.app.Activity.RESULT_OK && data != null) {
				boolean enterWo = data.getBooleanExtra("enterWo", false);
				if (enterWo) {
					boolean isVideo = data.getBooleanExtra("isVideo", false);

					// Both variables read the same "data" extra. isVideo decides which one is
					// forwarded, and the instanceof checks below decide which handle type supplies
					// the public flag.
					Serializable videoSerializable = data.getSerializableExtra("data");
					Serializable picSerializable = data.getSerializableExtra("data");

					PersonalFragment personalFragment = PersonalFragment.getInstance();
					// The begin-publish broadcast is sent only when getInstance() returns
					// non-null; the tab-change broadcast below is sent either way.
					if (personalFragment != null) {
						Intent actionIntent = new Intent(PersonalFragment.ACTION_BEGIN_PUBLISH);
						if (isVideo) {
							actionIntent.putExtra("data", videoSerializable);
						} else {
							actionIntent.putExtra("data", picSerializable);
						}
						actionIntent.putExtra("isVideo", isVideo);
						sendBroadcast(actionIntent);
					}

					Intent intent = new Intent(NeonActivity.ACTION_CHANGE_TAB);
					intent.putExtra("tabid", "tab5");
					sendBroadcast(intent);

					// Starts the code 2 broadcast chain after 1000 ms. If the extra is neither
					// handle type, the flag defaults to 1.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					if (videoSerializable != null && videoSerializable instanceof VideoHandle) {
						VideoHandle handle = (VideoHandle) videoSerializable;
						msg.obj = handle.getIsPublic();
					} else if (picSerializable != null && picSerializable instanceof PicHandle) {
						PicHandle handle = (PicHandle) picSerializable;
						msg.obj = handle.getIsPublic();
					} else {
						msg.obj = 1;
					}
					handler.sendMessageDelayed(msg, 1000);

				}

			}
			break;
		default:
			break;
		}
	}
}
