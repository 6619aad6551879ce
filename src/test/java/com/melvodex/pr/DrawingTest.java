/*
 * Robolectric tests of start-up, of the rate screen on the fifteenth start, and of the drawing
 * tools: fill, gradient, shine, pen, undo and zoom. Each test calls start() and then drives
 * MainActivity with clicks, menu choices and MotionEvents. Positions are given in bitmap
 * coordinates and turned into screen points through screen(). Results are read from
 * ColorBookView's fields and from pixels of its paint bitmap.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The start, the rate screen and the colouring tools on the drawing screen. */
public class DrawingTest extends AppTest {

	/**
	 * Compares pixel by pixel with the decoded resource, because the button holds its own bitmap
	 * object.
	 */
	boolean icon(ImageButton b, int id) {
		Bitmap shown = ((BitmapDrawable) b.getDrawable()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(act.getResources(), id));
	}

	@Test
	public void startShowsAPictureAndTheToolbars() {
		start();
		// The first start stores a start count of 1 and writes own.png into the theme folder.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(act).getInt(util.key_start_cnt, 0));
		assertTrue(ext("own.png").isFile());
		ColorBookView v = act.mView;
		assertTrue(v.shape.size() >= 2);
		// The last shape is the outline, which SVGParser gives color 0 because its fill is black.
		assertEquals(0, v.shape.get(v.shape.size() - 1).color);
		// The outline crosses the middle row of the line art.
		int outline = 0;
		// OR-ing every pixel of the middle row gives a nonzero value if any pixel there has
		// colour.
		for (int x = 0; x < v.bm_width; x++) outline |= v.mLineBmp.getPixel(x, v.bm_height / 2);
		assertNotEquals(0, outline);
		assertEquals(View.VISIBLE, act.topToolbar.getVisibility());
		assertEquals(View.VISIBLE, act.colorToolbar.getVisibility());
		for (int i = 0; i < 17; i++) {
			assertEquals(v.color_set[i], act.btn_bmp[i].getPixel(0, 0));
		}
		// The first swatch carries the fill icon, and it is the paint colour.
		int mid = act.btn_bmp[0].getWidth() / 2;
		assertNotEquals(v.color_set[0], act.btn_bmp[0].getPixel(mid, mid));
		assertEquals(v.color_set[1], act.btn_bmp[1].getPixel(mid, mid));
		assertEquals(v.color_set[0], v.mPaintColor);
	}

	@Test
	public void fifteenthStartOpensTheRateScreen() {
		// A stored count of 14 makes this start the fifteenth.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt(util.key_start_cnt, 14).commit();
		start();
		Intent rate = shadowOf(act).getNextStartedActivity();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());

		RateActivity later = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		// Later finishes without setting key_never, while Rate sets it and opens the market page.
		later.btn_later.performClick();
		assertTrue(later.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).getBoolean(util.key_never, false));

		RateActivity rateIt = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		rateIt.btn_rate.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean(util.key_never, false));
		assertEquals("market://details?id=com.melvodex.pr",
				shadowOf(act).getNextStartedActivity().getData().toString());

		// Preferences are cleared so that Never's own setting of key_never is what the assertion
		// sees.
		PreferenceManager.getDefaultSharedPreferences(act).edit().clear().commit();
		RateActivity never = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		never.btn_never.performClick();
		assertTrue(never.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean(util.key_never, false));
	}

	@Test
	public void tapFillsTheRegionOnce() {
		start();
		tool(0);
		tapCentre();
		ColorBookView v = act.mView;
		// One fill element is added; a second tap on the same region adds none.
		assertEquals(1, v.finger_shape.size());
		assertEquals(v.mPaintColor, paintPixel(v.bm_width / 2f, v.bm_height / 2f));
		// Outside the region nothing is painted.
		assertEquals(0, paintPixel(1, 1));
		tapCentre();
		assertEquals(1, v.finger_shape.size());
	}

	@Test
	public void toolMenuSetsEachToolAndItsIcon() {
		start();
		ColorBookView v = act.mView;
		tool(0);
		assertTrue(icon(act.btn_finger, R.drawable.mns_fill));
		assertEquals(0, v.fill_type);
		// The fill tool leaves finger_fg false and hides btn_set, since it has no settings dialog.
		assertFalse(v.finger_fg);
		assertEquals(View.INVISIBLE, act.btn_set.getVisibility());

		tool(1);
		assertTrue(icon(act.btn_finger, R.drawable.mns_grad));
		tapCentre();
		float cx = v.bm_width / 2f, cy = v.bm_height / 2f;
		// Green at the tap; away from the tap the gradient turns toward the second colour, white.
		assertTrue(Color.red(paintPixel(cx, cy)) < 8);
		assertTrue(Color.red(paintPixel(cx, cy - v.bm_height * 0.2f)) > 0x40);

		tool(3);
		assertTrue(icon(act.btn_finger, R.drawable.mns_shine));
		// The shine tool hides the colour toolbar.
		assertEquals(View.INVISIBLE, act.colorToolbar.getVisibility());
		tapCentre();
		DrawElement shine = v.finger_shape.get(v.finger_shape.size() - 1);
		// blesk_fg 1 marks the region as shining, and its blesk_alpha changes between two frames.
		assertEquals(1, shine.blesk_fg);
		frame();
		int alpha = shine.blesk_alpha;
		frame();
		assertNotEquals(alpha, shine.blesk_alpha);
		tapCentre();
		// A second tap on a shining region turns the shine off and removes its element from
		// finger_shape.
		assertEquals(0, shine.blesk_fg);
		assertFalse(v.finger_shape.contains(shine));

		tool(2);
		assertTrue(icon(act.btn_finger, R.drawable.mns_pen));
		// The pen tool sets finger_fg.
		assertTrue(v.finger_fg);
	}

	@Test
	public void penStrokeStaysInsideItsRegion() {
		start();
		ColorBookView v = act.mView;
		// finger_shape is cleared so the stroke drawn below is element 0.
		v.finger_shape.clear();
		// Width and opacity come from the dialog that btn_set opens with the pen.
		click(act.btn_set);
		List<SeekBar> bars = views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), SeekBar.class);
		SeekBar width = bars.get(0), opacity = bars.get(1);
		// The pen dialog turns width progress 9 into 10 and opacity progress 30 into 50.
		shadowOf(width).getOnSeekBarChangeListener().onProgressChanged(width, 9, true);
		shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 30, true);
		assertEquals(10f, v.stroke_width, 0);
		assertEquals(50, v.stroke_opacity);
		answer(AlertDialog.BUTTON_POSITIVE);

		float cy = v.bm_height / 2f;
		// The stroke runs from the centre left to x = 0 in ten moves and crosses the outline on
		// the way.
		float[] from = screen(v.bm_width / 2f, cy), to = screen(0, cy);
		v.onTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
		for (int i = 1; i <= 10; i++) {
			v.onTouchEvent(event(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1]));
		}
		v.onTouchEvent(event(MotionEvent.ACTION_UP, to[0], to[1]));
		assertEquals(1, v.finger_shape.size());
		DrawElement stroke = v.finger_shape.get(0);
		// The stored width is divided by zoom, so the stroke is 10 pixels wide on screen at any
		// zoom.
		assertEquals(10f / v.zoom, stroke.paint.getStrokeWidth(), 0.01);
		// Half opacity: the paint colour at alpha 127.
		assertEquals(v.mPaintColor & 0x7fffffff, stroke.stroke_color);
		int px = paintPixel(v.bm_width / 2f - 10, cy);
		// The tolerance of 2 allows for rounding when the stroke is blended.
		assertEquals(127, Color.alpha(px), 2);
		assertEquals(255, Color.green(px), 2);
		// The part of the stroke across the outline is clipped away.
		assertEquals(0, paintPixel(2, cy));

		// A touch outside every region starts no stroke and flashes the outline.
		float[] corner = screen(1, 1);
		v.onTouchEvent(event(MotionEvent.ACTION_DOWN, corner[0], corner[1]));
		// A touch outside every region leaves finger_el null and sets contour_time to 10.
		assertNull(v.finger_el);
		assertEquals(10, v.contour_time);
	}

	@Test
	public void undoRemovesTheLastFillThenHides() {
		start();
		tool(0);
		tapCentre();
		// btn_cancel is visible while there is a fill to undo and hidden once finger_shape is
		// empty.
		assertEquals(View.VISIBLE, act.btn_cancel.getVisibility());
		click(act.btn_cancel);
		assertEquals(0, act.mView.finger_shape.size());
		assertEquals(0, paintPixel(act.mView.bm_width / 2f, act.mView.bm_height / 2f));
		assertEquals(View.INVISIBLE, act.btn_cancel.getVisibility());
	}

	@Test
	public void zoomButtonPinchAndDrag() {
		start();
		ColorBookView v = act.mView;
		Bitmap fit = ((BitmapDrawable) act.btn_zoom.getDrawable()).getBitmap();
		// Each click doubles the zoom relative to min_zoom, and the fourth click returns to
		// min_zoom with the fit icon.
		for (int times : new int[] {2, 4, 8}) {
			click(act.btn_zoom);
			assertEquals(times, v.zoom / v.min_zoom, 0.001);
		}
		assertFalse(fit.sameAs(((BitmapDrawable) act.btn_zoom.getDrawable()).getBitmap()));
		click(act.btn_zoom);
		assertEquals(v.min_zoom, v.zoom, 0);
		assertTrue(fit.sameAs(((BitmapDrawable) act.btn_zoom.getDrawable()).getBitmap()));

		// A drag on the zoomed picture moves it, with the fill tool so that it draws nothing.
		tool(0);
		click(act.btn_zoom);
		frame();
		// Moving the finger left by 100 screen pixels leaves Xposbmp positive, and the fill tool
		// adds no element.
		v.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
		v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 200));
		v.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200));
		v.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 200));
		assertTrue(v.Xposbmp > 0);
		assertEquals(0, v.finger_shape.size());

		// Two fingers spreading apart zoom in.
		float before = v.zoom;
		// The first finger goes down, then the second with pointer index 1 in the action bits.
		// Each move then widens the gap between the fingers, by 20 per step from 200 up to 300.
		pinch(MotionEvent.ACTION_DOWN, 1, 60, 260);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 60, 260);
		for (int d = 10; d <= 50; d += 10) pinch(MotionEvent.ACTION_MOVE, 2, 60 - d, 260 + d);
		assertTrue(v.zoom > before);
		assertTrue(v.zoom_used);
	}

	void pinch(int action, int count, float x0, float x1) {
		// Pointers get ids 0 to count - 1, all at y 200, with x taken from x0 and then x1.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		float[] xs = {x0, x1};
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		long t = android.os.SystemClock.uptimeMillis();
		// The arguments after the coordinates are meta state, button state, x and y precision 1,
		// device id, edge flags, source and flags.
		act.mView.onTouchEvent(MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
