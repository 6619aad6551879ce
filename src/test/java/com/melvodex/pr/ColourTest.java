/*
 * Robolectric tests of the colour choices: the dialog opened by btn_pick and btn_set, the palette
 * grid behind btn_col[17], and the swatch buttons. They check color_set, mPaintColor, the swatch
 * bitmaps and painted pixels. pickCyan and assertShifted are shared by the tests.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing colours: the colour dialog, the palette grid and the swatches. */
public class ColourTest extends AppTest {
	/**
	 * Hue 180 with saturation 1 and brightness 1 converts to this colour.
	 */
	static final int CYAN = 0xFF00FFFF;

	/** In the colour dialog that is showing: hue 180 on the strip, then full saturation and brightness. */
	static void pickCyan() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Half the strip's height gives hue 180. The square's top-right corner then gives
		// saturation 1 and brightness 1.
		touch(dlg.findViewById(R.id.cl_viewHue), 0, 0.5f);
		touch(dlg.findViewById(R.id.cl_viewSatBri), 1, 0);
	}

	static void touch(View v, float fx, float fy) {
		// A zero height would make every touch read as fraction 0, so the dialog must be laid out
		// first.
		assertTrue(v.getHeight() > 0);
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fx * v.getWidth(), fy * v.getHeight()));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, fx * v.getWidth(), fy * v.getHeight()));
	}

	/** The history shift: colour first, then the old swatches moved one place right. */
	void assertShifted(int[] before, int colour) {
		// Seventeen swatches: the new colour goes to 0, old entries 0 to 15 move to 1 to 16, and
		// before[16] drops off.
		int[] expected = new int[17];
		expected[0] = colour;
		System.arraycopy(before, 0, expected, 1, 16);
		assertArrayEquals(expected, act.mView.color_set);
		assertEquals(colour, act.mView.mPaintColor);
		// Pixel (0, 0) is the swatch's corner, clear of any icon, so it shows the plain colour.
		assertEquals(colour, act.btn_bmp[0].getPixel(0, 0));
		assertEquals(before[0], act.btn_bmp[1].getPixel(0, 0));
	}

	@Test
	public void pickerOkShiftsTheSwatchesAndPaintsWithTheColour() {
		start();
		int[] before = act.mView.color_set.clone();
		click(act.btn_pick);
		pickCyan();
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel leaves the swatches unchanged.
		assertArrayEquals(before, act.mView.color_set);

		click(act.btn_pick);
		pickCyan();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The old-colour view shows color_set[0], so btn_pick opens the dialog on the first
		// swatch's colour.
		assertEquals(before[0], ((ColorDrawable) dlg.findViewById(R.id.cl_warnaLama).getBackground()).getColor());
		assertEquals(CYAN, ((ColorDrawable) dlg.findViewById(R.id.cl_warnaBaru).getBackground()).getColor());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertShifted(before, CYAN);
		tool(0);
		tapCentre();
		assertEquals(CYAN, paintPixel(act.mView.bm_width / 2f, act.mView.bm_height / 2f));
	}

	@Test
	public void paletteGridSetsTheColourAndBackReturns() {
		start();
		click(act.btn_col[17]);
		// App state 1 is the palette grid; back returns to state 0, the drawing screen.
		assertEquals(1, act.app_state);
		assertEquals(View.VISIBLE, act.colorLayout.getVisibility());
		assertEquals(util.colTB.length, act.mColorGrid.getAdapter().getCount());
		act.onBackPressed();
		assertEquals(0, act.app_state);

		int[] before = act.mView.color_set.clone();
		click(act.btn_col[17]);
		// A frame lays out the grid so that getChildAt(5) exists.
		frame();
		assertEquals(util.colTB[5], ((ColorDrawable) act.mColorGrid.getChildAt(5).getBackground()).getColor());
		clickItem(act.mColorGrid, 5);
		assertShifted(before, util.colTB[5]);
		assertEquals(0, act.app_state);
	}

	@Test
	public void gradientSecondColourComesFromTheDialog() {
		start();
		// Tool 1 is the gradient, for which btn_set opens the dialog for the second colour.
		tool(1);
		click(act.btn_set);
		pickCyan();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(CYAN, act.mView.mSecondColor);
		tapCentre();
		ColorBookView v = act.mView;
		assertEquals(CYAN, v.finger_shape.get(0).color2);
		// At 30% of the height, away from the central tap, the gradient is closer to cyan, so its
		// blue exceeds 0x40.
		assertTrue(Color.blue(paintPixel(v.bm_width / 2f, v.bm_height * 0.3f)) > 0x40);
	}

	@Test
	public void swatchTapSelectsItsColour() {
		start();
		click(act.btn_col[3]);
		int mid = act.btn_bmp[3].getWidth() / 2;
		assertEquals(act.mView.color_set[3], act.mView.mPaintColor);
		// The selected swatch's centre carries the fill icon, so it differs from its colour, and
		// swatch 0 has lost the icon.
		assertNotEquals(act.mView.color_set[3], act.btn_bmp[3].getPixel(mid, mid));
		assertEquals(act.mView.color_set[0], act.btn_bmp[0].getPixel(mid, mid));
	}
}
