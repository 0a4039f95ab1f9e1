/*
 * Shows a fixed list of six system message categories, each row with a title, an icon and a badge
 * taken from the counts that BaseService.parseNewMsgCounts returns. onAttach publishes the
 * fragment through the static instance and starts a single-thread executor, and onDetach shuts the
 * executor down and clears instance, so getInstance and submitTask only work between those calls.
 * The adapter keeps three lookups: position to type code, position to count key, and type code
 * back to position. The show and hide hooks run from onResume and onPause only while
 * ChaAndFriFragment is on page 2.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SysMSGFragment extends BaseFragment {

    /**
     * Built from the class name, giving
     * "com.obvetro.socialgram.ui.SysMSGFragment.ACTION_RM_NEW_MSG".
     */
    public static final String ACTION_REMOVE_NEW_MSG = SysMSGFragment.class.getName()
            + ".ACTION_RM_NEW_MSG";

    private View rootView;
    private RecyclerView recyclerView;
    private SysMsgAdapter adapter;
    Activity hostActivity;

    private ExecutorService executor;

    public SysMsgAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set to the fragment in onAttach and back to null in its onDetach.
     */
    public static SysMSGFragment instance;

    public static SysMSGFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instance = this;

        hostActivity = (Activity) context;

        // One worker thread, so KeyLookupTask jobs run one at a time in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        rootView = View.inflate(hostActivity, R.layout.fragment_sysmsg, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_sysMSG);
        recyclerView.setHasFixedSize(true);

        SpaceDecoration decoration = new SpaceDecoration();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new VerticalLayoutManager(hostActivity));
        adapter = new SysMsgAdapter(hostActivity, recyclerView);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ChaAndFriFragment instance is not checked for null, so it must exist whenever this
        // fragment resumes or pauses.
        if (ChaAndFriFragment.getInstance().getCurrentPage() == 2) {
            onSysMsgShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ChaAndFriFragment.getInstance().getCurrentPage() == 2) {
            onSysMsgHidden();
        }
    }

    public void onSysMsgShown() {

    }

    public void onSysMsgHidden() {

    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (executor != null) {
            // Lets already queued lookups finish while rejecting new submissions.
            executor.shutdown();
            executor = null;
        }
        instance = null;
    }

    public class SysMsgAdapter extends RecyclerView.Adapter<SysMsgAdapter.SysMsgHolder> {
        final SysMSGFragment fragment = SysMSGFragment.this;


        /**
         * Maps row position to type code, and map holds the inverse, so the two must be changed
         * together; for example, position 4 maps to "1" and "1" maps back to 4.
         */
        HashMap<Integer, String> typeCodes;
        /**
         * Maps row position to the key in the parsed counts that belongs to that row.
         */
        HashMap<Integer, String> countKeys;

        HashMap<String, Integer> map;

        /**
         * Badge count per row index; loadCount never leaves a negative value in it.
         */
        int[] counts;
        Activity context;
        private RecyclerView recyclerView;

        /**
         * titleIds and iconIds are parallel arrays, so index i gives the title and icon of row i,
         * and titleIds.length sets the item count.
         */
        private int[] titleIds = new int[] {R.string.newlike_title, R.string.newzan_title,
                R.string.newcomm_title, R.string.newgift_title, R.string.newat_title, R.string.newtransmit_title};
        private int[] iconIds = new int[] {R.drawable.sysmsg_like, R.drawable.sysmsg_zan, R.drawable.sysmsg_comment,
                R.drawable.sysmsg_gift, R.drawable.sysmsg_at, R.drawable.card_share};

        private SysMsgAdapter(Activity context, RecyclerView recyclerView) {
            typeCodes = new HashMap<>();
            countKeys = new HashMap<>();
            map = new HashMap<>();
            this.context = context;
            this.recyclerView = recyclerView;
            counts = new int[titleIds.length + 1];
            typeCodes.put(0, "5");
            typeCodes.put(1, "4");
            typeCodes.put(2, "3");
            typeCodes.put(3, "6");
            typeCodes.put(4, "1");
            typeCodes.put(5, "2");
            countKeys.put(0, "new_like_me_count");
            countKeys.put(1, "new_like_my_moment_count");
            countKeys.put(2, "new_comment_count");
            countKeys.put(3, "new_gifts_count");
            countKeys.put(4, "new_at_me_count");
            countKeys.put(5, "new_zf_count");

            map.put("5", 0);
            map.put("4", 1);
            map.put("3", 2);
            map.put("6", 3);
            map.put("1", 4);
            map.put("2", 5);
            // Counts are loaded only when the parse returns a non-empty map; otherwise every badge
            // stays 0.
            HashMap<String, Integer> counts = BaseService.parseNewMsgCounts();
            if (counts != null && counts.size() > 0) {
                for (int i = 0; i < titleIds.length; i++) {
                    loadCount(i);
                }
            }
        }

        /**
         * Chooses the key by the row's title resource rather than its position, so the count
         * follows the title if titleIds is reordered. The counts are parsed again on each call, a
         * missing key keeps the previous value, and a negative count is clamped, so -3 becomes 0.
         */
        private void loadCount(int position) {
            HashMap<String, Integer> counts = BaseService.parseNewMsgCounts();
            if (counts == null || counts.size() <= 0) {
                return;
            }
            switch (titleIds[position]) {
                case R.string.newat_title:
                    if (counts.containsKey("new_at_me_count")) this.counts[position] = counts.get("new_at_me_count");
                    break;
                case R.string.newcomm_title:
                    if (counts.containsKey("new_comment_count")) this.counts[position] = counts.get("new_comment_count");
                    break;
                case R.string.newlike_title:
                    if (counts.containsKey("new_like_me_count")) this.counts[position] = counts.get("new_like_me_count");
                    break;
                case R.string.newtransmit_title:
                    if (counts.containsKey("new_zf_count")) this.counts[position] = counts.get("new_zf_count");
                    break;
                case R.string.newzan_title:
                    if (counts.containsKey("new_like_my_moment_count")) this.counts[position] = counts.get("new_like_my_moment_count");
                    break;
                case R.string.newgift_title:
                    if (counts.containsKey("new_gifts_count")) this.counts[position] = counts.get("new_gifts_count");
                    break;
                default:break;
            }
            this.counts[position] = this.counts[position] < 0 ? 0 : this.counts[position];
        }

        @Override
        public int getItemCount() {
            return titleIds.length;
        }

        @Override
        public SysMsgHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            View view = View.inflate(context, R.layout.recycler_sysmsg_list, null);
            return new SysMsgHolder(view);
        }

        @Override
        public void onBindViewHolder(SysMsgHolder viewHolder, int position) {
            int titleId = titleIds[position];
            int iconId = iconIds[position];
            int count = counts[position];
            viewHolder.iconView.setImageResource(iconId);
            // Icon margins above and below are 20dp on high-dpi screens and 30dp otherwise.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
            boolean highDpi = DisplayUtils.isHighDpi();
            layoutParams.topMargin = DisplayUtils.dpToPx(highDpi ? 20 : 30);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(highDpi ? 20 : 30);
            viewHolder.iconView.setLayoutParams(layoutParams);
            viewHolder.nameView.setText(titleId);
            AppUtil.setBadgeCount(viewHolder.hintView, count);
            StateListDrawable rightArrow = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0x00FFFFFF,
                    R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed);
            viewHolder.nextView.setImageDrawable(rightArrow);
            // Each bind creates a new listener that carries the row position.
            viewHolder.itemView.setOnClickListener(new MessageItemClickListener(this, position));
            // Title text is 13.7 on high-dpi screens and 15.7 otherwise.
            viewHolder.nameView.setTextSize(highDpi ? (float)13.7 : (float)15.7);
        }

        private class SysMsgHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView nameView;
            private ImageView nextView;
            private TextView hintView;

            public SysMsgHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                nextView = (ImageView) view.findViewById(R.id.iv_next);
                hintView = (TextView) view.findViewById(R.id.tv_newMSGHint);
            }
        }


        public void submitTask(String typeCode) {
            // Runs a KeyLookupTask for the type code on the fragment's executor; this works only
            // between onAttach and onDetach, while executor is non-null.
            executor.execute(new KeyLookupTask(this, typeCode));
        }
    }


    public class VerticalLayoutManager extends LinearLayoutManager {

        public VerticalLayoutManager(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    public class SpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {

            // Offsets are in raw pixels: 6 above the first row and 2 above every other row,
            // including views that have no adapter position.
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    rect.set(0, 6, 0, 0);
                } else {
                    rect.set(0, 2 , 0, 0);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws nothing extra; the spacing comes only from the item offsets.
            super.onDraw(c, parent, state);
        }
    }
}
