/*
 * Shows a list dialog of icons with titles. addItem appends to three parallel lists, so index i
 * holds one item's title, icon and action tag. createMenu builds an AlertDialog over an adapter
 * that reads these lists. A tap passes that position's action tag to clickHandler, and the
 * AlertDialog closes the list.
 */
package com.melvodex.pr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog that lists icons with titles. A tap closes it and hands the item's id to the listener.
 */
public class IconContextMenu {
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	Activity parent;
	/**
	 * Read only when an item is tapped, so it may be set before or after createMenu.
	 */
	IconContextMenuOnClickListener clickHandler;
	ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
	ArrayList<Integer> icons = new ArrayList<Integer>();
	ArrayList<Integer> actions = new ArrayList<Integer>();

	public IconContextMenu(Activity parent, int id) {
		this.parent = parent;
	}

	public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
		titles.add(title);
		icons.add(imageResourceId);
		actions.add(actionTag);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() { return titles.size(); }
			public Object getItem(int position) { return titles.get(position); }
			// The item id is the action tag, not the position.
			public long getItemId(int position) { return actions.get(position); }
			public View getView(int position, View convertView, ViewGroup group) {
				// A new TextView is built on every call and convertView is not reused.
				TextView tv = new TextView(parent);
				// 10 dp is used for the padding on all sides and for the gap between icon and
				// title.
				int pad = (int) util.convertDpToPixel(10);
				tv.setPadding(pad, pad, pad, pad);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextSize(20);
				tv.setCompoundDrawablePadding(pad);
				tv.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
				tv.setText(titles.get(position));
				return tv;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a tap only closes the dialog.
				if (clickHandler != null) clickHandler.onClick(actions.get(which));
			}
		});
		return builder.create();
	}
}
