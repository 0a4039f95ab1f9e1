/*
 * Scans the device media store on a background thread and posts the results to the album
 * fragment's handler. Videos are read first, then a map from image id to mini-thumbnail path, then
 * images of the accepted MIME types, each video and image also being handed to the fragment with
 * its parent folder and the directory list dics. The combined list is sorted, a recent and a video
 * directory are put at the front, and drafts from the local database are prepended. The handler
 * receives the directory list as message 0 and the combined media list as message 1.
 */
package com.obvetro.socialgram.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.Directory;
import com.obvetro.socialgram.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class MediaLoader extends Thread {

	final AlbumFragment fragment;

	MediaLoader(AlbumFragment f) {
		fragment = f;
	}

	@Override
	public void run() {
		// Drafts come from the local database before any media store query; an empty result only
		// skips the draft steps further down.
		DBAdapter adapter = new DBAdapter(fragment.activity);
		ArrayList<MediaInfo> drafts = adapter.getAllMedia();

		ContentResolver resolver = fragment.activity.getContentResolver();
		ArrayList<MediaInfo> medias = new ArrayList<MediaInfo>();// 所有照片、视频
		ArrayList<MediaInfo> videoMedias = new ArrayList<MediaInfo>();// 所有视频
		ArrayList<Directory> dics = new ArrayList<Directory>();// 相册文件夹

		Cursor cursor = null;
		try {
			// 视频
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AlbumFragment.PROJECTION, null, null,
					MediaStore.Video.Media.DATE_MODIFIED + " desc");

			// 遍历整个市内存卡，获取视频数据
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
					int idIndex = cursor.getColumnIndex(BaseColumns._ID);
					int mineIndex = cursor.getColumnIndex(MediaColumns.MIME_TYPE);
					int sizeIndex = cursor.getColumnIndex(MediaColumns.SIZE);
					int lastModifyIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
					String path = cursor.getString(dataIndex);
					String id = cursor.getString(idIndex);
					String mineType = cursor.getString(mineIndex);
					String size = cursor.getString(sizeIndex);
					long lastModify = cursor.getLong(lastModifyIndex);
					int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
					String duration = cursor.getString(durationIndex);

					MediaInfo media = new MediaInfo(id, path, duration, size, mineType, lastModify);
					medias.add(media);
					// Each video goes into both the combined list and the video-only list.
					videoMedias.add(media);
					File temp = new File(path);
					String parentPath = temp.getParent();
					// Hands the parent folder path, the media and dics to the fragment; any
					// entries it adds to dics are shifted back later by the fixed directories
					// inserted at the front.
					fragment.addMediaToDirectory(parentPath, media, dics);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				// Resetting to null lets the next block reuse the variable and keeps its finally
				// from closing this cursor a second time.
				cursor = null;
			}
		}

		// 图片缩略图
		Map<String, String> thumbnailMap = new HashMap<String, String>();
		String[] projection = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		try {
			cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(resolver,
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.MINI_KIND, projection);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Maps an image's id to its mini thumbnail path; images without one get null
					// from this map below.
					thumbnailMap.put(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)),
							cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		// 照片
		String[] projection2 = null;
		// The WIDTH and HEIGHT columns exist only from API 16, so older devices query without them
		// and keep width and height at 0.
		if (Build.VERSION.SDK_INT >= 16) {
			projection2 = new String[] { BaseColumns._ID, MediaColumns.DATA, MediaColumns.SIZE, MediaColumns.MIME_TYPE,
					MediaColumns.WIDTH, MediaColumns.HEIGHT, MediaColumns.DATE_MODIFIED };
		} else {
			projection2 = new String[] { BaseColumns._ID, MediaColumns.DATA, MediaColumns.SIZE, MediaColumns.MIME_TYPE,
					MediaColumns.DATE_MODIFIED };
		}
		// Four placeholders, so AlbumFragment.MIME_TYPES must supply exactly four values for the
		// query to bind.
		String selection = MediaColumns.MIME_TYPE + "=? or " + MediaColumns.MIME_TYPE + "=? or "
				+ MediaColumns.MIME_TYPE + "=? or " + MediaColumns.MIME_TYPE + "=?";
		String[] selectionArgs = AlbumFragment.MIME_TYPES;

		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2, selection, selectionArgs,
					MediaColumns.DATE_MODIFIED + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {

					int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
					int idIndex = cursor.getColumnIndex(BaseColumns._ID);
					int mineIndex = cursor.getColumnIndex(MediaColumns.MIME_TYPE);
					int sizeIndex = cursor.getColumnIndex(MediaColumns.SIZE);
					int widthIndex = 0;
					int heightIndex = 0;
					if (Build.VERSION.SDK_INT >= 16) {
						widthIndex = cursor.getColumnIndex(MediaColumns.WIDTH);
						heightIndex = cursor.getColumnIndex(MediaColumns.HEIGHT);
					}

					int lastModifyIndex = cursor.getColumnIndex(MediaColumns.DATE_MODIFIED);

					String path = cursor.getString(dataIndex); // 媒体文件路径
					String id = cursor.getString(idIndex); // media数据ID
					String mineType = cursor.getString(mineIndex); // 媒体文件mine
					String size = cursor.getString(sizeIndex); // 媒体文件大小
					int width = 0;
					int height = 0;
					if (Build.VERSION.SDK_INT >= 16) {
						width = cursor.getInt(widthIndex);
						height = cursor.getInt(heightIndex);
					}
					long lastModify = cursor.getLong(lastModifyIndex); // 最后一次修改时间
					MediaInfo media = new MediaInfo(id, path, thumbnailMap.get(id), size, mineType, width, height,
							lastModify);
					// Skips an image already in the list, as judged by MediaInfo.equals, so it is
					// not listed twice.
					if (!medias.contains(media))
						medias.add(media);

					File temp = new File(path);
					String parentPath = temp.getParent();
					fragment.addMediaToDirectory(parentPath, media, dics);
				} while (cursor.moveToNext());
			}

			// Sorts by MediaInfo's own ordering before the fixed directories are built.
			Collections.sort(medias);
			Directory recentDir = new Directory();// 按日期排序
			fragment.selectedDirName = fragment.activity.getString(R.string.album_title);
			recentDir.directoryPath = fragment.activity.getString(R.string.album_title);
			// recentDir shares the medias list itself, so drafts prepended to it below also appear
			// in the list sent as message 1.
			recentDir.medias = medias;
			Directory videoDir = new Directory();// 视频
			videoDir.directoryPath = fragment.activity.getString(R.string.album_video);
			videoDir.medias = videoMedias;
			// Index 0 is the recent directory and index 1 the video directory; folder directories
			// follow them.
			dics.add(0, recentDir);
			dics.add(1, videoDir);

			if (drafts.size() > 0) {// 草稿箱有数据
				// Worked example: with 2 videos, 5 images and 1 draft video, the recent list grows
				// from 7 to 8, the video list from 2 to 3, and every folder directory also gets
				// the draft prepended.
				dics.get(0).medias.addAll(0, drafts);

				Directory draftDir = new Directory();// 草稿箱
				draftDir.directoryPath = fragment.activity.getString(R.string.album_draft);
				draftDir.medias = drafts;
				// Inserting the draft directory at index 2 pushes folder directories to index 3
				// onward, which is where the loop below starts.
				dics.add(2, draftDir);

				ArrayList<MediaInfo> chooseDrafts = new ArrayList<MediaInfo>();
				for (int i = 0; i < drafts.size(); i++) {
					MediaInfo info = drafts.get(i);
					if (info.isVideo()) {
						chooseDrafts.add(info);
					}
				}
				if(chooseDrafts.size() > 0){
					dics.get(1).medias.addAll(0, chooseDrafts);
				}
				
				if (dics.size() >= 4)
					for (int i = 3; i < dics.size(); i++) {
						dics.get(i).medias.addAll(0, drafts);
					}
			}

			// The directory list is queued before the media list, and the handler delivers them in
			// that order on its own thread.
			Message dicMessage = fragment.handler.obtainMessage();
			dicMessage.what = 0;
			dicMessage.obj = dics;
			fragment.handler.sendMessage(dicMessage);

			Message picMessage = fragment.handler.obtainMessage();
			picMessage.what = 1;
			picMessage.obj = medias;
			fragment.handler.sendMessage(picMessage);

			if (thumbnailMap != null) {
				thumbnailMap.clear();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

}
