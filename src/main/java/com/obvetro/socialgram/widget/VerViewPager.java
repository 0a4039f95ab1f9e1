package com.obvetro.socialgram.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;

/**
 * The vertical pager's page record and saved state, used by PositionComparator and
 * SavedStateCreator. No screen uses a vertical pager, so the pager itself is not here.
 */
public class VerViewPager {

	static class ItemInfo {
		int position;
	}

	/** The current page and the adapter's own state, as a ViewPager saves them. */
	public static class SavedState extends AbsSavedState {
		int position;
		Parcelable adapterState;
		ClassLoader loader;

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			position = in.readInt();
			adapterState = in.readParcelable(loader);
			this.loader = loader;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
			out.writeParcelable(adapterState, flags);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());
	}
}
