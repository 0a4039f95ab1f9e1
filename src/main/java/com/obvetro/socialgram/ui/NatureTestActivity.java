/*
 * Runs a multiple-choice questionnaire one question at a time. A background task fetches the
 * user's answer set, and a main-thread handler installs it into an adapter that lists the current
 * question's options, while the next and previous buttons move currentIndex through the list. The
 * worker tasks, the handler and the click handlers all share answers, currentIndex and
 * originalAnswersJson. The string snapshot taken at load time lets both leaving and submitting
 * detect whether anything changed. Finishing on the last question submits the whole list, updates
 * the cached account's completion level and returns RESULT_OK to the caller, with worker results
 * reaching the UI only as handler messages coded 0 to 4.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatAnswer;
import com.obvetro.socialgram.model.DatOption;
import com.obvetro.socialgram.model.IFAnswers;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性格测试页面
 */
public class NatureTestActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView recyclerView;
    AnswerAdapter adapter;
    /**
     * Loaded answers, one per question; stays null until the load message arrives, which the next
     * button and the back path check before using it.
     */
    ArrayList<DatAnswer> answers;
    private TextView questionText;
    private TextView indexText;
    private TextView lastButton;
    TextView nextButton;
    /**
     * Position of the shown question in answers; the load task sets it first, the adapter clamps
     * it into range, and the next and previous buttons move it.
     */
    int currentIndex;
    private ActivityHandler handler;
    private SpinningDialog loadingDialog;
    /**
     * A single-thread executor runs one task at a time in submission order, so the load and submit
     * tasks never overlap.
     */
    ExecutorService executor;
    /**
     * String form of the answer list taken right after loading, via ArrayList.toString, which
     * joins each element's toString; it is compared later to tell whether the list changed.
     */
    private String originalAnswersJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naturetest);
        // Created here on the main thread, so its messages are handled on the main thread, where
        // views may be touched.
        handler = new ActivityHandler(this);
        loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(),true,true);
        executor = Executors.newSingleThreadExecutor();

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00FFFFFF,
                R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        recyclerView.setHasFixedSize(true);
        SpacingDecoration dec = new SpacingDecoration();
        recyclerView.addItemDecoration(dec);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NatureTestActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        questionText = (TextView) findViewById(R.id.tv_question);
        int questionRadius = DisplayUtils.dpToPx(5);
        // GradientDrawable radii come as four x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so this rounds only the question box's top corners by 5dp;
        // the index label below gets only the bottom pair.
        float[] radius = new float[]{questionRadius,questionRadius,questionRadius,questionRadius,
                0,0,0,0};
        GradientDrawable roundBg = ImageUtils.createRoundedColorDrawable(ColorUtils.getProbeLineColor(),radius);
        VersionCompat.setViewBackground(questionText,roundBg);
        indexText = (TextView) findViewById(R.id.tv_order);
        int indexRadius = DisplayUtils.dpToPx(5);
        radius = new float[]{0,0,0,0,
                indexRadius,indexRadius,indexRadius,indexRadius};
        roundBg = ImageUtils.createRoundedColorDrawable(Color.WHITE,radius);
        VersionCompat.setViewBackground(indexText,roundBg);
        lastButton = (TextView) findViewById(R.id.tv_last);
        int color1 = ColorUtils.getProbeLineColor();
        int color2 = ColorUtils.withAlpha(color1, 0.5f);
        // The pressed state shows the same color at half alpha, and corners are 15dp.
        StateListDrawable bg = ImageUtils.createRoundRectStateDrawable(color1, color2, new float[]{DisplayUtils.dpToPx(15)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(lastButton,bg);
        lastButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.tv_next);
        color1 = ColorUtils.getProbeLineColor();
        color2 = ColorUtils.withAlpha(color1, 0.5f);
        bg = ImageUtils.createRoundRectStateDrawable(color1, color2, new float[]{DisplayUtils.dpToPx(15)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(nextButton,bg);
        nextButton.setOnClickListener(this);

        // The task's constructor runs here on the main thread and shows the loading dialog before
        // the work is queued.
        executor.execute(new LoadAnswersThread());

        boolean highDpi = DisplayUtils.isHighDpi();
        float size;
        if(highDpi){
            size = getResources().getDimension(R.dimen.title_small);
        }else{
            size = getResources().getDimension(R.dimen.title_large);
        }
        // getDimension returns pixels, hence the explicit pixel unit; the plain setTextSize calls
        // below take sp.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        if(highDpi){
            size = 14;
        }else{
            size = 16;
        }
        questionText.setTextSize(size);
        indexText.setTextSize(size);
        lastButton.setTextSize(size);
        nextButton.setTextSize(size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets one already queued or running finish.
        executor.shutdown();
        loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing was loaded or the list's string form still equals the
        // snapshot; otherwise it shows a save-or-discard dialog and leaves the outcome to the two
        // callbacks set on it.
        if(answers == null || originalAnswersJson == null || (answers != null && originalAnswersJson != null && originalAnswersJson.equals(answers.toString()))){
            exitWithAnimation();
        }else{
            String msg = getString(R.string.naturetest_savehint);
            String submit = getString(R.string.naturetest_save);
            String barCancel = getString(R.string.naturetest_discard);
            WarningDialog dialog = new WarningDialog(this,
                    getString(R.string.warning_hint),
                    msg, submit, barCancel, true, true, true, 260,
                    ColorUtils.getProbeLineColor(), true, true);
            dialog.show();
            dialog.setCancelCallback(new NatureTestCallback(this));
            dialog.setOkCallback(new NatureTestOkListener(this));
        }
    }

    /**
     * Calling overridePendingTransition right after finish makes this exit use the bottom slide
     * animations.
     */
    final void exitWithAnimation(){
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    /**
     * Static and holding the activity only weakly, so a pending message does not keep a finished
     * activity reachable.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<NatureTestActivity> activityRef;

        private ActivityHandler(NatureTestActivity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NatureTestActivity activity = activityRef.get();

            // Results that arrive after the activity is gone stop here, before any of its fields
            // are touched.
            if (VersionCompat.isActivityDestroyed(activity)) {
                return;
            }

            switch (msg.what) {
                case 0://答案加载完成
                    activity.loadingDialog.dismiss();
                    activity.answers = (ArrayList<DatAnswer>) msg.obj;
                    // The adapter is created only on the first successful load; its constructor
                    // clamps currentIndex and picks the question, which bindCurrentAnswer does on
                    // any later load.
                    if(activity.adapter == null){
                        activity.adapter = activity.new AnswerAdapter();
                        activity.recyclerView.setAdapter(activity.adapter);
                    }else{
                        activity.adapter.bindCurrentAnswer();
                    }
                    activity.adapter.refreshQuestionViews();
                    break;
                case 1://IF错误，无数据
                    activity.loadingDialog.dismiss();
                    ToastUtils.showWarning((String) msg.obj);
                    activity.exitWithAnimation();
                    break;
                case 2://提交答案成功
                    activity.loadingDialog.dismiss();
                    ToastUtils.showWarning(activity.getString(R.string.naturetestcover_submitsuc));
                    // RESULT_OK tells the calling screen that the submission went through.
                    activity.setResult(RESULT_OK);
                    activity.exitWithAnimation();
                    break;
                case 3://提交答案失败
                    activity.loadingDialog.dismiss();
                    ToastUtils.showWarning((String) msg.obj);
                    break;
                case 4://提交答案时本地答案集未改变
                    activity.loadingDialog.dismiss();
                    activity.exitWithAnimation();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_next:
                // Next submits on the last question and advances otherwise; with 5 questions,
                // index 4 submits while indices 0 to 3 move forward by one.
                if(answers != null){
                    if(currentIndex == answers.size() - 1){
                        //答题结束，提交答案
                        executor.execute(new SubmitAnswersThread(answers));
                    }else if(currentIndex < answers.size() - 1){
                        currentIndex++;
                        adapter.bindCurrentAnswer();
                        adapter.refreshQuestionViews();
                    }
                }
                break;
            case R.id.tv_last:
                // Previous never goes below 0, matching the previous button being hidden on the
                // first question.
                if(currentIndex >= 1){
                    currentIndex--;
                    adapter.bindCurrentAnswer();
                    adapter.refreshQuestionViews();
                }
                break;
        }
    }

    /**
     * Extends Thread but is only handed to the executor as a Runnable, so run executes on the
     * executor's thread.
     */
    private class LoadAnswersThread extends Thread{
        private LoadAnswersThread(){
            loadingDialog.show();
        }

        @Override
        public void run() {
            long userId = PrefManager.getInstance().getLong("userId");
            String json = ConnectUtil.getInstance().getAnswers(userId);
            Message msg = handler.obtainMessage();
            try {
                // An empty or null response counts as a network failure; every failure here ends
                // as message 1, which closes the screen.
                if (TextUtils.isEmpty(json)) {
                    //网络异常
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject jsonObj = new JSONObject(json);
                    String code = JsonUtils.getStringOrEmpty(jsonObj, "code");
                    if (code.equals("0")) {
                        //成功从IF获取数据
                        JSONArray arr = jsonObj.optJSONArray("data");
                        if (arr != null && arr.length() > 0) {
                            ArrayList<DatAnswer> answerList = new ArrayList<>();
                            // Counts positions within answerList, not arr, because items that fail
                            // resolve are skipped; if item 1 fails and item 3 is the first
                            // unanswered, answerList holds items 0, 2 and 3, and defaultPos
                            // becomes 2.
                            int defaultPos = -1;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject itemObj = arr.optJSONObject(i);
                                DatAnswer answer = new DatAnswer();
                                if(answer.resolve(itemObj)){
                                    answerList.add(answer);
                                    if(TextUtils.isEmpty(answer.getAnswer()) && defaultPos<0){
                                        //未选择答案
                                        defaultPos = answerList.size() - 1;
                                    }
                                }
                            }
                            // This is the list position of the first item with an empty answer,
                            // or -1 when every item already has one. The adapter clamps -1 to 0,
                            // so a fully answered test opens at the first question.
                            currentIndex = defaultPos;
                            msg.what = 0;
                            msg.obj = answerList;
                            // The snapshot is taken from exactly the list handed to the UI, so an
                            // untouched list compares equal later.
                            originalAnswersJson = answerList.toString();
                        } else {
                            //无测试问题信息
                            msg.what = 1;
                            msg.obj = getString(R.string.if_no_data);
                        }
                    } else {
                        String err = JsonUtils.getStringOrEmpty(jsonObj, "msg");
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(code, err);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the whole answer list and, on success, stores the completion level in the cached
     * account; the outcome returns as message 2 for success, 3 for failure with the text in obj,
     * or 4 when nothing changed.
     */
    class SubmitAnswersThread extends Thread{
        private ArrayList<DatAnswer> answerList;
        SubmitAnswersThread(ArrayList<DatAnswer> list){
            loadingDialog.show();
            answerList = list;
        }

        @Override
        public void run() {
            IFAnswers ifAnswers = new IFAnswers();
            // A false update is reported as code 3 without any network call.
            boolean result = ifAnswers.update(answerList);
            if(!result){
                ifAnswers = null;
            }
            Message msg = handler.obtainMessage();
            if(ifAnswers == null){
                //提交答案相关参数为空
                msg.what = 3;
                msg.obj = getString(R.string.if_param_null);
            }else{
                String newAnswersJson = answerList.toString();
                // An unchanged list skips the network call entirely and just closes the screen
                // through message 4.
                if(newAnswersJson.equals(originalAnswersJson)){
                    //本地保存的答案集与测试前未改变
                    msg.what = 4;
                }else{
                    String json = ConnectUtil.getInstance().submitAnswers(ifAnswers);
                    try {
                        if (TextUtils.isEmpty(json)) {
                            //网络异常
                            msg.what = 3;
                            msg.obj = getString(R.string.if_net_error);
                        } else {
                            JSONObject jsonObj = new JSONObject(json);
                            String code = JsonUtils.getStringOrEmpty(jsonObj, "code");
                            if (code.equals("0")) {
                                //提交成功
                                msg.what = 2;
                                // Counts questions with a non-empty answer to grade completion:
                                // all answered gives 2, none gives 0 and anything in between gives
                                // 1, so 7 of 10 answered sets 1.
                                int comp = 0;
                                for(int i = 0; i < answerList.size(); i++){
                                    DatAnswer answer = answerList.get(i);
                                    if(!TextUtils.isEmpty(answer.getAnswer())){
                                        comp++;
                                    }
                                }
                                // The account is updated only after a successful submit and only
                                // when a cached account exists.
                                DatAccount account = ConnectUtil.getInstance().loadAccount();
                                if(account != null){
                                    if(comp == answerList.size()){
                                        account.setQaIsComplete(2);
                                    }else if(comp == 0){
                                        account.setQaIsComplete(0);
                                    }else{
                                        account.setQaIsComplete(1);
                                    }
                                    ConnectUtil.getInstance().saveAccount(account);
                                }
                            } else {
                                String err = JsonUtils.getStringOrEmpty(jsonObj, "msg");
                                msg.what = 3;
                                msg.obj = ConnectUtil.getErrorMessage(code, err);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 3;
                        msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
                    }
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Lists the options of the single question at currentIndex; currentAnswer is read from answers
     * in the constructor, so the adapter is built only once answers has been loaded.
     */
    class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.OptionHolder>{
        final NatureTestActivity activity = NatureTestActivity.this;

        DatAnswer currentAnswer;

        /**
         * Clamps currentIndex into 0 to size minus 1 first, turning the load task's -1 into 0.
         */
        private AnswerAdapter(){
            if(currentIndex<0){
                currentIndex = 0;
            }
            if(currentIndex >= answers.size()){
                currentIndex = answers.size() - 1;
            }
            currentAnswer = answers.get(currentIndex);
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateOptionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(OptionHolder feedHolder, int position) {
            bindOption(feedHolder, position);
        }

        @Override
        public int getItemCount() {
            // Zero rows when there is no current answer or it has no option list.
            int count = 0;
            if(currentAnswer != null){
                ArrayList<DatOption> list = currentAnswer.getOptions();
                if(list != null){
                    count = list.size();
                }
            }
            return count;
        }

        /**
         * Shows the 1-based position, so index 2 of 5 reads 3/5; the previous button is INVISIBLE
         * rather than GONE on the first question, keeping its space, and next shows the finish
         * text on the last question.
         */
        private void refreshQuestionViews(){
            questionText.setText(currentAnswer.getQuestionContent());
            indexText.setText((currentIndex+1) + "/" +answers.size());
            lastButton.setVisibility(currentIndex > 0?View.VISIBLE:View.INVISIBLE);
            nextButton.setText(currentIndex==answers.size()-1?R.string.naturetest_finish:R.string.naturetest_next);
        }

        private class OptionHolder extends RecyclerView.ViewHolder {

            private RelativeLayout selectLayout;
            private TextView optionText;
            private View selectIndicator;

            public OptionHolder(View view) {
                super(view);
                initViews(view);
            }

            private void initViews(View view) {
                optionText = (TextView) view.findViewById(R.id.tv_option);
                selectLayout = (RelativeLayout) view.findViewById(R.id.rl_select);
                selectIndicator = view.findViewById(R.id.view_select);
                // 13sp on high-density screens, 15sp otherwise.
                float size = DisplayUtils.isHighDpi()?13:15;
                optionText.setTextSize(size);
            }
        }

        /**
         * Clamps the index as the constructor does, then refreshes every row, since all row
         * content changes with the question.
         */
        public void bindCurrentAnswer(){
            if(currentIndex<0){
                currentIndex = 0;
            }
            if(currentIndex >= answers.size()){
                currentIndex = answers.size() - 1;
            }
            currentAnswer = answers.get(currentIndex);
            notifyDataSetChanged();
        }

        public void bindOption(OptionHolder holder, int position){
            DatOption option = currentAnswer.getOptions().get(position);
            String optionStr = option.getContent();
            String index = option.getIndex();
            holder.optionText.setText("(" + index + ") "+ optionStr);
            // The option whose index string equals the stored answer gets a 1dp outline with 5dp
            // corners and a filled circle; other rows clear both backgrounds so a recycled holder
            // does not keep an earlier selection.
            if(currentAnswer.getAnswer().equals(index)){
                int color = ColorUtils.getProbeLineColor();
                GradientDrawable layoutBg = ImageUtils.createStrokedRectDrawable(color, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(1));
                VersionCompat.setViewBackground(holder.selectLayout, layoutBg);

                GradientDrawable indicatorBg = ImageUtils.createCircleDrawable(color);
                VersionCompat.setViewBackground(holder.selectIndicator, indicatorBg);
            }else{
                VersionCompat.setViewBackground(holder.selectLayout, null);
                VersionCompat.setViewBackground(holder.selectIndicator, null);
            }
            // Each bind sets a fresh listener built on this adapter.
            holder.itemView.setOnClickListener(new NatureTestOptionClickListener(this));
        }

        public OptionHolder inflateOptionHolder(ViewGroup parent, int viewType){
            // Inflated with no parent, so layout params set on the row's root in XML are not
            // applied.
            View v = View.inflate(NatureTestActivity.this, R.layout.recycler_naturetest, null);
            OptionHolder vh = new OptionHolder(v);
            return vh;
        }
    }

    /**
     * Pads each row 25dp left and right; the first row gets 20dp above it, later rows 10dp, and no
     * row gets bottom space.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 设置位置
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                int pos = parent.getChildAdapterPosition(view);
                int x = DisplayUtils.dpToPx(25);
                int y = DisplayUtils.dpToPx(20);
                int yChild = DisplayUtils.dpToPx(10);
                if (pos == 0) {
                    //第一个
                    outRect.set(x, y, x, 0);
                } else {
                    outRect.set(x, yChild, x, 0);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }
}
