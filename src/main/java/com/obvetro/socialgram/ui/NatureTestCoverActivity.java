/*
 * Shows an intro screen whose start button opens NatureTestActivity for a result and hands that
 * result straight back to its own caller before closing. Tapping the background or pressing back
 * closes it with the bottom slide-out animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * 性格测试引导页
 */
public class NatureTestCoverActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naturetestcover);

        RelativeLayout rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(this);
        TextView tv_top = (TextView) findViewById(R.id.tv_top);
        TextView tv_bot = (TextView) findViewById(R.id.tv_bot);
        TextView tv_start = (TextView) findViewById(R.id.tv_start);
        int color1 = ColorUtils.getProbeLineColor();
        int color2 = ColorUtils.withAlpha(color1,0.5f);
        // Same pressed styling as the test screen's buttons: half alpha when pressed, with 15dp
        // corners.
        StateListDrawable bg = ImageUtils.createRoundRectStateDrawable(color1, color2, new float[]{DisplayUtils.dpToPx(15)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tv_start,bg);
        tv_start.setOnClickListener(this);

        float size;
        // 14sp on high-density screens, 16sp otherwise.
        if(DisplayUtils.isHighDpi()){
            size = 14;
        }else{
            size = 16;
        }
        tv_top.setTextSize(size);
        tv_bot.setTextSize(size);
        tv_start.setTextSize(size);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_parent:
                onBackPressed();
                break;
            case R.id.tv_start:
                Intent intent = new Intent(this,NatureTestActivity.class);
                startActivityForResult(intent,0);
                // An enter animation of 0 gives the opening test screen no custom enter animation,
                // while this screen slides out.
                overridePendingTransition(0,R.anim.filter_bottom_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 0:
                // Forwards the test screen's result code and data unchanged, such as RESULT_OK
                // after a successful submit, then closes, so the caller sees the outcome as coming
                // from this screen.
                setResult(resultCode, data);
                onBackPressed();
                break;
        }
    }
}
