/*
 * Builds an AlertDialog for picking a colour in HSV form. The constructor splits the starting
 * colour into the hsv array, paints the hue strip once and sets touch listeners on the strip and
 * the square. Each touch writes hsv and calls updateColor, which repaints the square, the
 * new-colour swatch and both cursors. A layout listener places the cursors again once the views
 * have sizes. OK hands getColor() to the listener and Cancel calls onCancel; nothing appears until
 * show() is called.
 */
package com.melvodex.pr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Colour picker on layout colordiag: a saturation/brightness square and a hue strip, both worked
 * out from the current hue, with the old colour beside the new one.
 */
public class ColorDialog {
	/**
	 * Side of the saturation/brightness bitmap in pixels, so each updateColor computes 64 * 64 =
	 * 4096 colours.
	 */
	static final int SQUARE = 64;

	final AlertDialog dialog;
	final OnColorListener listener;
	final ImageView viewSatBri, viewHue, viewCursor, viewTarget;
	final View viewNewColor;
	/**
	 * Hue in [0, 360), saturation and brightness in [0, 1]. Both touch listeners, updateColor,
	 * moveCursors and getColor share this array.
	 */
	final float[] hsv = new float[3];

	public ColorDialog(Context context, int color, OnColorListener onColorListener) {
		listener = onColorListener;
		Color.colorToHSV(color, hsv);

		View view = LayoutInflater.from(context).inflate(R.layout.colordiag, null);
		viewSatBri = view.findViewById(R.id.cl_viewSatBri);
		viewHue = view.findViewById(R.id.cl_viewHue);
		viewCursor = view.findViewById(R.id.cl_cursor);
		viewTarget = view.findViewById(R.id.cl_target);
		viewNewColor = view.findViewById(R.id.cl_warnaBaru);
		view.findViewById(R.id.cl_warnaLama).setBackgroundColor(color);

		// The strip runs from hue 360 at the top down to 0 at the bottom.
		int[] hue = new int[360];
		for (int i = 0; i < hue.length; i++) {
			// Row i holds hue 359 - i, so row 0 is hue 359 and row 359 is hue 0; the bitmap is 1
			// pixel wide and 360 tall.
			hue[i] = Color.HSVToColor(new float[] {359 - i, 1, 1});
		}
		viewHue.setImageBitmap(Bitmap.createBitmap(hue, 1, hue.length, Bitmap.Config.ARGB_8888));
		updateColor();

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch halfway down gives fraction 0.5 and hue 360 - 180 = 180; a touch at the
				// top gives 360.
				hsv[0] = 360 - 360 * fraction(event.getY(), v.getHeight());
				// Hue 360 is the same colour as 0, and keeping the value below 360 keeps the
				// cursor arithmetic in moveCursors inside the strip.
				if (hsv[0] >= 360) hsv[0] = 0;
				updateColor();
				return true;
			}
		});
		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hsv[1] = fraction(event.getX(), v.getWidth());
				// Y is flipped so the top edge is full brightness; x runs from grey at the left to
				// full saturation at the right.
				hsv[2] = 1 - fraction(event.getY(), v.getHeight());
				updateColor();
				return true;
			}
		});
		// While the constructor runs the views have no size yet, so the cursors that updateColor
		// places land wrong; this listener runs moveCursors again after each layout pass.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				moveCursors();
			}
		});

		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(ColorDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(ColorDialog.this);
					}
				})
				.create();
	}

	/**
	 * Clamps pos into [0, size] and divides by size, so pos 150 with size 100 gives 1.
	 * Math.max(size, 1) keeps an unmeasured view of size 0 from dividing by zero and yields 0.
	 */
	static float fraction(float pos, int size) {
		return Math.max(0, Math.min(pos, size)) / Math.max(size, 1);
	}

	int getColor() {
		return Color.HSVToColor(hsv);
	}

	/** Redraws the square for the current hue, shows the new colour and moves both cursors. */
	void updateColor() {
		int[] px = new int[SQUARE * SQUARE];
		for (int y = 0; y < SQUARE; y++) {
			for (int x = 0; x < SQUARE; x++) {
				// Dividing by SQUARE - 1 lets both ends be reached: x = 0 gives saturation 0 and x
				// = 63 gives 1, and likewise row 0 gives brightness 1 and row 63 gives 0.
				px[y * SQUARE + x] = Color.HSVToColor(new float[] {hsv[0], x / (SQUARE - 1f), 1 - y / (SQUARE - 1f)});
			}
		}
		viewSatBri.setImageBitmap(Bitmap.createBitmap(px, SQUARE, SQUARE, Bitmap.Config.ARGB_8888));
		viewNewColor.setBackgroundColor(getColor());
		moveCursors();
	}

	void moveCursors() {
		// The hue cursor is centred across the strip and sits at (1 - hue/360) of its height, so
		// hue 180 lands in the middle.
		viewCursor.setX(viewHue.getLeft() + (viewHue.getWidth() - viewCursor.getWidth()) / 2f);
		viewCursor.setY(viewHue.getTop() + (1 - hsv[0] / 360) * viewHue.getHeight() - viewCursor.getHeight() / 2f);
		// The target is centred on saturation * width across and (1 - brightness) * height down,
		// matching how the square's touch listener reads a position.
		viewTarget.setX(viewSatBri.getLeft() + hsv[1] * viewSatBri.getWidth() - viewTarget.getWidth() / 2f);
		viewTarget.setY(viewSatBri.getTop() + (1 - hsv[2]) * viewSatBri.getHeight() - viewTarget.getHeight() / 2f);
	}

	public void show() {
		dialog.show();
	}
}
