package com.melvodex.pr;

/** What ColorDialog hands its choice to. */
public interface OnColorListener {
	void onOk(ColorDialog dialog, int color);

	void onCancel(ColorDialog dialog);
}
