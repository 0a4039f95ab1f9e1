/*
 * Handles a tap on one album directory row. It swaps the activity's grid to that directory's media
 * and scrolls the grid to the top. It then animates the directory list away, and records and shows
 * the chosen title.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.Directory;

class AlbumDirectoryClickListener implements View.OnClickListener {
    final AlbumActivity.AlbumDirectoryAdapter owner;
    private final int position;
    private final String title;

    AlbumDirectoryClickListener(AlbumActivity.AlbumDirectoryAdapter albumDirectoryAdapter, int i, String str) {
        owner = albumDirectoryAdapter;
        position = i;
        title = str;
    }

    @Override
    public void onClick(View view) {
        // position is the row index captured when the listener was built, so it must still match
        // the current directories list.
        Directory directory = (Directory) owner.activity.directories.get(position);
        owner.activity.mediaList = directory.medias;
        owner.activity.gridAdapter.notifyDataSetChanged();
        owner.activity.gridView.setSelection(0);
        owner.activity.directoryListView.startAnimation(owner.activity.hideDirAnimation);
        owner.activity.currentDirectoryName = title;
        owner.activity.directoryAdapter.notifyDataSetChanged();
        owner.activity.titleView.setText(title);
    }
}
