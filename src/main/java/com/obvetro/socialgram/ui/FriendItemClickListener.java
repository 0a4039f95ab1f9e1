/*
 * Opens OtherInfoActivity for the tapped friend with a bottom-slide transition. The position is
 * read from the clicked view, so the listener stores none.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatFriend;

class FriendItemClickListener implements View.OnClickListener {

    final ILikeActivity.LikeAdapter holder;

    FriendItemClickListener(ILikeActivity.LikeAdapter likeAdapter) {
        holder = likeAdapter;
    }

    @Override
    public void onClick(View v) {
        // 进入用户主页
        int position = holder.recyclerView.getChildAdapterPosition(v);
        // getChildAdapterPosition returns -1 when the view has no adapter position, and the tap is
        // then ignored.
        if (position >= 0) {
            Intent intent = new Intent(holder.activity, OtherInfoActivity.class);
            // Entries in friends are cast to DatFriend, and the user id goes out under "fid".
            intent.putExtra("fid", ((DatFriend) holder.friends
                    .get(position))
                    .getUserId());
            holder.activity.startActivity(intent);
            holder.activity.overridePendingTransition(R.anim.filter_bottom_in,
                    R.anim.filter_bottom_out);
        }
    }
}
