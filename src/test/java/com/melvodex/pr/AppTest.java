package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: starting the app, drawing a frame, touching and choosing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity act;

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		idle();
		frame();
		return act;
	}

	/** Runs what is due on the main looper, a layout pass included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until cond holds, for up to ten seconds of background work. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !cond.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Draws the screen once, as a device does each frame. */
	void frame() {
		View v = act.getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The screen point, in the drawing view, of bitmap point bx,by. */
	float[] screen(float bx, float by) {
		ColorBookView v = act.mView;
		return new float[] {v.Xposdis + (bx - v.Xposbmp) * v.zoom, v.Yposdis + (by - v.Yposbmp) * v.zoom};
	}

	static MotionEvent event(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** A tap at bitmap point bx,by of the picture. */
	void tapPicture(float bx, float by) {
		float[] p = screen(bx, by);
		act.mView.onTouchEvent(event(MotionEvent.ACTION_DOWN, p[0], p[1]));
		act.mView.onTouchEvent(event(MotionEvent.ACTION_UP, p[0], p[1]));
		idle();
	}

	void tapCentre() {
		tapPicture(act.mView.bm_width / 2f, act.mView.bm_height / 2f);
	}

	int paintPixel(float bx, float by) {
		return act.mView.mPaintBmp.getPixel((int) bx, (int) by);
	}

	void click(View v) {
		v.performClick();
		idle();
	}

	/** Picks item i of the menu dialog that is showing. */
	static void choose(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		idle();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Menu, then Select image: the catalog. */
	void catalog() {
		click(act.btn_menu);
		choose(0);
		assertEquals(4, act.app_state);
	}

	/** The tool menu (btn_finger): 0 Fill, 1 Gradient, 2 Pen, 3 Shine. */
	void tool(int i) {
		click(act.btn_finger);
		choose(i);
	}

	void clickItem(AdapterView<?> grid, int position) {
		idle();
		grid.performItemClick(grid.getChildAt(position), position, 0);
		idle();
	}

	static File ext(String name) {
		return new File(Environment.getExternalStorageDirectory(), util.extFolder + "/" + name);
	}

	static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
	}

	/** Every view of class c under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> c) {
		List<T> found = new ArrayList<T>();
		if (c.isInstance(root)) found.add(c.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), c));
			}
		}
		return found;
	}
}
