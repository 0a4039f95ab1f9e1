/*
 * Shows a numbered list of up to five preset questions, leaving out any question already answered.
 * Answered questions arrive as a serializable list of DatQA under "QA", and each entry's key is
 * matched against the question texts. QuesAdapter numbers the remaining questions from 1 and gives
 * each row a QuestionClickListener. When an activity started with request code 0 returns
 * RESULT_OK, its data is passed on unchanged to this screen's caller and this screen closes.
 */
package com.obvetro.socialgram.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatQA;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

import java.util.ArrayList;

public class SelectQuesActivity extends BaseActivity implements View.OnClickListener{

	RecyclerView recyclerView;
	
	private QuesAdapter quesAdapter;
	
	/**
	 * Null when the launching intent has no "QA" extra; the filtering below allows for that.
	 */
	private ArrayList<DatQA> qaList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectques);
		Intent intent = getIntent();
		qaList = (ArrayList<DatQA>) intent.getSerializableExtra("QA");
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.addItemDecoration(new TopSpaceDecoration());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The five preset questions, in fixed display order before filtering.
		ArrayList<String> questions = new ArrayList<>();
		questions.add(getString(R.string.selectques_q1));
		questions.add(getString(R.string.selectques_q2));
		questions.add(getString(R.string.selectques_q3));
		questions.add(getString(R.string.selectques_q4));
		questions.add(getString(R.string.selectques_q5));
		// Removes a question when a DatQA key equals its text. Keys that match no question are
		// ignored, and a repeated key is skipped by the contains check. For example, if the only
		// key equals q2, the list becomes q1, q3, q4, q5, numbered 1 to 4.
		if(qaList!=null && qaList.size()>0){
			for (int i = 0; i < qaList.size(); i++) {
				String question = qaList.get(i).getKey();
				if(questions.contains(question))
					questions.remove(question);
			}
		}
		// The adapter keeps this same list object, so its count is the number of questions left
		// after filtering.
		quesAdapter = new QuesAdapter(questions);
		recyclerView.setAdapter(quesAdapter);
		
		// 适配
		boolean isHighDPi = DisplayUtils.isHighDpi();
		float titleSmallSize = getResources().getDimension(R.dimen.title_small);
		float titleLargeSize = getResources().getDimension(R.dimen.title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isHighDPi ? titleSmallSize : titleLargeSize);
	}
	
	@Override
	public void onBackPressed() {
		finishWithTransition();
	}
	
	private void finishWithTransition(){
		finish();
		// The custom animation must follow finish to replace the default exit transition.
		overridePendingTransition(R.anim.filter_bottom_in,R.anim.filter_bottom_out);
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
	
	/**
	 *	问题selctor
	 */
	class QuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	    final SelectQuesActivity activity = SelectQuesActivity.this;

	    ArrayList<String> questions;
	    public QuesAdapter(ArrayList<String> list) {
	    	questions = list;
		}
	    
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			String question = questions.get(position);
			QuesViewHolder holder = (QuesViewHolder) viewHolder;
			// The number comes from the position, not from the question's preset slot. Position 0
			// shows "1." followed by its text, so numbers stay consecutive after filtering.
			holder.quesText.setText(new StringBuilder(String.valueOf(position+1)).append(".").append(question).toString());
			//setting main clicklistener
			viewHolder.itemView.setOnClickListener(new QuestionClickListener(this));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			boolean isHighDpi = DisplayUtils.isHighDpi();
			// Inflated without a parent, so the layout params on the item layout's root are not
			// applied.
			View itemView = View.inflate(context, R.layout.recycler_selectques, null);
			QuesViewHolder holder = new QuesViewHolder(itemView);
			holder.quesText.setTextSize(isHighDpi ? 13:15);
			// The same arrow drawable is used for both states, over a transparent background when
			// pressed.
			StateListDrawable sexStateDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed);
			holder.nextIcon.setImageDrawable(sexStateDrawable);
		
			return holder;
		}

	    @Override
	    public int getItemCount() {
	    	return questions.size();
	    }
		    
	    
	    private class QuesViewHolder extends RecyclerView.ViewHolder{
	        private TextView quesText;
	        private ImageView nextIcon;
	        public QuesViewHolder(View v){
	            super(v);
	            quesText = (TextView)v.findViewById(R.id.tv_ques);
	            nextIcon = (ImageView)v.findViewById(R.id.iv_next);
	        }
	    }
	}
	
	
	/*********
	 * ITEM DECORATION
	 */
	public class TopSpaceDecoration extends RecyclerView.ItemDecoration{

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// The first row gets a 5 dp top gap. Every other row gets 1 px, which leaves a thin
			// line between rows.
			int position = parent.getChildAdapterPosition(view);
			if(position==0){
				outRect.set(0, DisplayUtils.dpToPx(5.0F),0, 0);
			}else
				outRect.set(0, 1,0, 0);
		}
		
	}
	
	
	/**********
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 0 with RESULT_OK is forwarded. Any other outcome leaves this screen
		// open.
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(resultCode,data);
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}
}
