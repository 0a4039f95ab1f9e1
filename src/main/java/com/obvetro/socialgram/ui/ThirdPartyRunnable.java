package com.obvetro.socialgram.ui;

/**
 * Runnable posted from ShareThread: shows the share dialog for the anchor view,
 * then resets the activity's sharing flag.
 */
class ThirdPartyRunnable implements Runnable {

	final ThirdPartyActivity.ShareThread shareThread;

	ThirdPartyRunnable(ThirdPartyActivity.ShareThread shareThread) {
		this.shareThread = shareThread;
	}

	@Override
	public void run() {
		shareThread.activity.showShareDialog(shareThread.anchorView);
		// sharing stays true until the share dialog has been shown.
		shareThread.activity.sharing = false;
	}
}
