package com.obvetro.socialgram.ui;

/**
 * Resets the camera view's background and applies the currently selected filter.
 */
class FilterApplyRunnable implements Runnable {

	private final CameraViewCreateCallback2 outerRef;

	FilterApplyRunnable(CameraViewCreateCallback2 outerRef) {
		this.outerRef = outerRef;
	}

	@Override
	public void run() {
		SurfaceFragment f = outerRef.fragment;
		f.cameraView.setBackgroundColor(0xFFFFFF);
		// The modulo keeps a non-negative filterIndex inside FILTER_COMMANDS.
		f.cameraView.setFilterWithConfig(SurfaceFragment.FILTER_COMMANDS[f.filterIndex % SurfaceFragment.FILTER_COMMANDS.length]);
	}
}
