/*
 * Shows a moment's comments in a bottom-sliding dialog fragment: a scrolling list, an input box
 * with @-mentions, and like, reply, delete, report and copy actions. Network calls run as
 * Runnables on a single-thread executor created in onCreateView, and each posts its result back
 * through MainThreadRunner to a response task. CommentAdapter holds the loaded comments and adds
 * rows at the top or end and removes them as results arrive. A broadcast receiver registered in
 * onAttach and removed in onDetach swaps in updated comments sent by SubCommActivity. The dismiss
 * listener learns whether a comment was added.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.model.IFComment;
import com.obvetro.socialgram.model.IFReport;
import com.obvetro.socialgram.ui.SubCommActivity;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.ParentPressLinkMovementMethod;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Needs arguments with keys "momentId", "nick", "head", "momentuserid", "count" and optionally
 * "commentAllow"; onCreateView reads them without a null check, so a dialog shown without
 * arguments throws.
 */
public class CommentDialog extends DialogFragment {

    /**
     * Row that addComment refreshes when a sub-comment is added; starts at -1.
     */
    int replyPosition = -1;

    /**
     * Passed to DismissListener.onDismiss in onDismiss.
     */
    boolean commentAdded = false;

    private TranslateAnimation slideAnimation;
    RelativeLayout contentLayout;
    TextView titleView;
    RecyclerView commentList;
    LinearLayout emptyLayout;
    CommentAdapter adapter;
    AtEditText inputEdit;
    ImageView giftButton;
    TextView sendButton;
    private DismissListener dismissListener;
    Activity activity;
    ExecutorService executor;
    CustomProgress progress;
    /**
     * Number of comments loaded so far; reset to 0 in onCreateView, set to the list size by
     * appendComments, and passed with the moment id to each load request.
     */
    int commentCount;
    // 动态的评论总数
    int count;
    // 动态的作者
    long momentUserId;
    boolean needLoad = true;
    boolean autoScroll = true;
    private CommentUpdateReceiver commentReceiver;
    ImageView emptyIcon;
    TextView emptyTitle;
    TextView emptyHint;
    String momentId;
    String nick;
    String head;

    int screenType;

    /**
     * Status bar height, title height and input height are filled in by the end of onCreateView,
     * before the first layout pass calls KeyboardHeightListener.
     */
    int topOffset;
    int titleHeight;
    int inputHeight;

    protected float downY;
    /**
     * Starts at -1.0F.
     */
    protected float maxHeight = -1.0F;
    /**
     * Last finger step on the list, positive when the finger moved up.
     */
    float dimAmount;

    ArrayList<Long> atUserIds = new ArrayList<Long>();
    ArrayList<String> atUserNames = new ArrayList<String>();
    /**
     * Character cap applied to inputEdit through a LengthFilter in onCreateView.
     */
    private int maxLength = 100;
    List<AtEditText.MentionRange> mentionUsers;
    /**
     * Defaults to true and keeps that value when the "commentAllow" argument is missing.
     */
    boolean commentAllowed = true;

    /**
     * 该dialog消失时的回调
     */
    public interface DismissListener {
        /**
         * Receives commentAdded at the moment the dialog is dismissed.
         */
        void onDismiss(boolean newComment);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The receiver goes on the application context, and onDetach unregisters it from that same
     * context, so the register and unregister calls pair up.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        commentReceiver = new CommentUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SubCommActivity.REFRESH_ACTION);
        context.getApplicationContext().registerReceiver(commentReceiver, filter);
    }

    /**
     * STYLE_NO_FRAME with the dialog_fragment theme leaves all chrome to the inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_fragment);
    }

    /**
     * Runs every time the view is built, so the executor, commentCount and needLoad are reset here
     * rather than in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        screenType = DisplayUtils.getScreenHeight();

        // The soft keyboard starts hidden and pans the window when shown; the translucent status
        // bar flag is only set on API 19 and above.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= 19) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // A single worker runs the list load, like, send, delete and report tasks one at a time in
        // the order they are submitted.
        executor = Executors.newSingleThreadExecutor();
        commentCount = 0;
        needLoad = true;

        // Throws if no arguments were set; count drives the title text and is later adjusted by
        // the receiver.
        Bundle args = getArguments();
        momentId = args.getString("momentId");
        nick = args.getString("nick");
        head = args.getString("head");
        momentUserId = args.getLong("momentuserid");
        count = args.getInt("count");
        commentAllowed = args.getBoolean("commentAllow", commentAllowed);

        View popup = inflater.inflate(R.layout.popup_comment, container);
        titleView = (TextView) popup.findViewById(R.id.tv_title);
        titleView.setText(activity.getString(R.string.commentpopup_title, count));

        ImageView closeButton = (ImageView) popup.findViewById(R.id.iv_close);
        closeButton.setImageDrawable(ImageUtils.createImageStateDrawable(0x00, 0xffffff, R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed));
        closeButton.setOnClickListener(new CommentDialogCloseListener(this));
        LinearLayout popupLayout = (LinearLayout) popup.findViewById(R.id.ll_parent);

        LinearLayout titleLayout = (LinearLayout) popup.findViewById(R.id.ll_title);
        int radius = DisplayUtils.dpToPx(10.0F);
        // The first four entries carry the 10dp radius and the last four are zero, so only one
        // edge of the title bar is rounded.
        float[] roundRadius = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        VersionCompat.setViewBackground(titleLayout, ImageUtils.createRoundedColorDrawable(Color.WHITE, roundRadius));
        ScrollView scrollView = (ScrollView) popup.findViewById(R.id.sv);
        scrollView.setOnTouchListener(new CommentDialogTouchDismissListener(this));

        commentList = (RecyclerView) popup.findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(true);
        commentList.addItemDecoration(new DividerDecoration());
        commentList.setOnTouchListener(new CommentDialogScrollTouchListener(this));
        commentList.addOnScrollListener(new CommentDialogScrollListener(this));

        emptyLayout = (LinearLayout) popup.findViewById(R.id.include_empty);
        emptyIcon = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
        emptyIcon.setImageResource(R.drawable.newcomm_empty);
        emptyTitle = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
        emptyTitle.setText(activity.getString(R.string.include_empty_comm11));
        emptyHint = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
        emptyHint.setText(activity.getString(R.string.include_empty_comm22));
        progress = (CustomProgress) popup.findViewById(R.id.customProgress);

        // 处理@好友
        ImageView atButton = (ImageView) popup.findViewById(R.id.iv_at);
        atButton.setOnClickListener(new AtFriendsClickListener(this));
        inputEdit = (AtEditText) popup.findViewById(R.id.et_input);
        // Replaces any filters on the view, so typing stops at maxLength (100) characters.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputEdit.setHighlightColor(ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.2F));
        inputEdit.setMentionTextColor(Color.BLACK);
        inputEdit.setCustomListener(new CommentTextListener(this));
        giftButton = (ImageView) popup.findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(new CommentSendClickListener(this));
        sendButton = (TextView) popup.findViewById(R.id.tv_send);
        StateListDrawable pressedButton = ImageUtils.createRoundRectStateDrawable(0x11000000, 0x00ffffff, new float[]{DisplayUtils.dpToPx(5.0F)}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(sendButton, pressedButton);

        // The animation is built once per fragment instance and reused if the view is recreated.
        if (slideAnimation == null) {
            // Moves the popup from one of its own heights below its final place up to its place;
            // fillAfter keeps it at the end position once the 100ms run ends.
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(100L);
            slideAnimation.setRepeatCount(0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
        }
        popupLayout.startAnimation(slideAnimation);

        // Only the progress view shows until the first load result arrives.
        progress.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);

        // The first page request is queued right after the views are wired, with commentCount
        // still 0.
        executor.execute(new CommentListThread(momentId));
        sendButton.setVisibility(View.GONE);
        giftButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new SendCommentListener(this));

        // Layout-change callbacks fire only after layout, by which time the heights measured below
        // are already set.
        popupLayout.addOnLayoutChangeListener(new KeyboardHeightListener(this, popupLayout));

        topOffset = DisplayUtils.getStatusBarHeight(getActivity());

        // 字号
        boolean isHighDpi = DisplayUtils.isHighDpi();
        titleView.setTextSize(isHighDpi ? 13 : 15);
        titleView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Math.max keeps 35dp as the floor for the title height whatever the measured height is.
        titleHeight = Math.max(titleView.getHeight(), DisplayUtils.dpToPx(35.0F));

        sendButton.setTextSize(isHighDpi ? 12 : 14);
        sendButton.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputHeight = Math.max(sendButton.getHeight(), DisplayUtils.dpToPx(42.0F));

        // Three newlines give four lines of text, so the measurement reflects a multi-line input
        // box; the text is cleared again further down.
        inputEdit.setText("\n\n\n");
        inputEdit.setTextSize(isHighDpi ? 13 : 15);
        inputEdit.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The input height is the larger of the send button height (at least 42dp) and the
        // four-line edit box height.
        inputHeight = Math.max(inputEdit.getHeight(), inputHeight);

        contentLayout = (RelativeLayout) popup.findViewById(R.id.rl_content);

        //重新给inputEdit赋值""
        inputEdit.setText("");

        //设置文本大小
        float empty1Small = getResources().getDimension(R.dimen.empty1_small);    //这个是实际像素
        float empty1Large = getResources().getDimension(R.dimen.empty1_large);
        float empty2Small = getResources().getDimension(R.dimen.empty2_small);
        float empty2Large = getResources().getDimension(R.dimen.empty2_large);
        float emptyTitleSize = isHighDpi ? empty1Small : empty1Large;
        float emptyHintSize = isHighDpi ? empty2Small : empty2Large;
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTitleSize);
        emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyHintSize);

        return popup;
    }

    /**
     * Submitted to the executor as a Runnable, so run() executes on the executor's worker;
     * super.run() does nothing because no target Runnable was given.
     */
    class CommentListThread extends Thread {
        final CommentDialog dialog = CommentDialog.this;
        private String momentId;

        CommentListThread(String momentId) {
            this.momentId = momentId;
        }

        @Override
        public void run() {
            super.run();
            // Holding the lock on StringUtil.COMMENT_HAS_MORE_KEY serializes this request with any
            // other code that locks the same object.
            synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
                // The current commentCount is read when run() starts, not when the task is queued,
                // and the raw response string goes to LoadCommentsResponseTask on the main thread.
                String result = ConnectUtil.getInstance().removeComment(momentId, commentCount);
                MainThreadRunner.getInstance().runOnMainThread(new LoadCommentsResponseTask(this, result));
            }
        }
    }

    // 点赞
    class LikeThread extends Thread {
        /**
         * Kept on each task so the response task built from it can reach the dialog.
         */
        final CommentDialog dialog = CommentDialog.this;
        DatComment comment;
        Bitmap likeIcon;
        Bitmap unlikeIcon;
        CommentAdapter.CommentHolder holder;

        LikeThread(DatComment comment, Bitmap likeIcon, Bitmap unlikeIcon, CommentAdapter.CommentHolder viewHolder) {
            this.comment = comment;
            this.likeIcon = likeIcon;
            this.holder = viewHolder;
            this.unlikeIcon = unlikeIcon;
        }

        @Override
        public void run() {
            super.run();
            String result;
            // The comment's current like state picks the call: isLike == 1 sends disLikeMoment,
            // any other value sends likeMoment, both with the comment id and moment id.
            int isLike = comment.getIsLike();
            long commentId = comment.getCommentId();
            String momentId = comment.getMomentId();

            if (isLike == 1) {
                result = ConnectUtil.getInstance().disLikeMoment(commentId, momentId);
            } else {
                result = ConnectUtil.getInstance().likeMoment(commentId, momentId);
            }
            MainThreadRunner.getInstance().runOnMainThread(new LikeResponseTask(this, result));
        }
    }

    // 发布评论
    class SendCommentThread extends Thread {
        final CommentDialog dialog = CommentDialog.this;
        private IFComment request;
        DatComment comment;
        DatComment replyTo;

        /**
         * The constructor runs on the caller's thread, so the progress view is shown before the
         * task is queued or run.
         */
        SendCommentThread(IFComment request, DatComment comment, DatComment replyTo) {
            this.request = request;
            this.comment = comment;
            this.replyTo = replyTo;
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            super.run();
            // Sends the prepared request unchanged; the comment and replyTo fields are only
            // carried along for PublishResponseTask.
            String response = ConnectUtil.getInstance().publishComment(request);
            MainThreadRunner.getInstance().runOnMainThread(new PublishResponseTask(this, response));
        }
    }

    /**
     * Deletes the comment at the given adapter position, reading that comment's moment id, comment
     * id and moment owner id when run() starts.
     */
    class CommentDetailThread extends Thread {
        final CommentDialog dialog = CommentDialog.this;
        int position;

        public CommentDetailThread(int viewPosition) {
            position = viewPosition;
        }

        @Override
        public void run() {
            super.run();
            // The position is looked up when the task runs, so the list must not have shifted
            // between queuing and running or another row is read.
            DatComment comment = adapter.getComments().get(position);
            String momentId = comment.getMomentId();
            long commentId = comment.getCommentId();
            long momentUserId = comment.getMomentUserId();
            String result = ConnectUtil.getInstance().deleteComment(momentId, commentId, momentUserId);
            MainThreadRunner.getInstance().runOnMainThread(new DeleteResponseTask(this, result));
        }
    }

    /**
     * Builds the report request on the worker thread and hands the raw response to
     * ReportResponseTask.
     */
    class ReportThread extends Thread {
        final CommentDialog dialog = CommentDialog.this;
        private String reason;
        private long userId;
        private String momentId;
        private long commentId;

        public ReportThread(String reason, long commentId, String momentId, long userId) {
            this.reason = reason;
            this.userId = userId;
            this.momentId = momentId;
            this.commentId = commentId;
        }

        @Override
        public void run() {
            // The constant 3 is passed through as the first IFReport argument together with the
            // comment, moment, user and reason.
            IFReport request = new IFReport(3, commentId, momentId, userId, reason);
            String response = ConnectUtil.getInstance().report(request);
            MainThreadRunner.getInstance().runOnMainThread(new ReportResponseTask(this, response));
        }
    }

    /**
     * Owns the shared comment list that the delete task, the receiver and the response tasks read
     * through getComments().
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
        final CommentDialog dialog = CommentDialog.this;

        class CommentHolder extends RecyclerView.ViewHolder {
            private ImageView portrait;
            private TextView nameView;
            private TextView contentView;
            private TextView timeView;
            TextView likeCountView;
            ImageView likeIcon;
            private LinearLayout likeLayout;
            private TextView seeMoreView;

            public CommentHolder(View itemView) {
                super(itemView);
                portrait = (ImageView) itemView.findViewById(R.id.iv_portrait);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                contentView = (TextView) itemView.findViewById(R.id.tv_comment);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                likeCountView = (TextView) itemView.findViewById(R.id.tv_zan);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_zan);
                likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_zan);
                seeMoreView = (TextView) itemView.findViewById(R.id.tv_seeMore);
            }
        }

        /**
         * The same list object passed in, not a copy, so changes made through getComments() show
         * in the adapter.
         */
        List<DatComment> comments;
        Bitmap likeBitmap;
        Bitmap unlikeBitmap;
        private Context context;
        private DiskCache loader;

        /**
         * The RecyclerView argument is not stored; the disk cache is created with caching turned
         * on.
         */
        CommentAdapter(Context context, RecyclerView list, List<DatComment> comments) {
            this.context = context;
            this.comments = comments;
            this.loader = AppUtil.createDiskCache();
            this.loader.setCacheEnabled(true);
            // Both like icons are decoded once per adapter and shared by every row.
            likeBitmap = ImageUtils.decodeResourceScaled(R.drawable.newzan_like, 10);
            unlikeBitmap = ImageUtils.createTintedResourceBitmap(R.drawable.sysmsg_zan, 0xff898989, 1);
        }

        /**
         * Called from onDismiss to release the disk cache; safe to call when loader is null.
         */
        public void cancelLoading() {
            if (loader != null) {
                loader.release();
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(CommentHolder holder, int position) {
            bindComment(holder, position);
        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Fills a row from the comment at position, and sets fresh click listeners on every bind
         * because recycled holders keep the ones from their previous row.
         */
        public void bindComment(CommentHolder holder, int position) {
            DatComment comment = comments.get(position);

            String headUrl = comment.getImageUrl();
            int height = DisplayUtils.dpToPx(47.0F);
            // The avatar thumbnail is requested at 47dp square, whatever the 47 or 50dp size the
            // view gets in createHolder.
            String thumbUrl = StringUtil.buildThumbnailUrl(height, height, headUrl);
            ImageDownloader.getInstance().display(loader, holder.portrait, thumbUrl, null);
            holder.portrait.setOnClickListener(new AvatarClickListener(this));
            // 设置昵称
            String name = comment.getNickname();
            holder.nameView.setText(name);
            // 设置赞数
            int likeCount = comment.getLikeCount();
            // A like count of 0 shows blank text rather than "0".
            if (likeCount == 0) {
                holder.likeCountView.setText("");
            } else {
                holder.likeCountView.setText(String.valueOf(likeCount));
            }
            // 赞图
            if (comment.getIsLike() == 1) {
                holder.likeIcon.setImageBitmap(likeBitmap);
            } else {
                holder.likeIcon.setImageBitmap(unlikeBitmap);
            }
            // The like listener is built from the adapter only, so it has to find its row from the
            // clicked view.
            holder.likeLayout.setOnClickListener(new LikeClickListener(this));
            // 设置评论
            String commentContent = comment.getContent();
            // Starts as a copy of the content so highlightAtUsers can keep the builder and its own
            // content string in step while replacing names.
            SpannableStringBuilder sb = new SpannableStringBuilder(commentContent);
            highlightAtUsers(holder, comment, sb);
            holder.contentView.setText(sb);
            // The movement method makes AtSpan clicks work; long-click is switched off and the
            // pressed highlight is set to translucent black.
            holder.contentView.setMovementMethod(ParentPressLinkMovementMethod.getInstance());
            holder.contentView.setLongClickable(false);
            holder.contentView.setHighlightColor(0x11000000);
            // publishtime
            String time = DateUtils.formatTimeAgo(comment.getCreateTime());
            holder.timeView.setText(time);

            // 该评论下显示子评论的按钮
            int subCount = comment.getSubCommentsCount();
            // The see-more button shows only for a positive sub-comment count; zero or negative
            // hides it.
            if (subCount <= 0) {
                holder.seeMoreView.setVisibility(View.GONE);
            } else {
                holder.seeMoreView.setVisibility(View.VISIBLE);
                holder.seeMoreView.setText(activity.getString(R.string.commentpopup_total, subCount));
                holder.seeMoreView.setOnClickListener(new SubCommentClickListener(this));
            }

            // 点击整条评论
            holder.itemView.setOnClickListener(new MoreClickListener());
        }

        /**
         * Inflated without a parent, then sized for the screen: every text is 2sp smaller and the
         * avatar 47dp instead of 50dp when DisplayUtils.isHighDpi() is true.
         */
        public CommentHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(context, R.layout.recycler_comment, null);
            CommentHolder holder = new CommentHolder(itemView);
            // 字号
            boolean isHighDpi = DisplayUtils.isHighDpi();
            holder.nameView.setTextSize(isHighDpi ? 12 : 14);
            holder.contentView.setTextSize(isHighDpi ? 13 : 15);
            holder.timeView.setTextSize(isHighDpi ? 11 : 13);
            holder.likeCountView.setTextSize(isHighDpi ? 11 : 13);
            holder.seeMoreView.setTextSize(isHighDpi ? 11 : 13);

            // 设置背景色
            GradientDrawable normalButton = ImageUtils.createRoundRectDrawable(0x11000000, (float) DisplayUtils.dpToPx(2.0F));
            VersionCompat.setViewBackground(holder.seeMoreView, normalButton);
            // 设置pressed前和后字体颜色
            int newPress = 0xff4d6f8e;
            int newNotPress = 0x884d6f8e;
            ColorStateList colorText = ImageUtils.createColorStateList(newPress, newNotPress, android.R.attr.state_pressed);
            holder.seeMoreView.setTextColor(colorText);
            // 点击的长条
            VersionCompat.setViewBackground(itemView, ImageUtils.createRectStateDrawable(0xffffffff, 0x11000000, android.R.attr.state_pressed));

            // Width and height are written into the existing layout params object; no
            // setLayoutParams call follows.
            ViewGroup.LayoutParams layoutParams1 = holder.portrait.getLayoutParams();
            layoutParams1.width = DisplayUtils.dpToPx(isHighDpi ? 47 : 50);
            layoutParams1.height = DisplayUtils.dpToPx(isHighDpi ? 47 : 50);
            return holder;
        }

        public void highlightAtUsers(CommentHolder holder, DatComment comment, SpannableStringBuilder sb) {
            ArrayList<Long> atIds = comment.getAtUserIds();
            ArrayList<String> atNewNames = comment.getAtNewUserNames();
            ArrayList<String> atOldNames = comment.getAtOldUserNames();
            String content = comment.getContent();
            // Nothing is highlighted when the id list is null or empty or the content is empty;
            // missing name entries count as empty strings.
            if (atIds != null && atIds.size() > 0 && !TextUtils.isEmpty(content)) {
                int cursor = 0;
                // 按照从前到后 找到@所有人
                for (int i = 0; i < atIds.size() && cursor < content.length(); i++) {
                    String newName = "";
                    String oldName = "";
                    if (atNewNames != null && i < atNewNames.size()) {
                        newName = atNewNames.get(i);
                    }
                    if (atOldNames != null && i < atOldNames.size()) {
                        oldName = atOldNames.get(i);
                    }
                    // 两种方式 1、旧的拼字段，2、 @
                    int indexStart = -1;
                    int indexEnd = -1;
                    // The old name is tried first; when found it is swapped for the new name
                    // before the span is set.
                    if (!TextUtils.isEmpty(oldName)) {
                        indexStart = content.indexOf(oldName, cursor);
                        indexEnd = indexStart + oldName.length();
                    }
                    // If the old name is empty or not found, the new name is searched for as it
                    // stands, with no replacement.
                    if (indexStart == -1) {
                        if (!TextUtils.isEmpty(newName)) {
                            indexStart = content.indexOf(newName, cursor);
                            indexEnd = indexStart + newName.length();
                        }
                    } else {
                        // 替换 新昵称
                        sb.replace(indexStart, indexEnd, newName);
                        // content is rebuilt with the same replacement so indexOf results keep
                        // matching the positions in sb for later mentions.
                        StringBuilder sBuilder = new StringBuilder(content);
                        sBuilder.replace(indexStart, indexEnd, newName);
                        content = sBuilder.toString();
                        indexEnd = indexStart + newName.length();
                    }
                    // Last resort: the next "@" after the cursor, with the span running to the
                    // next space.
                    if (indexStart == -1) {
                        indexStart = content.indexOf("@", cursor);
                        if (indexStart != -1) {
                            indexEnd = content.indexOf(" ", indexStart);
                            // With no space after the "@", indexOf returns -1, so the end is set
                            // equal to the start and the span covers no characters.
                            if (indexEnd < indexStart) {
                                indexEnd = indexStart;
                            }
                        }
                    }
                    // The cursor moves one past the match start, and the loop also ends once the
                    // cursor reaches the content length.
                    if (indexStart != -1) {
                        cursor = indexStart + 1;
                        sb.setSpan(new AtSpan(new AtUserClickListener(this, i), holder.contentView), indexStart, indexEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        /**
         * @用户的点击样式
         */
        private class AtSpan extends ClickableSpan {
            /**
             * Holds the listener that a click on the mention forwards to, plus the text view whose
             * highlight is reset after each click.
             */
            private android.view.View.OnClickListener listener;
            // @用户的textview
            private TextView textView;

            public AtSpan(android.view.View.OnClickListener listener, TextView textView) {
                this.listener = listener;
                this.textView = textView;
            }

            /**
             * Mentions draw in the 0xff4d6f8e link colour with the underline turned off.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文字颜色
                ds.setColor(0xff4d6f8e);
                // 去掉下划线
                ds.setUnderlineText(false);
            }

            /**
             * The listener runs first, then the text view's highlight colour is set back to
             * translucent black.
             */
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
                // 设置触摸后高亮背景色
                textView.setHighlightColor(0x11000000);
            }
        }

        /**
         * 评论的操作选项：删除或举报，反馈，复制
         */
        public class MoreClickListener implements android.view.View.OnClickListener {
            /**
             * Shows an options menu for the clicked row: delete for the signed-in user's own
             * comment, report for anyone else's, then feedback and copy for every comment.
             */
            final CommentAdapter adapter = CommentAdapter.this;

            @Override
            public void onClick(View view) {
                // A click on a text view inside the row is mapped to its parent, because
                // getChildAdapterPosition needs a direct child of the list.
                if (view instanceof TextView) {
                    view = (View) view.getParent();
                }
                // A negative position means the view is no longer tied to an adapter row, so no
                // menu opens.
                int position = commentList.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                List<Integer> optionsList = new ArrayList<Integer>();
                // The author is compared with the "userId" value in PrefManager to decide between
                // delete and report.
                long commUserId = comments.get(position).getUserId();
                long loginUserId = PrefManager.getInstance().getLong("userId");
                if (loginUserId == commUserId) {
                    optionsList.add(R.string.middlemenu_delete);
                } else {
                    optionsList.add(R.string.middlemenu_report);
                }
                optionsList.add(R.string.middlemenu_feedback);
                optionsList.add(R.string.middlemenu_copy);
                MiddleMenuDialog dialog = new MiddleMenuDialog(optionsList, activity, true);
                dialog.show();

                ///设置菜单选项的点击监听
                dialog.setCallback(new CommentMenuListener(this, view));
            }
        }

        /**
         * A sub-comment only refreshes the replyPosition row; a top-level comment goes in at index
         * 0 and the list is scrolled after the next layout.
         */
        public void addComment(DatComment comment, boolean isSub) {
            if (isSub) {
                notifyItemRangeChanged(replyPosition, 1);
            } else {
                // When the list was empty, the empty view is swapped for the list before the row
                // is inserted.
                if (comments.size() <= 0) {
                    emptyLayout.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                }
                comments.add(0, comment);
                notifyItemRangeInserted(0, 1);
                // ScrollOnLayoutListener is added here, after the insert is announced, so it runs
                // once the new row has been laid out.
                commentList.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this));
            }
        }

        /**
         * Appends a page to the end and moves commentCount to the new size. Example: 20 loaded
         * plus 10 new gives commentCount 30 and an insert notice for 10 rows from index 20. A null
         * or empty page changes nothing.
         */
        public void appendComments(ArrayList<DatComment> dataList) {
            if (dataList != null && dataList.size() > 0) {
                int curSize = comments.size();
                this.comments.addAll(dataList);
                commentCount = comments.size();
                notifyItemRangeInserted(curSize, dataList.size());
            }
        }

        public List<DatComment> getComments() {
            return comments;
        }

        /**
         * Throws if position is out of range; removing the last row brings back the same empty
         * icon and texts set in onCreateView.
         */
        public void removeComment(final int position) {
            comments.remove(position);
            notifyItemRangeRemoved(position, 1);
            if (comments.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.GONE);
                emptyIcon.setImageResource(R.drawable.newcomm_empty);
                emptyTitle.setText(activity.getString(R.string.include_empty_comm11));
                emptyHint.setText(activity.getString(R.string.include_empty_comm22));
            }
        }
    }

    // 帖子评论的分割线
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * Divider thickness in raw pixels, not dp.
         */
        private int dividerHeight = 1;

        /**
         * Paints a 1px translucent black bar right under each visible child, across the child's
         * width, into the space reserved by getItemOffsets.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int index = view.getBottom();
                int endIndex = index + dividerHeight;
                // A new Paint is created for each child on every draw pass.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.parseColor("#11000000"));
                paint.setStyle(Paint.Style.FILL);
                c.drawRect(new RectF(view.getLeft(), index, view.getRight(), endIndex), paint);
            }
        }

        /**
         * Space under each item is only reserved when the layout manager is a LinearLayoutManager.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                // 每一项下方都留出分割线
                outRect.set(0, 0, 0, dividerHeight);
            }
        }
    }

    /**
     * The listener is told whether a comment was added before the image cache is released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(commentAdded);
        }
        if (adapter != null) {
            adapter.cancelLoading();
        }
    }

    /**
     * shutdown lets tasks already queued finish but makes the executor refuse new ones;
     * onCreateView makes a new executor if the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Paired with onAttach; commentReceiver is cleared so a second detach does not unregister
     * again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (commentReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(commentReceiver);
            commentReceiver = null;
        }
    }

    /**
     * 子评论回复时的广播接收器
     */
    private class CommentUpdateReceiver extends BroadcastReceiver {
        /**
         * Handles REFRESH_ACTION broadcasts by swapping the comment at index "POS" for the
         * parcelled "subComms" comment and adjusting the title count.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String Action = intent.getAction();
                // Only REFRESH_ACTION is handled; a missing comment, a negative "POS" or a
                // position past the end of the list is ignored.
                if (!TextUtils.isEmpty(Action) && Action.equals(SubCommActivity.REFRESH_ACTION)) {
                    DatComment comm = intent.getParcelableExtra("subComms");
                    int pos = intent.getIntExtra("POS", -1);
                    List<DatComment> commdata = adapter.getComments();
                    if (pos >= 0) {
                        if (comm != null) {
                            if (pos < commdata.size()) {
                                // Both counts add 1, which cancels out in the difference. Example:
                                // sub-count 2 before and 5 after changes count by 3.
                                int oldCount = commdata.get(pos).getSubCommentsCount() + 1;
                                commdata.remove(pos);
                                int newCount = comm.getSubCommentsCount() + 1;
                                commdata.add(pos, comm);
                                adapter.notifyItemChanged(pos);
                                // The title is only rewritten when the count actually changed.
                                if (oldCount != newCount) {
                                    count = count + newCount - oldCount;
                                    titleView.setText(context.getString(R.string.commentpopup_title, count));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
