/*
 * Shows a question-and-answer pair for editing and, on submit, returns the edited pair to the
 * caller. onCreate reads the "ques", "answer" and "pos" extras from the launching intent and fills
 * the two inputs with the question and answer text. The submit handler writes the same three keys
 * back onto that intent as the result. Both the back button and submit leave through closePage, so
 * every exit plays the same slide-out animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

public class AnswerQuesActivity extends BaseActivity implements View.OnClickListener {

    private EditText questionInput, answerInput;

    /**
     * Echoed back unchanged as "pos" so the caller can tell which entry was edited; it stays -1
     * when the launching intent carries no "pos" extra.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerques);

        Intent difIntent = getIntent();
        String tempQ = difIntent.getStringExtra("ques");
        String tempA = difIntent.getStringExtra("answer");
        position = difIntent.getIntExtra("pos", position);
        // With no question there is nothing to edit, so the page closes before any view is looked
        // up. The return is required because finish() does not stop the rest of onCreate from
        // running.
        if (TextUtils.isEmpty(tempQ)) {
            closePage();
            return;
        }

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
        TextView titleView = (TextView) findViewById(R.id.tv_title);

        questionInput = (EditText) findViewById(R.id.et_question);
        float round = DisplayUtils.dpToPx(5f);
        // Only the first four of the eight radii are nonzero. The answer field's array sets the
        // other four, so the two backgrounds are mirror images of each other.
        float[] radiusArray = {
                round, round, round, round, 0f, 0f, 0f, 0f
        };

        int strokeColor = ColorUtils.getProbeLineColor();
        GradientDrawable drawableTo = ImageUtils.createRoundedColorDrawable(
                strokeColor, radiusArray);
        VersionCompat.setViewBackground(questionInput, drawableTo);

        questionInput.setText(tempQ);

        answerInput = (EditText) findViewById(R.id.et_answer);
        float round1 = DisplayUtils.dpToPx(5f);
        float[] radiusArray1 = {
                0f, 0f, 0f, 0f, round1, round1, round1, round1
        };
        GradientDrawable drawableTo1 = ImageUtils.createRoundedColorDrawable(
                0xFFFFFFFF, radiusArray1);
        VersionCompat.setViewBackground(answerInput, drawableTo1);
        // Focus starts in the answer box, since the answer is the field the user is expected to
        // fill in.
        answerInput.requestFocus();

        if (!TextUtils.isEmpty(tempA)) {
            answerInput.setText(tempA);
            // Places the cursor after the prefilled text, so typing continues the existing answer
            // instead of starting at position 0.
            answerInput.setSelection(tempA.length());
        }

        TextView submitView = (TextView) findViewById(R.id.tv_finish);
        int color = ColorUtils.getProbeLineColor();
        StateListDrawable stateDrawable = ImageUtils.createRoundRectStateDrawable(
                color, ColorUtils.withAlpha(color, 0.5f),
                new float[]{DisplayUtils.dpToPx(15f)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(submitView, stateDrawable);
        submitView.setOnClickListener(this);

        boolean isHighDpi = DisplayUtils.isHighDpi();

        float smallTitle = getResources().getDimension(R.dimen.title_small);
        float largeTitle = getResources().getDimension(R.dimen.title_large);
        // getDimension returns pixels, so the unit is given as PX. The plain setTextSize calls
        // below take sp values.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? smallTitle : largeTitle);

        questionInput.setTextSize(isHighDpi ? 14 : 16);
        answerInput.setTextSize(isHighDpi ? 14 : 16);
        submitView.setTextSize(isHighDpi ? 14 : 16);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }


    private void closePage() {
        finish();
        // Runs straight after finish() so the custom bottom slide replaces the default exit
        // transition.
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_finish:

                String ans = answerInput.getText().toString();
                String que = questionInput.getText().toString();

                // A result is set only when both fields are non-empty. If either is blank, the
                // page still closes, but without calling setResult, so the caller sees Android's
                // default canceled result.
                if (!TextUtils.isEmpty(que) && !TextUtils.isEmpty(ans)) {
                    // Reuses the launching intent, so any extras the caller added travel back as
                    // well, with the three keys overwritten.
                    Intent intent = getIntent();
                    intent.putExtra("ques", que);
                    intent.putExtra("answer", ans);
                    intent.putExtra("pos",position);
                    setResult(RESULT_OK, intent);
                }

                closePage();
                break;
            default:
                break;
        }
    }
}
