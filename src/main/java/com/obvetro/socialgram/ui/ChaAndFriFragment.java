/*
 * Hosts three child pages in a SwitcherView with a matching CustomTabWidget, all built once in
 * onCreate and reused by onCreateView. currentPage is the shared record of the visible page: the
 * tab and page listeners receive this fragment, and refreshFragments tells the page that was left
 * it is hidden and the new page it shows. A static instance exposes the live fragment to other
 * code, and onResume takes a one-time page request from the arguments.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.widget.CustomTabWidget;
import com.obvetro.socialgram.widget.SwitcherView;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages tab (tab4): page 0 ChatsFragment, page 1 FriendsFragment, page 2 SysMSGFragment.
 * The tab to open can be handed in through the arguments as "page".
 */
public class ChaAndFriFragment extends BaseFragment {

	/**
	 * Container ids in page order, so a page number indexes straight into this array; only 0 to 2
	 * are valid pages.
	 */
	private static final int[] PAGE_IDS = {R.id.child1, R.id.child2, R.id.child3};

	private Activity activity;
	private View rootView;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this fragment, so an
	 * older fragment's teardown does not wipe out a newer one.
	 */
	private static ChaAndFriFragment instance;
	CustomTabWidget tabWidget;
	SwitcherView pager;
	int currentPage = 0;

	public static ChaAndFriFragment getInstance() {
		return instance;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The view is built in onCreate rather than onCreateView, so the child fragments can be
		// committed into its containers straight away, and onCreateView returns this same view
		// each time.
		rootView = View.inflate(activity, R.layout.fragment_chaandfri, null);
		pager = (SwitcherView) rootView.findViewById(R.id.sv);
		pager.setOnPageChangeListener(new ChaPageChangeListener(this));

		tabWidget = (CustomTabWidget) rootView.findViewById(R.id.ctw);
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		for (String title : getResources().getStringArray(R.array.discover_chafri_title)) {
			TabInfo tabInfo = new TabInfo();
			tabInfo.setTitle(title);
			tabs.add(tabInfo);
		}
		// currentPage is still 0 here, so the first tab starts selected.
		tabWidget.setTabs(currentPage, tabs);
		tabWidget.setOnTabChangeListener(new ChaTabChangeListener(this));

		// All three pages are added at once, so a swipe shows the next page's content
		getChildFragmentManager().beginTransaction()
				.replace(R.id.child1, new ChatsFragment())
				.replace(R.id.child2, new FriendsFragment())
				.replace(R.id.child3, new SysMSGFragment())
				.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page asked for by NeonActivity.TabManager.showTabWithArgs (push types 4 and 5) is taken once
		Bundle args = getArguments();
		if (args != null && args.containsKey("page")) {
			int page = args.getInt("page");
			// Removing the key makes the request one-shot, so a later resume keeps whatever page
			// the user moved to; a page outside 0 to 2, or the page already shown, is ignored.
			args.remove("page");
			if (page >= 0 && page < PAGE_IDS.length && page != currentPage) {
				int oldPage = currentPage;
				currentPage = page;
				tabWidget.selectTab(page);
				refreshFragments(oldPage, page);
			}
		}
		rootView.post(new PageRefreshTask(this));
	}

	/**
	 * Tells the page that was left that it is hidden and the page that is now current that it shows.
	 */
	final void refreshFragments(int oldPage, int newPage) {
		if (oldPage != newPage) {
			notifyPage(oldPage, false);
			notifyPage(newPage, true);
		}
	}

	private void notifyPage(int page, boolean shown) {
		// Looks the page up by its container id; a page not yet added gets no callback.
		Fragment fragment = getChildFragmentManager().findFragmentById(PAGE_IDS[page]);
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		if (fragment instanceof ChatsFragment) {
			if (shown) ((ChatsFragment) fragment).onChatsShown(); else ((ChatsFragment) fragment).onChatsHidden();
		} else if (fragment instanceof FriendsFragment) {
			if (shown) ((FriendsFragment) fragment).onShow(); else ((FriendsFragment) fragment).onHide();
		} else if (fragment instanceof SysMSGFragment) {
			if (shown) ((SysMSGFragment) fragment).onSysMsgShown(); else ((SysMSGFragment) fragment).onSysMsgHidden();
		}
	}
}
