/*
 * Opens ThirdPartyActivity when an ad is clicked, passing the ad's link resolved against a stored
 * domain.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

class AdClickListener implements View.OnClickListener {
    final RecommendFragment.RecommendHandler holder;
    private final RecommendFragment fragment;
    private final DatAd ad;

    AdClickListener(RecommendFragment.RecommendHandler holder, RecommendFragment fragment, DatAd ad) {
        this.holder = holder;
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        // The activity is read from the fragment, so the fragment must still hold it when the
        // click arrives.
        Intent intent = new Intent(fragment.activity, ThirdPartyActivity.class);
        // The ad link is combined with the "usResdomain" preference through StringUtil.resolveUrl
        // before it goes out as the "url" extra.
        String resolvedUrl = StringUtil.resolveUrl(ad.getAdLinkUrl(), PrefManager.getInstance().getString("usResdomain"));
        intent.putExtra("url", resolvedUrl);
        fragment.activity.startActivity(intent);
    }
}
