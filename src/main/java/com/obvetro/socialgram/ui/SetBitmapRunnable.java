/*
 * Runs after an album image has loaded. It reaches the activity through its callback's owner and
 * wraps the bitmap in a drawable using that activity's resources.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obvetro.socialgram.utils.VersionCompat;

/**
 * Sets a loaded bitmap as the background of the directory list row that still carries the given tag.
 */
class SetBitmapRunnable
  implements Runnable
{
  final AlbumImageCallback holder;
  private final Bitmap bitmap;
  private final String tag;
  
  SetBitmapRunnable(AlbumImageCallback paramAlbumImageCallback, Bitmap paramBitmap, String paramString)
  {
    this.holder = paramAlbumImageCallback;
    this.bitmap = paramBitmap;
    this.tag = paramString;
  }
  
  @Override
  public void run()
  {
    if (this.bitmap != null)
    {
      BitmapDrawable localBitmapDrawable = new BitmapDrawable(this.holder.owner.activity.getResources(), this.bitmap);
      // Looking the row up by tag skips any row that no longer carries this tag. If the lookup
      // returns null, no background is set.
      View localView = this.holder.owner.activity.directoryListView.findViewWithTag(this.tag);
      if (localView != null) {
        VersionCompat.setViewBackground(localView, localBitmapDrawable);
      }
    }
  }
}
