/*
 * Builds share content for the user on the card, with a link, an image, a text and a title, and
 * shows it in a share popup anchored to the tapped view. The link carries both the logged-in
 * user's id and the card user's id. Text and title come from config templates when these are
 * present and give a non-empty result, otherwise from string resources.
 */
package com.obvetro.socialgram.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.File;
import java.util.HashMap;

class ShareClickListener implements View.OnClickListener {
    final CardItemView cardView;

    ShareClickListener(CardItemView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // The config may be null, so each template lookup below checks it first.
        HashMap<String, String> config = BaseService.parseParams("");

        ShareContent content = new ShareContent();

        long uid = PrefManager.getInstance().getLong("userId");
        long fid = cardView.nearBy.getUserId();
        // The format string receives the viewer's id first and the card user's id second.
        String url = String.format(ConnectUtil.shareRecommendUrl, String.valueOf(uid), String.valueOf(fid));
        content.setOriginTitleUrl(url);
        content.setSiteUrl(url);
        content.setTitleUrl(url);

        boolean hasCache = false;
        // The cover is looked up by its slim URL; a file already cached by the cover loader is
        // shared directly.
        String path = StringUtil.buildSlimUrl(cardView.nearBy.getImageUrl());
        File cache = cardView.coverLoader.getCachedFile(path);
        if (cache != null) {
            content.setImagePath(cache.getAbsolutePath());
            hasCache = true;
        }

        if (!hasCache) {
            // Without a cached cover, the app logo is written to a PNG in the cache, only when
            // that file is missing or empty, and reused on later shares.
            Bitmap bitmap = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
            String imagePath = FileUtil.getCacheFile("media",
                    "share", "png", false).getAbsolutePath();
            File file = new File(imagePath);
            if (file == null || !file.exists() || file.length() <= 0) {
                FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, bitmap, imagePath);
            }
            content.setImagePath(imagePath);
        }

        String text = "";
        if (config != null && config.containsKey("SHARE_RECOMMEND_SOMEONE_CONTENT")) {
            String temp = config.get("SHARE_RECOMMEND_SOMEONE_CONTENT");
            // A sex value of 2 picks the female pronoun string, any other value the male one.
            int sex = cardView.nearBy.getSex();
            text = StringUtil.fillPlaceholders(temp, cardView.context.getString(
                    sex == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male),
                    cardView.nearBy.getNickName(), cardView.context.getString(R.string.sharepopup_posttitle_pic), "", 0);
        }
        // Covers both a missing template and a template that filled to an empty string.
        if (TextUtils.isEmpty(text)) {
            String nickName = cardView.nearBy.getNickName();
            int sex = cardView.nearBy.getSex();
            String her = cardView.context.getString(
                    sex == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male);
            text = cardView.context.getString(R.string.sharepopup_when_someone, her, her, nickName);
        }
        content.setText(text);
        content.setSite(cardView.context.getString(R.string.app_name));

        String title = "";
        if (config != null && config.containsKey("SHARE_COMMON_TITLE")) {
            String temp = config.get("SHARE_COMMON_TITLE");
            int sex = cardView.nearBy.getSex();
            title = StringUtil.fillPlaceholders(temp, cardView.context.getString(
                    sex == 2 ? R.string.sharepopup_share_female : R.string.sharepopup_share_male),
                    cardView.nearBy.getNickName(), cardView.context.getString(R.string.sharepopup_posttitle_pic), "", 0);
        }
        // Without a usable title template, the title is built from a resource string around the
        // app name.
        content.setTitle(TextUtils.isEmpty(title) ? cardView.context.getString(
                R.string.sharepopup_sharetitle, cardView.context.getString(R.string.app_name)) : title);

        // 开启分享
        SharePopup sharePopup = new SharePopup(cardView.context, 1, content);
        sharePopup.setCallback(new CardShareCallback(this));
        sharePopup.show(v);
    }
}
