/*
 * An image load callback holding a PersonalFragment whose success and error handlers both have
 * empty bodies, so neither outcome triggers any follow-up here.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.ImageDownloader;

class PersonalLoadCallback implements ImageDownloader.ImageLoadCallback {
    final PersonalFragment owner;

    PersonalLoadCallback(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String str, String str2) {
    }

    @Override
    public void onError(String str) {
    }
}
