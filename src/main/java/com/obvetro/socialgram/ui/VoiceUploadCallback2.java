/*
 * Finishes the play choice for a voice entry that has a remote url: once the download completes,
 * it records the local file in the entry and starts playback with its animation.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceUploadCallback2 implements ImageDownloader.DownloadCallback {
    
    private final int position;
    
    private final EditInfoActivity.MenuAdapter.VoiceHolder holder;
    
    private final int width;
    
    private final int height;
    
    final VoiceMenuListener parent;
    
    VoiceUploadCallback2(final VoiceMenuListener parent, final int position,
            final EditInfoActivity.MenuAdapter.VoiceHolder holder, final int width,
            final int height) {
        this.parent = parent;
        this.position = position;
        this.holder = holder;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onProgress(long download, long total, boolean completed) {
        
    }

    @Override
    public void onSuccess(String path) {
        String json2 = parent.parent.section.info.get(position);
        
        int length2 = 0;
        
        String url2 = "";

        // The old length and url are read so they survive the rewrite; if the stored JSON fails to
        // parse, length 0 and an empty url are written.
        try {
            JSONObject obj2 = new JSONObject(json2);
            length2 = obj2.optInt("length");
            url2 = JsonUtils.getStringOrEmpty(obj2, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject ao2 = new JSONObject();
            ao2.put("length", length2);
            ao2.put("path", path);
            ao2.put("url", url2);
            // The section is not refreshed here, so the row changes only through the playback
            // icon.
            parent.parent.section.info.put(position, ao2.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        parent.playVoiceAnimation(holder, width, height, path);
    }

    /**
     * A failed download leaves the entry unchanged and shows nothing.
     */
    @Override
    public void onError(String error) {
        
    }
}
