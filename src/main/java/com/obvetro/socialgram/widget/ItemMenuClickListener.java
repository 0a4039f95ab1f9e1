/*
 * Opens a menu when the item is tapped. A non-draggable item gets album and camera only, handled
 * by ItemMenuAlbumListener. A draggable item also gets view and delete, handled by
 * ItemMenuListener. Entries are string resource ids, listed in the order they are added.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.R;

import java.util.ArrayList;
import java.util.List;

class  ItemMenuClickListener implements android.view.View.OnClickListener
{
	final DraggableItemView view;

	ItemMenuClickListener(DraggableItemView draggableitemview)
	{
		view = draggableitemview;
	}

	@Override
	public void onClick(View view1)
	{
		if (!view.isDraggable())
		{
			MiddleMenuDialog menuDialog = null;
			List list = new ArrayList();
			list.add(Integer.valueOf(R.string.middlemenu_album));
			list.add(Integer.valueOf(R.string.middlemenu_tak_rec));
			// The dialog uses the mask view's context; the menu callbacks use the same context to
			// start activities.
			menuDialog = new MiddleMenuDialog(list, view.maskView.getContext());
			menuDialog.setCallback(new  ItemMenuAlbumListener(this));
			menuDialog.show();		
			} else
		{
			MiddleMenuDialog menuDialog = null;
			List list1 = new ArrayList();
			list1.add(Integer.valueOf(R.string.middlemenu_view));
			list1.add(Integer.valueOf(R.string.middlemenu_album));
			list1.add(Integer.valueOf(R.string.middlemenu_tak_rec));
			list1.add(Integer.valueOf(R.string.middlemenu_delete));
			menuDialog = new MiddleMenuDialog(list1, view.maskView.getContext());
			menuDialog.setCallback(new ItemMenuListener(this));
			menuDialog.show();
		}
	}
}
