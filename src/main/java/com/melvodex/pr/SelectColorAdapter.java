/*
 * Feeds the palette grid: getCount follows util.colTB's length, and each cell is a plain View 40
 * dp tall, coloured util.colTB[position]. getItem and getItemId carry nothing, so a click handler
 * must work from the position.
 */
package com.melvodex.pr;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** The palette grid: one cell per util.colTB entry, in that colour. */
public class SelectColorAdapter extends BaseAdapter {
	private MainActivity act;

	public SelectColorAdapter(MainActivity act) {
		this.act = act;
	}

	@Override
	public int getCount() {
		return util.colTB.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		// A recycled cell keeps its layout params, so only its colour needs setting below.
		if (cell == null) {
			cell = new View(act);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) util.convertDpToPixel(40)));
		}
		cell.setBackgroundColor(util.colTB[position]);
		return cell;
	}
}
