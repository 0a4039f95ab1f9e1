/*
 * Hosts a tabbed capture screen whose tab 0 shows an AlbumFragment in child1, and whose tabs 1 and
 * 2 share one SurfaceFragment in child2 and one pager page. A static instance lets other classes
 * reach the live activity. Tab changes come back through selectTab, which starts the new tab
 * before stopping the old one. Results from the video and picture editors either end this screen
 * with their data or update the album's selection and drafts. Back is held by a warning dialog
 * while uncombined video files remain on disk.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.SwitcherView;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseFragmentActivity {

	CustomTabWidget tabWidget;
	SwitcherView pager;

	/**
	 * Starts at 1; nothing here changes it, so onCreate opens the camera tab.
	 */
	int tabIndex = 1;

	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance is not wiped by an older one being destroyed.
	 */
	private static FilterActivity instance;

	public static FilterActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filter);

		instance = this;

		pager = (SwitcherView) findViewById(R.id.sv);
		pager.setOnPageChangeListener(new FilterPagerListener(this));
		// Tabs 1 and 2 share one page, so 2 maps to 1 and 0 and 1 pass through unchanged.
		pager.setCurrentPage(tabIndex == 2 ? 1 : tabIndex);

		// tabs
		tabWidget = (CustomTabWidget) findViewById(R.id.ctw);
		List<TabInfo> tabList = new ArrayList<TabInfo>();
		// One TabInfo per string in filter_title, in array order, so tab positions follow that
		// resource.
		String[] st = getResources().getStringArray(R.array.filter_title);
		for (int i = 0; i < st.length; i++) {
			TabInfo bti = new TabInfo();
			bti.setTitle(st[i]);
			tabList.add(bti);
		}
		tabWidget.setTabs(tabIndex, tabList);
		tabWidget.setOnTabChangeListener(new FilterTabListener(this));

		switch (tabIndex) {
		case 0: {
			AlbumFragment fragment = new AlbumFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.child1, fragment).commitAllowingStateLoss();
			break;
		}

		case 1:
		case 2: {
			// The fragment gets the tab widget, and one instance serves both tab 1 and tab 2.
			SurfaceFragment fragment = new SurfaceFragment(tabWidget);
			getSupportFragmentManager().beginTransaction().replace(R.id.child2, fragment).commitAllowingStateLoss();
			break;
		}

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 0 carries a VideoHandle and request 1 a PicHandle; both branches follow the same
		// three result codes.
		case 0: // 视频处理
			// RESULT_OK hands the editor's intent on as this activity's result, marked with
			// enterWo, and closes; with null data nothing happens.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					data.putExtra("enterWo", true);
					setResult(Activity.RESULT_OK, data);
					close();
				}
			} else if (resultCode == 1) {
				if (data != null) {
					VideoHandle handle = (VideoHandle) data.getSerializableExtra("data");
					AlbumFragment fragment = AlbumFragment.getInstance();
					if (fragment != null && fragment.isAdded()) {
						fragment.onVideoSelected(handle);
					}
				}
			} else if (resultCode == 0) {
				if (data != null) {
					VideoHandle handle = (VideoHandle) data.getSerializableExtra("data");
					AlbumFragment fragment = AlbumFragment.getInstance();
					if (fragment != null && fragment.isAdded()) {
						fragment.removeDraftByTime(handle.getCreateTime());
					}
				}
			}
			break;

		case 1: // 图像处理
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					data.putExtra("enterWo", true);
					setResult(Activity.RESULT_OK, data);
					close();
				}
			} else if (resultCode == 1) {
				if (data != null) {
					PicHandle handle = (PicHandle) data.getSerializableExtra("data");
					AlbumFragment fragment = AlbumFragment.getInstance();
					if (fragment != null && fragment.isAdded()) {
						fragment.onPicSelected(handle);
					}
				}
			} else if (resultCode == 0) {
				if (data != null) {
					PicHandle handle = (PicHandle) data.getSerializableExtra("data");
					AlbumFragment fragment = AlbumFragment.getInstance();
					if (fragment != null && fragment.isAdded()) {
						fragment.removeDraftByTime(handle.getCreateTime());
					}
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		File uncombineVideoDir = FileUtil.getExternalDir(FileUtil.VIDEO_COMBINE_DIR);
		// A missing or non-directory path skips the check, and a null listFiles result counts as
		// zero files, so both lead straight to close.
		if (uncombineVideoDir != null && uncombineVideoDir.isDirectory()) {
			File[] files = uncombineVideoDir.listFiles();
			int length = files == null ? 0 : files.length;
			if (length > 0) {
				int colorBorder = ColorUtils.getProbeLineColor();
				String warningTitle = getString(R.string.warning_hint);
				String warningMessage = getString(R.string.warning_hasuncombined);
				String okButtonName = getString(R.string.warning_ok);
				String cancelButtonName = getString(R.string.warning_cancel);
				final WarningDialog warningDialog = new WarningDialog(instance, warningTitle, warningMessage, okButtonName,
						cancelButtonName, true, true, true, 260, colorBorder, true, true);
				// Only the OK button gets a callback; it receives the files found here.
				warningDialog.setOkCallback(new UncombinedFilesCallback(this, files));
				warningDialog.show();
				// Returning keeps the screen open until the user answers the dialog.
				return;
			}
		}
		close();
	}

	/**
	 * The new tab is started before the old one is stopped. Moving between tabs 1 and 2 keeps the
	 * shared fragment's camera running, so onCameraStop is not called for that switch.
	 */
	final void selectTab(int oldTab, int newTab) {

		FragmentManager fm = getSupportFragmentManager();

		switch (newTab) {
		case 0: {
			// The album tab uses a white bar with black tabs and footer.
			tabWidget.setBackgroundColor(Color.WHITE);
			tabWidget.setTabColors(Color.BLACK, Color.BLACK);
			tabWidget.setFootColor(Color.BLACK);
			AlbumFragment af = (AlbumFragment) fm.findFragmentById(R.id.child1);
			// An album fragment that is already attached is told it is shown again; otherwise a
			// new one is put into child1.
			if (af != null && af.isAdded()) {
				af.onShown();
			} else {
				af = new AlbumFragment();
				fm.beginTransaction().replace(R.id.child1, af).commitAllowingStateLoss();
			}
			break;
		}

		case 1:
		case 2: {
			// Alpha is zero, so the bar is fully transparent over the camera view.
			tabWidget.setBackgroundColor(0x00ffffff);
			int color = getResources().getColor(R.color.probe_line_color);
			tabWidget.setTabColors(Color.WHITE, color);
			tabWidget.setFootColor(color);
			SurfaceFragment sf = (SurfaceFragment) fm.findFragmentById(R.id.child2);
			if (sf != null && sf.isAdded()) {
				sf.onCameraStart();
				// The record progress bar is shown only on tab 1 and hidden on tab 2.
				switch (newTab) {
				case 1:
					sf.recordProgress.setVisibility(View.VISIBLE);
					break;

				case 2:
					sf.recordProgress.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			} else {
				// A new fragment created here is not sent onCameraStart in this call.
				sf = new SurfaceFragment(tabWidget);
				fm.beginTransaction().replace(R.id.child2, sf).commitAllowingStateLoss();
			}
			break;
		}

		default:
			break;
		}

		switch (oldTab) {
		case 0: {
			AlbumFragment af = (AlbumFragment) fm.findFragmentById(R.id.child1);
			if (af != null && af.isAdded()) {
				af.onHidden();
			}
			break;
		}

		case 1:
		case 2: {
			SurfaceFragment sf = (SurfaceFragment) fm.findFragmentById(R.id.child2);
			if (sf != null && sf.isAdded() && newTab != 1 && newTab != 2) {
				sf.onCameraStop();
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Finishes with no enter animation and the bottom slide-out exit animation.
	 */
	final void close() {
		finish();
		overridePendingTransition(0, R.anim.filter_bottom_out);
	}

}
