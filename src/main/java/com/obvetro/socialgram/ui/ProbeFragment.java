/*
 * Hosts two child list screens under a tab widget and a page switcher, with search and filter
 * buttons in the header. The root view is inflated once in onCreate and handed back by
 * onCreateView, so the same view is reused. The first child for currentTab is attached in
 * onCreate. refreshChildFragments then attaches or refreshes the newly selected child and signals
 * the one it replaced. A static reference to the latest instance is exposed through getInstance.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.FilterPostDialog;
import com.obvetro.socialgram.widget.SwitcherView;

import java.util.ArrayList;
import java.util.List;

public class ProbeFragment extends BaseFragment implements View.OnClickListener {

	private Activity activity;
	CustomTabWidget tabWidget;
	int currentTab = 0;
	SwitcherView switcher;
	/**
	 * Set in onCreate and never cleared here; getInstance returns null until the first instance is
	 * created.
	 */
	private static ProbeFragment probeInstance;
	private ImageView filterButton;
	private View rootView;

	public static ProbeFragment getInstance() {
		return probeInstance;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent because onCreateView later returns this exact view to the
		// fragment manager.
		rootView = View.inflate(activity, R.layout.fragment_probe, null);
		probeInstance = this;
		switcher = (SwitcherView) rootView.findViewById(R.id.sv);
		switcher.setOnPageChangeListener(new ProbePageChangeListener(this));
		switcher.setCurrentPage(currentTab);

		ImageView searchBtn = (ImageView) rootView.findViewById(R.id.iv_search);
		StateListDrawable drawable = ImageUtils.createImageStateDrawable(0,
				16777215, R.drawable.card_search,
				R.drawable.card_search, android.R.attr.state_pressed);
		searchBtn.setImageDrawable(drawable);
		searchBtn.setOnClickListener(this);

		filterButton = (ImageView) rootView.findViewById(R.id.iv_filter);
		drawable = ImageUtils.createImageStateDrawable(0, 16777215,
				R.drawable.card_filter, R.drawable.card_filter,
				android.R.attr.state_pressed);
		filterButton.setImageDrawable(drawable);
		filterButton.setOnClickListener(this);

		tabWidget = (CustomTabWidget) rootView.findViewById(R.id.ctw);
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		String[] titles = getResources().getStringArray(R.array.probe_title);
		for (int index = 0; index < titles.length; index++) {
			TabInfo tabInfo = new TabInfo();
			tabInfo.setTitle(titles[index]);
			tabs.add(tabInfo);
		}
		tabWidget.setTabs(currentTab, tabs);
		tabWidget.setOnTabChangeListener(new ProbeTabListener(this));

		// Manually attach initial child fragment
		switch (currentTab) {
		case 0:
			RecommendFragment recommendFragment = new RecommendFragment();
			// commitAllowingStateLoss lets the commit go through even after state is saved, at the
			// cost of losing the transaction if state is restored later.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.child1, recommendFragment)
					.commitAllowingStateLoss();
			break;
		case 1:
			LikeFragment likeFragment = new LikeFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.child2, likeFragment).commitAllowingStateLoss();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The new tab is handled first: an attached child is refreshed in place, and a missing one is
	 * created and committed. Then the old tab's child, if attached, is signalled. For example,
	 * going from 0 to 1 attaches or refreshes LikeFragment in child2, then calls markPaused on the
	 * RecommendFragment in child1. Tab values other than 0 and 1 do nothing.
	 */
	final void refreshChildFragments(final int oldTab, final int newTab) {
		FragmentManager fm = getChildFragmentManager();

		// Attach new fragment if missing, otherwise refresh in place
		switch (newTab) {
		case 0:
			RecommendFragment recommend = (RecommendFragment) fm
					.findFragmentById(R.id.child1);
			if (recommend != null && recommend.isAdded()) {
				recommend.refreshIfStale();
			} else {
				recommend = new RecommendFragment();
				fm.beginTransaction().replace(R.id.child1, recommend)
						.commitAllowingStateLoss();
			}
			break;
		case 1:
			LikeFragment likeFrag = (LikeFragment) fm
					.findFragmentById(R.id.child2);
			if (likeFrag != null && likeFrag.isAdded()) {
				likeFrag.refreshOnResume();
			} else {
				likeFrag = new LikeFragment();
				fm.beginTransaction().replace(R.id.child2, likeFrag)
						.commitAllowingStateLoss();
			}
			break;
		}

		// Notify old fragment it is no longer selected
		switch (oldTab) {
		case 0:
			RecommendFragment recommend = (RecommendFragment) fm
					.findFragmentById(R.id.child1);
			if (recommend != null && recommend.isAdded()) {
				recommend.markPaused();
			}
			break;
		case 1:
			LikeFragment likeFrag = (LikeFragment) fm
					.findFragmentById(R.id.child2);
			if (likeFrag != null && likeFrag.isAdded()) {
				likeFrag.recordPauseTime();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For tab 0, completeLoading is called only when the first visible index is not 0. For tab 1,
	 * the switcher snaps to page 0 if the list is at its first item; otherwise stopRefreshing is
	 * called. A child that is missing or not added is left alone.
	 */
	public void refreshCurrentFragment() {
		if (currentTab == 0) {
			RecommendFragment recommendFragment = (RecommendFragment) getChildFragmentManager()
					.findFragmentById(R.id.child1);
			if (recommendFragment != null && recommendFragment.isAdded()
					&& recommendFragment.getFirstVisibleIndex() != 0) {
				recommendFragment.completeLoading();
			}
		} else if (currentTab == 1) {
			LikeFragment likeFragment = (LikeFragment) getChildFragmentManager()
					.findFragmentById(R.id.child2);
			if (likeFragment != null && likeFragment.isAdded()) {
				if (likeFragment.getFirstItemIndex() == 0) {
					switcher.snapToPage(0);
				} else {
					likeFragment.stopRefreshing();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_search:
			Intent intent = new Intent(activity, SearchInterestActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
			break;
		case R.id.iv_filter:
			FilterPostDialog postDialog = new FilterPostDialog(activity);
			postDialog.show();
			break;
		}
	}
}
