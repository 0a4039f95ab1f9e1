/*
 * Supplies the parcel callbacks for VerViewPager.SavedState. A single state is rebuilt through its
 * (Parcel, ClassLoader) constructor, and arrays are created empty with the requested size. Each
 * public override passes its work to a named helper method.
 */
package com.obvetro.socialgram.widget;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class SavedStateCreator implements ParcelableCompatCreatorCallbacks<VerViewPager.SavedState> {
	@Override
	public VerViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
		return createSavedState(in, loader);
	}

	@Override
	public VerViewPager.SavedState[] newArray(int size) {
		return newSavedStateArray(size);
	}

	public VerViewPager.SavedState createSavedState(Parcel in, ClassLoader loader) {
		return new VerViewPager.SavedState(in, loader);
	}

	public VerViewPager.SavedState[] newSavedStateArray(int size) {
		return new VerViewPager.SavedState[size];
	}
}
