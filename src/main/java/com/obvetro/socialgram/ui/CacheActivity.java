/*
 * Shows the media cache size and clears data on request, doing the disk and database work on a
 * single background executor. Each task shows the spinner when it is constructed on the UI thread,
 * and posts its result back with runOnUiThread. The warning dialog's two buttons hand control to
 * the listener classes, which get this activity.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings → cache: shows the size of the media cache. The clear button asks which to clear: OK
 * clears the chat history, the other button clears the database cache and its media files.
 */
public class CacheActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A single thread runs the tasks one at a time, in the order they were submitted.
	 */
	ExecutorService executor;
	SpinningDialog progressDialog;
	TextView cacheSizeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		executor = Executors.newSingleThreadExecutor();
		progressDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		cacheSizeText = (TextView) findViewById(R.id.tv_cacheSize);
		Button clearButton = (Button) findViewById(R.id.btn_clearCache);
		clearButton.setOnClickListener(this);

		boolean isHighDpi = DisplayUtils.isHighDpi();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(isHighDpi ? R.dimen.title_small : R.dimen.title_large));
		// The task runs as a Runnable on the executor, so the size is computed off the UI thread.
		executor.execute(new MediaSizeThread());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_clearCache:
			WarningDialog dialog = new WarningDialog(this, getString(R.string.warning_hint), getString(R.string.money_cache_clear_msg),
					getString(R.string.sexpopup_clear_chat), getString(R.string.setting_cache), true, true, true,
					260, ColorUtils.getProbeLineColor(), true, true);
			// The OK and cancel buttons are wired to different listeners, one for each clearing
			// choice.
			dialog.setOkCallback(new CacheClearOkListener(this));
			dialog.setCancelCallback(new CacheClearActionListener(this));
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the same bottom-slide animations for closing the screen.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets a queued task finish but refuses new ones; nulling the field lets the
			// null check here skip a second shutdown.
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * Adds up file lengths under a directory, recursing into each child. A missing file counts 0,
	 * a plain file its length, and an empty directory 0. Example: a directory holding a 100-byte
	 * file and a subdirectory with a 50-byte file gives 150.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, so its own length is used.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/** 计算媒体缓存大小 */
	class MediaSizeThread extends Thread {
		final CacheActivity activity = CacheActivity.this;

		MediaSizeThread() {
			// Runs on the creating thread, so the spinner appears before run starts on the
			// executor.
			progressDialog.show();
		}

		@Override
		public void run() {
			String size = Formatter.formatFileSize(activity, sizeOf(FileUtil.getCacheDir("media")));
			// The view can only be changed on the UI thread, so the formatted size is handed to
			// CacheSizeRunnable there.
			runOnUiThread(new CacheSizeRunnable(this, size));
		}
	}

	/** 清空聊天记录 */
	class ClearChatHistoryThread extends Thread {
		final CacheActivity activity = CacheActivity.this;

		ClearChatHistoryThread() {
			progressDialog.show();
		}

		@Override
		public void run() {
			DBAdapter adapter = new DBAdapter(activity);
			// Deletes the stored messages of each conversation's friend, one conversation at a
			// time.
			for (SCMessage conversation : adapter.getConversations()) {
				adapter.deleteMessagesByFriend(conversation.getFriendId());
			}
			runOnUiThread(new CacheClearRetryRunnable(this));
		}
	}

	/** 清除数据库缓存及其文件 */
	class ClearDatabaseThread extends Thread {
		final CacheActivity activity = CacheActivity.this;

		ClearDatabaseThread() {
			progressDialog.show();
		}

		@Override
		public void run() {
			// Clears the database cache, then hands control to CacheClearDoneRunnable on the UI
			// thread.
			new DBAdapter(activity).clearCache();
			runOnUiThread(new CacheClearDoneRunnable(this));
		}
	}
}
