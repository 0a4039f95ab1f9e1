/*
 * Handles the two-entry menu shown for a non-draggable item. Entries are identified by their
 * string resource id: album calls pickImage, camera calls useCamara, and any other id is ignored.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.R;

class  ItemMenuAlbumListener implements com.obvetro.socialgram.widget.MiddleMenuDialog.MenuItemCallback
{
	final ItemMenuClickListener owner;

	ItemMenuAlbumListener(ItemMenuClickListener itemmenuclicklistener)
	{
		owner = itemmenuclicklistener;
	}

	@Override
	public void onItemSelected(int i)
	{
		switch (i)
		{
		case R.string.middlemenu_album:
			owner.view.pickImage();
			break;
		case R.string.middlemenu_tak_rec:
			owner.view.useCamara();
			break;
		default:
			break;
		}
	}
}
