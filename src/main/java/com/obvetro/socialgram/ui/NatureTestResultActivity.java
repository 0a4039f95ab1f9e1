/*
 * Shows a user's answers to a test form beside a reference answer set, and marks the questions
 * where the two agree. onCreate sets up the toolbar and the list, then starts LoadResultThread.
 * That thread fetches two answer lists, pairs them by array index and posts either the merged list
 * or an error text to ResultHandler on the UI thread. ResultHandler builds a ResultAdapter, which
 * flattens questions and their options into one row sequence using three SparseIntArray tables,
 * and SpacingDecoration reads that adapter to space the rows. Any failure shows a warning toast
 * and closes the screen with the bottom slide animation.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAnswer;
import com.obvetro.socialgram.model.DatOption;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NatureTestResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the main thread in onCreate, so messages posted from the loader thread are
	 * handled there; it must exist before LoadResultThread starts.
	 */
	private ResultHandler handler;
	private SpinningDialog progressDialog;
	private RecyclerView recyclerView;
	
	/**
	 * Form id taken from the "fid" extra; -1 means the extra was absent.
	 */
	private long formId;
	/**
	 * Null until ResultHandler receives the loaded answers; SpacingDecoration reads it.
	 */
	private ResultAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_naturetestresult);

		formId = getIntent().getLongExtra("fid", -1);
		// Without a form id there is nothing to load, so the screen closes before the handler,
		// dialog or loader thread are set up, and the return stops the rest of onCreate.
		if(formId == -1) {
			finish();
			return;
		}
		
		handler = new ResultHandler(this);
		
		progressDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		// Back icon with a pressed-state variant; both states use the same drawable resource.
		Drawable backDrawable = ImageUtils
				.createImageStateDrawable(
						0,
						0xFFFFFF,
						R.drawable.share_back,
						R.drawable.share_back,
						android.R.attr.state_pressed);
		ivBack.setImageDrawable(backDrawable);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		
		
		// The list gets its decoration and layout manager here, but no adapter until loading
		// succeeds.
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		SpacingDecoration spacingDecoration = new SpacingDecoration();
		recyclerView.addItemDecoration(spacingDecoration);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// Started only after handler, progressDialog and recyclerView are assigned, since the
		// thread's constructor and the result it posts use them.
		LoadResultThread thread = new LoadResultThread();
		thread.start();
		
		
		// 设置标题文字大小
		boolean isScaled = DisplayUtils.isHighDpi();
		float smallSize = getResources().getDimension(R.dimen.title_small);
		float largeSize = getResources().getDimension(R.dimen.title_large);
		// getDimension returns pixels, so the size is applied in pixel units rather than the
		// default sp.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isScaled ? smallSize : largeSize);		
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Null when onCreate finished early on a missing form id; dismissing here keeps the dialog
		// window from outliving the activity.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		exitWithAnimation();
	}
	
	/**
	 * The transition is overridden right after finish so that the closing screen uses the bottom
	 * slide animation.
	 */
	private void exitWithAnimation(){
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	
	// 分割线
	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		public SpacingDecoration() {
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			// Every row gets 20 dp side insets. Question rows (type 1) get 10 dp on top, except at
			// position 1, the first question directly under the hint row. The last row gets 20 dp
			// below. A last row that is a question at a position other than 1 takes the top gap,
			// not the bottom one, because the first branch is tested first.
			int horizontalSpacing = DisplayUtils.dpToPx(20);
			
			int position = parent.getChildAdapterPosition(view);
			
			if(position != 1 && adapter.getItemViewType(position) == 1) {
				outRect.set(horizontalSpacing, DisplayUtils.dpToPx(10), horizontalSpacing, 0);
			}
			else if(position == adapter.getItemCount() - 1) {
				outRect.set(horizontalSpacing, 0, horizontalSpacing, DisplayUtils.dpToPx(20));
			}
			else {
				outRect.set(horizontalSpacing, 0, horizontalSpacing, 0);
			}
		}

	}
	
	
	private class LoadResultThread extends Thread{
		
		/**
		 * Runs on the calling UI thread, so the spinner is already showing before run starts on
		 * the background thread.
		 */
		private LoadResultThread() {
			progressDialog.show();
		}
		
		public void run() {
			PrefManager pref = PrefManager.getInstance();
			long uerId = pref.getLong("userId");
			// One answer set is fetched with the stored user id and the other with formId; the
			// second serves as the reference each answer is compared against.
			String answersJson = ConnectUtil.getInstance().getAnswers(uerId);
			
			String defaultAnswersJson = ConnectUtil.getInstance().getAnswers(formId);
			Message msg = handler.obtainMessage();
			try {
				// An empty response from either request is reported as a network error.
				if(!TextUtils.isEmpty(answersJson) && !TextUtils.isEmpty(defaultAnswersJson)) {
					JSONObject jsonObject = new JSONObject(answersJson);
					JSONObject defaultJsonObject = new JSONObject(defaultAnswersJson);
					String status = JsonUtils.getStringOrEmpty(jsonObject, "code");					
					String defaultStatus = JsonUtils.getStringOrEmpty(defaultJsonObject, "code");
					
					// Both responses must carry code "0". Otherwise the error text comes from
					// whichever response failed, and the user response is checked first.
					if(status.equals("0") && defaultStatus.equals("0")) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						JSONArray defaultJsonArray = defaultJsonObject.optJSONArray("data");
						
						if(null != jsonArray && jsonArray.length() > 0 && null != defaultJsonArray && defaultJsonArray.length() > 0) {
							ArrayList<DatAnswer> answers = new ArrayList<DatAnswer>();
							// Entries are paired by position, so entry i of the reference array is
							// compared with entry i of the user array. A pair is kept only when
							// both entries resolve. Unresolved pairs are skipped, so the list can
							// be shorter than the array, and can be empty while still reported as
							// success.
							for(int i=0, length=jsonArray.length(); i<length; i++) {
								JSONObject answerJson = jsonArray.optJSONObject(i);
								JSONObject defaultAnswerJson = defaultJsonArray.optJSONObject(i);
								
								DatAnswer datAnswer = new DatAnswer();
								DatAnswer defaultDatAnswer = new DatAnswer();
								boolean answerResolved = datAnswer.resolve(answerJson);
								boolean defaultAnswerResolved = defaultDatAnswer.resolve(defaultAnswerJson);
								if(answerResolved && defaultAnswerResolved) {
									String answerSelected =  datAnswer.getAnswer();
									String defaultAnswerSelected =  defaultDatAnswer.getAnswer();
									// same is true only when both selected answers are non-null
									// and equal as strings, e.g. "B" and "B"; a null on either
									// side counts as different.
									datAnswer.setSame(null != answerSelected && null != defaultAnswerSelected && answerSelected.equals(defaultAnswerSelected));
									answers.add(datAnswer);
								}
							}
							
							msg.what = 1;
							msg.obj = answers;
						}
						else {
							msg.what = 0;
							msg.obj = getString(R.string.if_no_data);
						}
					}
					else if(!status.equals("0")){
						String message = JsonUtils.getStringOrEmpty(jsonObject, "msg");
						msg.what = 0;
						msg.obj = ConnectUtil.getErrorMessage(status, message);
					}
					else {
						String message = JsonUtils.getStringOrEmpty(defaultJsonObject, "msg");
						msg.what = 0;
						msg.obj = ConnectUtil.getErrorMessage(defaultStatus, message);						
					}
				}
				else {
					msg.what = 0;
					msg.obj = getString(R.string.if_net_error);
				}
			}catch(Exception e) {
				e.printStackTrace();
				msg.what = 0;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			
			// Every branch above fills msg, so each run posts one message.
			handler.sendMessage(msg);
			
		}
	}
	
	
	/**
	 * Static, with a weak reference, so that a pending message does not keep a closed activity
	 * alive. what 0 carries an error string and what 1 carries the answer list.
	 */
	private static class ResultHandler extends Handler {
		private WeakReference<NatureTestResultActivity> activityRef;
		
		private ResultHandler(NatureTestResultActivity activity) {
			activityRef = new WeakReference<NatureTestResultActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			NatureTestResultActivity activity = activityRef.get();
			// Drops the message when the activity was destroyed before the load finished.
			if(VersionCompat.isActivityDestroyed(activity)) {
				return;
			}
			
			switch (msg.what) {
			case 0:
			{
				activity.progressDialog.dismiss();
				String message = (String) msg.obj;
				ToastUtils.showWarning(message );
				// Every error closes the screen after the warning toast.
				activity.exitWithAnimation();
			}
				break;
			case 1:
				activity.progressDialog.dismiss();
				ArrayList<DatAnswer> answers = (ArrayList<DatAnswer>) msg.obj;
				// The inner adapter needs the activity as an explicit outer instance because this
				// handler class is static.
				activity.adapter = activity.new ResultAdapter(answers);
				activity.recyclerView.setAdapter(activity.adapter);
				
				break;
			default:
				break;
			}
			
		}
	}
	
	
	private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Keyed by row position. itemTypes holds 0 for the hint row, 1 for a question and 2 for an
		 * option. answerIndexes maps question and option rows to their answer index, and
		 * optionIndexes maps option rows to their option index.
		 */
		private SparseIntArray itemTypes = new SparseIntArray();
		private SparseIntArray answerIndexes = new SparseIntArray();
		private SparseIntArray optionIndexes = new SparseIntArray();
		private ArrayList<DatAnswer> answers;
		/**
		 * Both icons are decoded once per adapter and reused by every option row.
		 */
		private Bitmap gouBitmap = ImageUtils.decodeResourceScaled(R.drawable.naturetestresult_gou, 1);
		private Bitmap sameBitmap = ImageUtils.decodeResourceScaled(R.drawable.naturetestresult_same, 1);
		
		public ResultAdapter(ArrayList<DatAnswer> answers) {
			this.answers = answers;
			itemTypes = new SparseIntArray();
			answerIndexes = new SparseIntArray();
			
			// Row 0 is always the hint header. With two answers of 3 and 2 options, the rows are:
			// 0 hint, 1 question 0, 2 to 4 its options 0 to 2, 5 question 1, 6 and 7 its options 0
			// and 1, giving 8 rows.
			itemTypes.put(0, 0);
			int index = 0;
			for(int i=0, length=answers.size(); i<length; i++) {
				DatAnswer answer = answers.get(i);
				ArrayList<DatOption> options = answer.getOptions();

				index++;
				itemTypes.put(index, 1);
				answerIndexes.put(index, i);
				
				for(int j=0, optionCount=options.size(); j<optionCount; j++) {
					index++;
					itemTypes.put(index, 2);
					answerIndexes.put(index, i);
					optionIndexes.put(index, j);
				}
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			switch (viewType) {
			case 1:
			{
				QuestionHolder questionHolder = (QuestionHolder) holder;
				// SparseIntArray.get returns 0 for a missing key, so the range checks guard the
				// list lookups and fall back to empty text.
				int answerIndex = answerIndexes.get(position);
				String question = "";
				if(answerIndex >= 0 && answerIndex < answers.size()) {
					DatAnswer datAnswer = answers.get(answerIndex);
					question = datAnswer.getQuestionContent();
				}
							
				questionHolder.questionText.setText(question);		
			}
				break;
			case 2:
			{
				OptionHolder optionHolder = (OptionHolder) holder;
				int answerIndex = answerIndexes.get(position);
				boolean same = false;
				String content = "";
				String index = "";
				String selected = "";
				if(answerIndex >= 0 && answerIndex < answers.size()) {
					DatAnswer datAnswer = answers.get(answerIndex);
					selected = datAnswer.getAnswer();
					same = datAnswer.isSame();
					
					ArrayList<DatOption> options = datAnswer.getOptions();
					int optionIndex = optionIndexes.get(position);
					
					if(optionIndex >= 0 && optionIndex < options.size()) {
						DatOption option = options.get(optionIndex);
						content = option.getContent();
						index = option.getIndex();
					}
				}
				
				// Rendered as the option index in parentheses followed by the content, e.g. "(A)
				// text".
				optionHolder.optionText.setText("(" + index + ") " + content);		
				
				// Only the option whose index equals the selected answer shows an icon. It gets
				// the same icon with 3 dp padding when the answer matches the reference, and
				// otherwise the gou icon with 2.5 dp padding.
				if(same) {
					if(!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(index) && selected.equals(index)) {
						optionHolder.stateImage.setImageBitmap(sameBitmap);
						int paddingBorder = DisplayUtils.dpToPx(3);
						optionHolder.stateImage.setPadding(paddingBorder, paddingBorder, paddingBorder, paddingBorder);
						optionHolder.stateImage.setVisibility(View.VISIBLE);
					}
					else {
						// Hiding and clearing the image is needed because option holders are
						// recycled and may still show an icon from another row.
						optionHolder.stateImage.setVisibility(View.GONE);
						optionHolder.stateImage.setImageBitmap(null);
					}
				}
				else {
					if(!TextUtils.isEmpty(selected) && !TextUtils.isEmpty(index) && selected.equals(index)) {
						optionHolder.stateImage.setImageBitmap(gouBitmap);	
						int paddingBorder = DisplayUtils.dpToPx(2.5f);
						optionHolder.stateImage.setPadding(paddingBorder, paddingBorder, paddingBorder, paddingBorder);
						optionHolder.stateImage.setVisibility(View.VISIBLE);
					}
					else {
						optionHolder.stateImage.setVisibility(View.GONE);
						optionHolder.stateImage.setImageBitmap(null);
					}
				}
			}
	
				break;
			default:
				break;
			}
		}

		@Override
		public int getItemCount() {
			// One hint row plus one row per question and one per option.
			return itemTypes.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder holder = null;
			
			// Holders are styled once here, and per-row content is set in onBindViewHolder. Any
			// other view type leaves the holder null.
			switch (viewType) {
			case 0:
			{
				View hintView = getLayoutInflater().inflate(R.layout.recycler_natureresult_hint, parent, false);
				holder = new HintHolder(hintView);
				// High-density screens get text 2 sp smaller in every row type.
				boolean isScaled = DisplayUtils.isHighDpi();
				((HintHolder) holder).sameText.setTextSize(isScaled ? 13 : 15);
				((HintHolder) holder).yourText.setTextSize(isScaled ? 13 : 15);
				// Both hint icons sit on circles in the same line color that option state icons
				// use.
				GradientDrawable sameDrawable = ImageUtils.createCircleDrawable(ColorUtils
						.getProbeLineColor());
				VersionCompat.setViewBackground(((HintHolder) holder).sameImage, sameDrawable);
				GradientDrawable yourDrawable = ImageUtils.createCircleDrawable(ColorUtils
						.getProbeLineColor());
				VersionCompat.setViewBackground(((HintHolder) holder).yourImage, yourDrawable);
			}
				break;
			case 1:
			{
				View questionView = getLayoutInflater().inflate(R.layout.recycler_natureresult_question, parent, false);
				holder = new QuestionHolder(questionView);
				boolean isScaled = DisplayUtils.isHighDpi();
				((QuestionHolder) holder).questionText.setTextSize(isScaled ? 15 : 17);
			}
				break;
			case 2:
			{
				View optionView = getLayoutInflater().inflate(R.layout.recycler_natureresult_option, parent, false);
				holder = new OptionHolder(optionView);
				boolean isScaled = DisplayUtils.isHighDpi();
				((OptionHolder) holder).optionText.setTextSize(isScaled ? 13 : 15);
				GradientDrawable drawable = ImageUtils.createCircleDrawable(ColorUtils
						.getProbeLineColor());
				VersionCompat.setViewBackground(((OptionHolder) holder).stateImage, drawable);
			}
				break;
			default:
				break;
			}
			
			return holder;
		}
		
		
		@Override
		public int getItemViewType(int position) {
			// Unmapped positions read as 0, the hint type.
			return itemTypes.get(position);
		}
		
		
		private class QuestionHolder extends RecyclerView.ViewHolder {

			private TextView questionText;
			
			public QuestionHolder(View itemView) {
				super(itemView);
				questionText = (TextView) itemView.findViewById(R.id.tv_question);
			}
		}
		
		private class OptionHolder extends RecyclerView.ViewHolder {

			private TextView optionText;
			private ImageView stateImage;
			
			public OptionHolder(View itemView) {
				super(itemView);
				optionText = (TextView) itemView.findViewById(R.id.tv_option);
				stateImage = (ImageView) itemView.findViewById(R.id.iv_state);
			}
		}
		/**
		 * Holds the two texts and two circular icons of the hint row at position 0.
		 */
		private class HintHolder extends RecyclerView.ViewHolder {

			private TextView sameText;
			private TextView yourText;
			private ImageView sameImage;
			private ImageView yourImage;
			
			public HintHolder(View itemView) {
				super(itemView);
				yourText = (TextView) itemView.findViewById(R.id.tv_your);
				sameText = (TextView) itemView.findViewById(R.id.tv_same);
				yourImage = (ImageView) itemView.findViewById(R.id.iv_your);
				sameImage = (ImageView) itemView.findViewById(R.id.iv_same);
			}
		}
	}
	
}
