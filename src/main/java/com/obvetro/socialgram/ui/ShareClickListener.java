/*
 * Assembles the share content for a tapped post and opens a SharePopup with it. The share URL is
 * built from the post id and the current user id and serves as the origin, site and title URL. A
 * cached copy of the first media image, when one exists, supplies the image path. The text and
 * title come from templates in the map returned by BaseService.parseParams, filled by
 * StringUtil.fillPlaceholders. They fall back to string resources when a template is missing or
 * fills to an empty string.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.SharePopup;

import java.io.File;
import java.util.HashMap;

class ShareClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    ShareClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getCurrentPosition();
        if (position != -1) {
            // The map is checked for null before each lookup, so a null map sends both text and
            // title to their resource fallbacks.
            HashMap<String, String> kvs = BaseService.parseParams("");
            ShareContent shareContent = new ShareContent();
            DatTimeLine timeLine = holder.items.get(position);
            String momentId = timeLine.getMomentId();
            long momentUserId = timeLine.getMomentUserId();
            long currentUserId = PrefManager.getInstance().getLong("userId");
            // shareIvUrl is formatted with the post id and then the current user id, which is
            // turned into a String by appending it to "".
            String shareUrl = String.format(ConnectUtil.shareIvUrl, momentId, currentUserId + "");
            shareContent.setOriginTitleUrl(shareUrl);
            shareContent.setSiteUrl(shareUrl);
            shareContent.setTitleUrl(shareUrl);
            // Only the first media item's image is used, passed through buildSlimUrl before the
            // cache lookup. With no cached file the image path stays unset.
            String originUrl = StringUtil.buildSlimUrl(timeLine.getMedia_list().get(0)
                    .getImageUrl());
            File imagePath = holder.imageOptions.getCachedFile(originUrl);
            if (imagePath != null) {
                shareContent.setImagePath(imagePath.getAbsolutePath());
            }

            String text = "";
            String key;
            // The post's owner gets the SHARE_MYPOST_CONTENT template; anyone else gets
            // SHARE_POST_CONTENT.
            if (currentUserId == momentUserId) {
                key = "SHARE_MYPOST_CONTENT";
            } else {
                key = "SHARE_POST_CONTENT";
            }
            if (kvs != null && kvs.containsKey(key)) {
                String value = kvs.get(key);
                String username = timeLine.getUsername();
                boolean isVideo = timeLine.getMediaType() == 2;
                // Placeholders are filled in this order: an empty first value, the poster's name,
                // the video or picture title, the post text and the like count. A mediaType of 2
                // selects the video title.
                text = StringUtil.fillPlaceholders(value,
                        "",
                        username,
                        holder.activity.getString(isVideo ? R.string.sharepopup_posttitle_vid : R.string.sharepopup_posttitle_pic),
                        timeLine.getTextContent(),
                        timeLine.getLikedCount());
            }

            // This fallback also runs when a template exists but fills to an empty string. The
            // owner's text uses only the post text, while text for other users' posts includes the
            // poster's name and the media title.
            if (TextUtils.isEmpty(text)) {
                String username = timeLine.getUsername();
                boolean isVideo = timeLine.getMediaType() == 2;
                String postTitle = holder.activity.getString(isVideo ? R.string.sharepopup_posttitle_vid : R.string.sharepopup_posttitle_pic);
                String textContent = timeLine.getTextContent();
                if (currentUserId == momentUserId) {
                    text = holder.activity.getString(R.string.sharepopup_when_fatie, textContent);
                } else {
                    text = holder.activity.getString(R.string.sharepopup_when_other_post, username,
                            postTitle, textContent);
                }
            }
            shareContent.setText(text);
            shareContent.setSite(holder.activity.getString(R.string.app_name));

            String title = "";
            if (kvs != null && kvs.containsKey("SHARE_COMMON_TITLE")) {
                String value = kvs.get("SHARE_COMMON_TITLE");
                String username = timeLine.getUsername();
                boolean isVideo = timeLine.getMediaType() == 2;
                title = StringUtil.fillPlaceholders(value,
                        "",
                        username,
                        holder.activity.getString(isVideo ? R.string.sharepopup_posttitle_vid : R.string.sharepopup_posttitle_pic),
                        timeLine.getTextContent(),
                        timeLine.getLikedCount());
            }
            // Without a usable SHARE_COMMON_TITLE template, the title is sharepopup_sharetitle
            // formatted with the app name.
            shareContent
                    .setTitle(TextUtils.isEmpty(title) ? holder.activity.getString(R.string.sharepopup_sharetitle, holder.activity.getString(R.string.app_name)) : title);
            SharePopup popup = new SharePopup(holder.activity, 1, shareContent);
            // The callback is set before show() and holds the position captured when the share
            // button was tapped.
            popup.setCallback(new PostShareCallback(this, position));
            popup.show(view);
        }
    }
}
