/*
 * Inflates the video-trim layout and exposes its cover list, handle overlay, scale line and parent
 * row through getters. Its static helpers size the scale line. getMaxTickCount reads a length
 * limit from preferences and counts how many steps of 10 it spans, and ceilDivide is integer
 * division rounded up.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;

public class VidCutWidget extends LinearLayout {
    private RecyclerView rcvCovers;
    private VidHandle vidHandle;
    private VidScaleLine vidScaleLine;
    private LinearLayout viewParent;

    public VidScaleLine getVidScaleLine() {
        return vidScaleLine;
    }

    public LinearLayout getViewParent() {
        return viewParent;
    }

    public VidHandle getVidHandle() {
        return vidHandle;
    }

    public RecyclerView getRcvCovers() {
        return rcvCovers;
    }

    /**
     * Each child is looked up once here, so the getters return the views from
     * R.layout.widget_vidcut inflated into this layout.
     */
    public VidCutWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_vidcut, this);
        rcvCovers = (RecyclerView) view.findViewById(R.id.rcv_covers);
        vidHandle = (VidHandle) view.findViewById(R.id.vidHandle);
        vidScaleLine = (VidScaleLine) view.findViewById(R.id.vidScaleLine);
        viewParent = (LinearLayout) view.findViewById(R.id.ll_parent);

    }

    /**
     * A VIP account (getIsVip() == 1) uses "maxSecond", while a missing or non-VIP account uses
     * "postContentLimitNormal". A positive videolen caps that limit, and zero or a negative value
     * leaves it uncapped. Example: limit 60 and videolen 45 give 45, then 45 / 10 = 4.5 truncates
     * to 4, and 4 * 10 != 45, so the result is 5.
     */
    public static int getMaxTickCount(int videolen)
    {
        DatAccount account=ConnectUtil.getInstance().loadAccount();
        int maxtime=account!=null&&account.getIsVip()==1?PrefManager.getInstance().getInt("maxSecond"):PrefManager.getInstance().getInt("postContentLimitNormal");
        if(videolen>0)
        {
            maxtime=Math.min(videolen,maxtime);
        }
        // number of 10-unit steps, rounded up
        int count=(int) (maxtime*1.0F/10);
        if(count*10!=maxtime)
        {
            count++;
        }
        return count;
    }

    /**
     * Divides in float and truncates, then adds one when the product misses x. For x 30 and y 7,
     * 4.28 truncates to 4, 4 * 7 = 28 != 30, so the result is 5. Exact cases such as 30 and 10
     * give 3.
     */
    public static int ceilDivide(int x,int y)
    {
        int count= (int) (x*1.0F/y);
        if(count*y!=x)
        {
            count++;
        }
        return count;
    }



}
