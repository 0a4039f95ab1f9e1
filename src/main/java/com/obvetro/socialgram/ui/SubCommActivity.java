/*
 * Shows one parent comment and its replies in a list, and lets the user load more replies, toggle
 * likes, report or delete comments. The adapter's list keeps the parent at index 0 and the replies
 * after it. The view adds a total-count row at position 1, so the item at list index k (k of 1 or
 * more) sits at row k+1. Network calls run one at a time on a single-thread executor. Each job
 * shows the spinner when it is built and posts the server response to the main thread as a task.
 * Leaving after a change broadcasts the updated parent comment so another screen can refresh.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.model.IFComment;
import com.obvetro.socialgram.model.IFReport;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.MainThreadRunner;
import com.obvetro.socialgram.utils.ParentPressLinkMovementMethod;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.AtEditText;
import com.obvetro.socialgram.widget.MiddleMenuDialog;
import com.obvetro.socialgram.widget.SpinningDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubCommActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Spaces the rows. The parent comment row gets a margin above and below, and every other row
     * gets a 1-pixel gap below it, which acts as a divider.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets are applied only with a LinearLayoutManager; with any other manager, outRect
            // is left as it arrived.
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int position = parent.getChildAdapterPosition(view);
                // Position 0 is the parent comment, so it gets 5 dp at the top and the bottom;
                // each later row gets 1 px at the bottom.
                if (position == 0) {
                    outRect.set(0, DisplayUtils.dpToPx(5.0F), 0, DisplayUtils.dpToPx(5.0F));
                } else {
                    outRect.set(0, 0, 0, 1);
                }
            }
        }

    }

    /**
     * A single thread, so fetch, like, send, report and delete jobs run one after another in the
     * order they were queued.
     */
    ExecutorService executor;

    /**
     * The class name and the suffix are joined with no separator; receivers must match this exact
     * string.
     */
    public static final String REFRESH_ACTION = SubCommActivity.class.getName() + "ACTION_NEED_REFRESH";

    CommentAdapter adapter;
    DatComment parentComment;
    TextView titleView;
    AtEditText commentInput;
    SpinningDialog loadingDialog;
    TextView sendButton;
    RecyclerView recyclerView;
    int totalComments;
    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;
    boolean dataChanged = false;
    /**
     * hasMore and loadable together gate fetching; loadable is cleared before a fetch is queued,
     * so a second fetch is not queued while it is false.
     */
    boolean hasMore = true;
    boolean loadable = true;
    int replyCount;
    /**
     * Only startY starts at -1; startX takes the float default of 0.
     */
    protected float startX, startY = -1;
    float dragDistance;

    /**
     * Parallel lists: each mentioned user's id sits at the same index as that user's name.
     */
    ArrayList<Long> atUserIds = new ArrayList<>();
    ArrayList<String> atNames = new ArrayList<>();
    private int position;
    private int subCommentCount;
    /**
     * The limit is applied to the input as a LengthFilter, so typed or pasted text is cut off at
     * 100 characters.
     */
    private int maxLength = 100;
    private boolean inputEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcomm);
        // Created before anything queues a job; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

        Intent intent = getIntent();
        totalComments = intent.getIntExtra("totalComments", 0);
        // The parent comment arrives as a Parcelable and must be present; its reply list size is
        // read at once.
        parentComment = intent.getParcelableExtra("subComms");
        position = intent.getIntExtra("POS", 0);
        // This is the number of replies already held; it is passed to the server when more replies
        // are fetched.
        subCommentCount = parentComment.getSubComments().size();

        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        Drawable backDrawable = ImageUtils.createImageStateDrawable(
                Color.TRANSPARENT, 0x00ffffff,
                R.drawable.share_back, R.drawable.share_back,
                android.R.attr.state_pressed);
        ivBack.setImageDrawable(backDrawable);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The title shows the totalComments count given by the caller, not the number of replies
        // loaded here.
        titleView.setText(getString(R.string.subcomm_title, totalComments));

        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        recyclerView.setOnTouchListener(new SubCommTouchListener(this));
        recyclerView.addOnScrollListener(new SubCommScrollListener(this));

        // The parent is put first, so list index 0 is the parent and replies start at index 1,
        // which is the layout the adapter's index maths relies on.
        List<DatComment> items = new ArrayList<>();
        items.add(parentComment);
        items.addAll(parentComment.getSubComments());
        adapter = new CommentAdapter(SubCommActivity.this, recyclerView, items);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The check and the flag change happen under a lock on a shared key object. For example, 1
        // parent plus 5 replies gives 6 items, fewer than 20, so one fetch is queued and loadable
        // becomes false.
        synchronized (StringUtil.COMMENT_HAS_MORE_KEY) {
            if (items.size() < 20 && hasMore && loadable) {
                loadable = false;
                executor.execute(new FetchSubCommentsThread());
            }
        }

        ImageView ivAt = (ImageView) findViewById(R.id.iv_at);
        ivAt.setOnClickListener(new AtFriendsClickListener(this));

        commentInput = (AtEditText) findViewById(R.id.et_input);
        // Replacing the filters also removes any filters the view already had; only the length
        // limit stays.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        commentInput.setHighlightColor(ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.2f));
        commentInput.setMentionTextColor(Color.BLACK);
        commentInput.setCustomListener(new SubCommAtListener(this));

        final RelativeLayout parent = (RelativeLayout) findViewById(R.id.rl_parent);
        parent.addOnLayoutChangeListener(new ParentLayoutListener(this, parent));

        sendButton = (TextView) findViewById(R.id.tv_send);
        float[] radii = {DisplayUtils.dpToPx(5.0F)};
        StateListDrawable nameDrawable = ImageUtils.createRoundRectStateDrawable(0x11000000, 0x00ffffff, radii, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(sendButton, nameDrawable);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new CommentSendListener(this));
        LinearLayout ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom.addOnLayoutChangeListener(new BottomLayoutListener(this, ll_bottom));
        boolean isHighDpi = DisplayUtils.isHighDpi();
        float min = getResources().getDimension(R.dimen.title_small);
        float max = getResources().getDimension(R.dimen.title_large);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? min : max);
        // This one-argument setTextSize uses sp units, while the title above is sized in pixels.
        sendButton.setTextSize(isHighDpi ? 12 : 14);
    }

    @Override
    public void onBackPressed() {
        // Only after a like, send or delete has set dataChanged does the caller get RESULT_OK and
        // the refresh broadcast.
        if (dataChanged) {
            setResult(Activity.RESULT_OK);
            Intent intent = new Intent(REFRESH_ACTION);
            intent.putExtra("POS", position);
            intent.putExtra("subComms", parentComment);
            // The broadcast carries the original row position and the modified parent, whose reply
            // list and count have been changed in place.
            sendBroadcast(intent);
        }
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets jobs already queued finish but rejects new ones; their results are still
        // posted to the main thread.
        executor.shutdown();
        if (adapter != null) {
            // Releases the adapter's avatar disk cache.
            adapter.release();
        }
    }

    /**
     * Extends Thread but is handed to the executor, so run executes on the executor's thread,
     * while the constructor runs on the caller's thread and shows the spinner there.
     */
    class LikeCommentThread extends Thread {
        final SubCommActivity activity = SubCommActivity.this;
        DatComment comment;
        CommentAdapter.CommentHolder holder;
        protected Bitmap defaultBitmap;
        protected Bitmap fallbackBitmap;

        public LikeCommentThread(DatComment comment, CommentAdapter.CommentHolder holder, Bitmap defaultBitmap, Bitmap fallbackBitmap) {
            this.comment = comment;
            this.holder = holder;
            this.defaultBitmap = defaultBitmap;
            this.fallbackBitmap = fallbackBitmap;
            loadingDialog.show();
        }

        @Override
        public void run() {
            int isLike = comment.getIsLike();
            long commentId = comment.getCommentId();
            String momentId = comment.getMomentId();
            String result;
            // Toggles the like: a comment already liked (isLike 1) is unliked, and any other value
            // sends a like.
            if (isLike == 1)
                result = ConnectUtil.getInstance().disLikeMoment(commentId, momentId);
            else
                result = ConnectUtil.getInstance().likeMoment(commentId, momentId);
            // The server's raw response string goes to the main thread together with this job, so
            // the task can reach the comment, the row holder and the bitmaps.
            MainThreadRunner.getInstance().runOnMainThread(new LikeResultTask(this, result));
        }
    }

    class FetchSubCommentsThread extends Thread {
        final SubCommActivity activity = SubCommActivity.this;

        /**
         * The constructor runs on the caller's thread, so the spinner appears before the job is
         * queued.
         */
        FetchSubCommentsThread() {
            loadingDialog.show();
        }

        @Override
        public void run() {
            long commentId = parentComment.getCommentId();
            String momentId = parentComment.getMomentId();
            // subCommentCount is read when the job runs, so it reflects every reply that
            // addComments has added by then.
            String result = ConnectUtil.getInstance().getSubComments(commentId, momentId, subCommentCount);
            MainThreadRunner.getInstance().runOnMainThread(new LoadCommentsTask(this, result));
        }

    }

    class SendCommentThread extends Thread {
        final SubCommActivity activity = SubCommActivity.this;

        private IFComment comment;
        DatComment parentComment;

        SendCommentThread(IFComment comment, DatComment parentComment) {
            this.comment = comment;
            this.parentComment = parentComment;
            // The send button is disabled on the caller's thread before queuing, so a second tap
            // cannot queue a second publish.
            sendButton.setEnabled(false);
            loadingDialog.show();
        }

        @Override
        public void run() {
            super.run();
            String result = ConnectUtil.getInstance().publishComment(comment);
            MainThreadRunner.getInstance().runOnMainThread(new PublishCommentTask(this, result));
        }

    }

    class ReportCommentThread extends Thread {
        final SubCommActivity activity = SubCommActivity.this;
        private String str;
        private long bbuser;
        private String moment;
        private long comment;

        public ReportCommentThread(String str, long bbuser, String moment, long comment) {
            this.str = str;
            this.moment = moment;
            this.bbuser = bbuser;
            this.comment = comment;
            loadingDialog.show();
        }

        @Override
        public void run() {
            // The report is built from the fields in a different order from the constructor:
            // reporter id, moment, comment, then the text.
            IFReport report = new IFReport(3, bbuser,
                    moment, comment, str);
            String result = ConnectUtil.getInstance().report(report);
            MainThreadRunner.getInstance().runOnMainThread(new ReportResultTask(this, result));
        }

    }

    class DeleteCommentThread extends Thread {
        final SubCommActivity activity = SubCommActivity.this;
        int position;

        /**
         * position is an index into the adapter's items, where 0 is the parent comment and replies
         * start at 1.
         */
        public DeleteCommentThread(int position) {
            this.position = position;
            loadingDialog.show();
        }

        @Override
        public void run() {
            super.run();
            // The comment is looked up when the job runs, not when it is queued, so the index must
            // still point at the same comment.
            DatComment comt = adapter.getItems().get(position);
            String momentId = comt.getMomentId();
            long commentId = comt.getCommentId();
            long momentUserId = comt.getMomentUserId();
            String result = ConnectUtil.getInstance().deleteComment(momentId, commentId, momentUserId);
            MainThreadRunner.getInstance().runOnMainThread(new DeleteSubCommTask(this, result));
        }

    }

    /**
     * Turns the item list into rows. Row 0 binds the parent comment, row 1 is the total-count
     * header, and row r of 2 or more binds items[r-1].
     */
    class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final SubCommActivity activity = SubCommActivity.this;
        private Context context;

        /**
         * The same list object the activity built, so changes made here also change what getItems
         * returns to the delete job.
         */
        List<DatComment> items;
        Bitmap likeBitmap;
        Bitmap unlikeBitmap;
        private int avatarSize;
        RecyclerView recyclerView;
        private com.imageloader.cache.DiskCache requestManager;

        public List<DatComment> getItems() {
            return items;
        }

        private CommentAdapter(final Context context, RecyclerView recyclerView, List<DatComment> items) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.items = items;

            // One disk cache per adapter, set to circular images, so avatars are drawn round;
            // release frees it.
            requestManager = AppUtil.createDiskCache();
            requestManager.setCircular(true);
            likeBitmap = ImageUtils.decodeResourceScaled(R.drawable.newzan_like, 10);
            unlikeBitmap = ImageUtils.createTintedResourceBitmap(R.drawable.sysmsg_zan, 0xff898989, 1);
        }

        public void release() {
            if (requestManager != null)
                requestManager.release();
        }

        /**
         * position is a list index of 1 or more. The reply is removed from the adapter list, from
         * the parent's own reply list at position-1, and from the view at row position+1. For
         * example, list index 3 removes reply 2 and row 4.
         */
        public void removeItem(int position) {
            // The parent's stored reply count is lowered first, so the broadcast parent carries
            // the new count.
            parentComment.setSubCommentsCount(parentComment.getSubCommentsCount() - 1);
            items.remove(position);
            parentComment.getSubComments().remove(position - 1);
            notifyItemRangeRemoved(position + 1, 1);
        }

        /**
         * Rebinds the row at the given position; the total row at position 1 shows totalComments,
         * so callers pass 1 after changing it.
         */
        public void setHeaderCount(int position) {
            notifyItemChanged(position);
        }

        /**
         * Rebinds row 0, which shows the parent comment.
         */
        public void notifyHeaderInserted() {
            notifyItemRangeChanged(0, 1);
        }

        /**
         * Null or empty batches are ignored. Otherwise replies are appended, and with previousSize
         * 6 and 4 new comments the rows 7 to 10 are announced.
         */
        public void addComments(ArrayList<DatComment> comments) {
            if (comments != null && comments.size() > 0) {
                int previousSize = items.size();
                items.addAll(comments);
                // Keeps the fetch count equal to the replies held; the minus one leaves out the
                // parent at index 0.
                subCommentCount = items.size() - 1;
                notifyItemRangeInserted(previousSize + 1, comments.size());
            }
        }

        /**
         * The new reply goes to list index 1, the top of the replies, which is row 2 below the
         * header.
         */
        public void insertComment(DatComment comment) {
            items.add(1, comment);
            notifyItemRangeInserted(2, 1);
            // A layout listener is added after the insert so it runs once the list has laid out
            // the new row.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new CommentLayoutListener(this));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 0 is the total header; every other type is a comment row.
            switch (i) {
                case 0:
                    View totalView = View.inflate(context, R.layout.recycler_subcomment_total, null);
                    RecyclerView.ViewHolder ret = new TotalHolder(totalView);
                    boolean isHightDpi = DisplayUtils.isHighDpi();
                    ((TotalHolder) ret).totalView.setTextSize(isHightDpi ? 12 : 14);
                    return ret;
                default:
                    View recentView = View.inflate(context, R.layout.recycler_subcomment, null);
                    ret = new CommentHolder(recentView);
                    // Comment rows get a white background that turns lightly grey while pressed.
                    VersionCompat.setViewBackground(recentView,
                            ImageUtils.createRectStateDrawable(Color.WHITE, 0x11000000, android.R.attr.state_pressed));
                    isHightDpi = DisplayUtils.isHighDpi();
                    ((CommentHolder) ret).nameView.setTextSize(isHightDpi ? 12 : 14);
                    ((CommentHolder) ret).contentView.setTextSize(isHightDpi ? 13 : 15);
                    ((CommentHolder) ret).timeView.setTextSize(isHightDpi ? 11 : 13);
                    ((CommentHolder) ret).likeCountView.setTextSize(isHightDpi ? 11 : 13);
                    ViewGroup.LayoutParams params = ((CommentHolder) ret).avatarView.getLayoutParams();
                    // The avatar size is stored in a field and reused by bind to request a
                    // thumbnail of the same pixel size, 47 or 50 dp depending on density.
                    avatarSize = DisplayUtils.dpToPx(isHightDpi ? 47 : 50);
                    params.width = avatarSize;
                    params.height = avatarSize;
                    return ret;
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size because of the total header row.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 1 is the header; row 0 is the parent comment and uses the comment layout.
            if (position == 1) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            switch (getItemViewType(i)) {
                case 0:
                    ((TotalHolder) viewHolder).totalView.setText(getString(R.string.commentpopup_total, totalComments));
                    break;
                default:
                    CommentHolder holder = (CommentHolder) viewHolder;
                    // Turns a row into a list index: row 0 gives 0 and row r of 2 or more gives
                    // r-1. Row 1 never reaches here because it is the header.
                    int dataPos = i == 0 ? 0 : i - 1;
                    DatComment comt = items.get(dataPos);
                    String url = comt.getImageUrl();
                    String thumbUrl = StringUtil.buildThumbnailUrl(avatarSize, avatarSize, url);
                    ImageDownloader.getInstance().display(requestManager, holder.avatarView,
                            thumbUrl, null);
                    holder.avatarView.setOnClickListener(new CommentAvatarListener(this));
                    String name = comt.getNickname();
                    holder.nameView.setText(name);

                    int likeCount = comt.getLikeCount();
                    // A count of zero shows no number rather than 0.
                    if (likeCount == 0) {
                        holder.likeCountView.setText("");
                    } else {
                        holder.likeCountView.setText(String.valueOf(likeCount));
                    }
                    int isLike = comt.getIsLike();
                    // The icon is chosen from the two bitmaps built in the constructor; only
                    // isLike 1 shows the liked one.
                    if (isLike == 1) {
                        holder.likeIcon.setImageBitmap(likeBitmap);
                    } else {
                        holder.likeIcon.setImageBitmap(unlikeBitmap);
                    }
                    holder.likeLayout.setOnClickListener(new CommentReplyListener(this));

                    String destUserName = comt.getDestUserName();
                    long destUserId = comt.getDestUserId();
                    comt.getNickname();
                    String parentName = parentComment.getNickname();
                    long parentUserId = parentComment.getUserId();
                    String content = comt.getContent();
                    SpannableStringBuilder ssb;
                    // A prefix is added when the reply names a target whose name differs from the
                    // parent author's, or whose positive id differs from the parent author's id.
                    if (!TextUtils.isEmpty(destUserName) && (!destUserName.equals(parentName)
                            || (destUserId > 0 && destUserId != parentUserId))) {
                        String feedbackPrefix = getString(R.string.subcomm_feedback);
                        ssb = new SpannableStringBuilder(feedbackPrefix + " " + destUserName + ": " + content);

                        MentionSpan span = new MentionSpan(new CommentDestAvatarListener(this), holder.contentView);
                        // The target name starts right after the prefix and a space. With a
                        // 5-character prefix and the name Ann, the clickable span covers
                        // characters 6 to 9.
                        int beginPos = (feedbackPrefix + " ").length();
                        ssb.setSpan(span, beginPos, beginPos + destUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The offset passed on is the prefix, space, name, colon and space. In the
                        // same example that is 11, so mention spans start after the prefix.
                        highlightMentions(holder, comt, ssb, (feedbackPrefix + " " + destUserName + ": ").length());
                    } else {
                        ssb = new SpannableStringBuilder(content);
                        highlightMentions(holder, comt, ssb, 0);
                    }

                    holder.contentView.setText(ssb);

                    // The movement method is needed for the clickable spans to react to taps; long
                    // click is turned off on the text.
                    holder.contentView.setMovementMethod(ParentPressLinkMovementMethod.getInstance());
                    holder.contentView.setLongClickable(false);
                    holder.contentView.setHighlightColor(0x11000000);
                    String timeText = DateUtils.formatTimeAgo(comt.getCreateTime());
                    holder.timeView.setText(timeText);
                    // A new listener is built on each bind; it finds its row from the clicked view
                    // when tapped, not from this position.
                    holder.itemView.setOnClickListener(new CommentItemListener());
            }
        }

        class CommentItemListener implements View.OnClickListener {
            final CommentAdapter adapter = CommentAdapter.this;

            private CommentItemListener() {
            }

            @Override
            public void onClick(View view) {
                // A tap reported by a TextView is moved up to its parent view, so the position
                // lookup uses the row.
                if (view instanceof TextView) {
                    view = (View) view.getParent();
                }
                int index = recyclerView.getChildAdapterPosition(view);
                // Uses the same row-to-list mapping as bind.
                int realIndex = index == 0 ? 0 : index - 1;
                List<Integer> ls = new ArrayList<Integer>();
                long userId = items.get(realIndex).getUserId();
                // The signed-in user's stored id decides the menu. Your own comment offers delete,
                // and anyone else's offers report; the other two entries are always added.
                if (PrefManager.getInstance().getLong("userId") == userId) {
                    ls.add(R.string.middlemenu_delete);
                } else {
                    ls.add(R.string.middlemenu_report);
                }
                ls.add(R.string.middlemenu_feedback);
                ls.add(R.string.middlemenu_copy);
                MiddleMenuDialog itemMenu = new MiddleMenuDialog(ls, SubCommActivity.this);
                itemMenu.show();
                itemMenu.setCallback(new CommentMenuListener(this, view));
            }

        }

        // Swaps outdated @names for the current ones and makes each mention clickable
        public void highlightMentions(CommentHolder holder, DatComment comt, SpannableStringBuilder ssb, int offset) {
            // Each mentioned user is looked up in turn: first by the old name, then by the new
            // name, then by the next @ up to a space. The spans are set in ssb shifted by offset,
            // because the content starts after any reply prefix there.
            ArrayList<Long> atUserIdList = comt.getAtUserIds();
            ArrayList<String> atNewNames = comt.getAtNewUserNames();
            ArrayList<String> atOldNames = comt.getAtOldUserNames();
            String text = comt.getContent();
            // Nothing is done when there are no mentioned ids or no content.
            if (atUserIdList == null || atUserIdList.size() <= 0 || TextUtils.isEmpty(text))
                return;
            int searchStart = 0;
            // The loop stops early once the search position passes the end of the text. Missing
            // name entries are treated as empty strings.
            for (int i = 0; i < atUserIdList.size() && searchStart < text.length(); ++i) {
                String newName = "";
                if (atNewNames != null && i < atNewNames.size()) {
                    newName = atNewNames.get(i);
                }
                String oldName = "";
                if (atOldNames != null && i < atOldNames.size()) {
                    oldName = atOldNames.get(i);
                }
                int index = -1;
                int endIndex = -1;

                if (!TextUtils.isEmpty(oldName)) {
                    index = text.indexOf(oldName, searchStart);
                    endIndex = index + oldName.length();
                }

                // When the old name is absent or not found, the current name is searched instead,
                // starting at the same position.
                if (index == -1) {
                    if (!TextUtils.isEmpty(newName)) {
                        index = text.indexOf(newName, searchStart);
                        endIndex = index + newName.length();
                    }
                } else {
                    // The old name is replaced in the displayed text and in the local copy
                    // together, so later indexOf results still line up. For example, Al at 4 to 6
                    // becomes Alex, and the span then covers 4 to 8.
                    ssb.replace(index + offset, endIndex + offset, newName);
                    text = new StringBuilder(text).replace(index, endIndex, newName).toString();

                    // The end is recomputed from the new name's length, because the replacement
                    // can change the text's length.
                    endIndex = index + newName.length();
                }

                if (index == -1) {
                    // Fallback: the next @ from the search position marks the mention, which ends
                    // at the next space or at the end of the content.
                    index = text.indexOf("@", searchStart);
                    if (index != -1) {
                        int spaceIndex = text.indexOf(" ", index);
                        endIndex = spaceIndex >= index ? spaceIndex : text.length();
                    }
                }

                if (index != -1) {
                    // The next search starts one character after this match, so each id takes a
                    // later occurrence, and the same name mentioned twice gets two spans.
                    searchStart = index + 1;
                    MentionSpan clickableSpan = new MentionSpan(new CommentReplyClickListener(this, i), holder.contentView);
                    ssb.setSpan(clickableSpan, index + offset, endIndex + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Caches the views of one comment row so bind does not search for them again.
         */
        class CommentHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView nameView;
            private TextView contentView;
            private TextView timeView;
            TextView likeCountView;
            ImageView likeIcon;
            private LinearLayout likeLayout;

            public CommentHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_portrait);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                contentView = (TextView) itemView.findViewById(R.id.tv_comment);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                likeCountView = (TextView) itemView.findViewById(R.id.tv_zan);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_zan);
                likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_zan);
            }
        }

        /**
         * Holds the single text view of the total-count header row.
         */
        private class TotalHolder extends RecyclerView.ViewHolder {
            private TextView totalView;

            public TotalHolder(View itemView) {
                super(itemView);
                totalView = (TextView) itemView.findViewById(R.id.tv_total);
            }
        }

        /**
         * A clickable text range that passes taps to a given listener and draws in a fixed colour
         * with no underline.
         */
        private class MentionSpan extends ClickableSpan {
            private View.OnClickListener listener;
            private TextView textView;

            public MentionSpan(View.OnClickListener listener, TextView view) {
                super();
                this.listener = listener;
                this.textView = view;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applies the mention colour and removes the default link underline.
                ds.setColor(0xff4d6f8e);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
                // After the listener runs, the text view's highlight is set again to the same
                // translucent colour that bind uses.
                textView.setHighlightColor(0x11000000);
            }

        }

    }
}
