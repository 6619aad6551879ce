/*
 * Drives the drawing screen's menu and back key under Robolectric and checks what each action
 * leaves behind: a PNG in the saved folder, the player and its stored setting, a store intent, or
 * a finishing activity. fill() makes one change so that exit takes its ask-to-save branch.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The main menu and the back key on the drawing screen. */
public class MenuTest extends AppTest {

	/**
	 * Item indexes as used here: 2 saves, 3 toggles music, 4 rates, 5 exits.
	 */
	void menu(int item) {
		click(act.btn_menu);
		choose(item);
	}

	/**
	 * listFiles gives null, not an empty array, when the folder is absent, which the last test
	 * expects.
	 */
	File[] saved() {
		return ext(util.savedFolder).listFiles();
	}

	void fill() {
		tool(0);
		tapCentre();
	}

	@Test
	public void saveImageWritesTheColouredPicture() throws Exception {
		start();
		fill();
		menu(2);
		assertEquals(1, saved().length);
		// The name is img_, then sixteen upper-case hex digits, then .png.
		assertTrue(saved()[0].getName().matches("img_[0-9A-F]{16}\\.png"));
		Bitmap bmp = BitmapFactory.decodeFile(saved()[0].getPath());
		// The tapped centre holds the paint colour, while the untouched corner is white in the
		// file.
		assertEquals(act.mView.mPaintColor, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
		assertEquals(Color.WHITE, bmp.getPixel(0, 0));

		// A save that can't write says so and leaves the view drawing as before.
		saved()[0].delete();
		// An empty file in place of the folder makes the next save fail.
		ext(util.savedFolder).delete();
		write(ext(util.savedFolder), new byte[0]);
		menu(2);
		assertEquals(act.getString(R.string.error_save_str), ShadowToast.getTextOfLatestToast());
		assertTrue(act.mView.redraw_fg);
		// The view's own bitmap keeps a transparent corner, so the white appears only in the
		// written file.
		assertEquals(Color.TRANSPARENT, act.mView.mPaintBmp.getPixel(0, 0));
	}

	@Test
	public void musicTogglesThePlayerAndTheSetting() {
		// Without a registered entry of 1000 ms with no preparation delay, the shadow player could
		// not prepare the raw resource and would never play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.melvodex.pr/" + R.raw.fon),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		assertTrue(act.mMediaPlayer.isPlaying());
		menu(3);
		assertFalse(act.mMediaPlayer.isPlaying());
		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails the check.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).getBoolean(util.play_mus_key, true));
		menu(3);
		assertTrue(act.mMediaPlayer.isPlaying());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean(util.play_mus_key, false));
	}

	@Test
	public void rateAppOpensTheStoreLink() {
		start();
		menu(4);
		assertEquals("market://details?id=com.melvodex.pr",
				shadowOf(act).getNextStartedActivity().getData().toString());
	}

	@Test
	public void exitClosesAndAsksToSaveFirstWhenThereIsSomethingToUndo() {
		start();
		menu(5);
		assertTrue(act.isFinishing());

		start();
		fill();
		menu(5);
		assertFalse(act.isFinishing());
		assertEquals(act.getString(R.string.save_image_ask),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
		assertEquals(1, saved().length);
	}

	@Test
	public void backTwiceDoesTheSame() {
		start();
		act.onBackPressed();
		assertEquals(act.getString(R.string.exit_ask), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());

		start();
		fill();
		act.onBackPressed();
		act.onBackPressed();
		// Declining finishes without saving, so the saved folder is never created.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		assertNull(saved());
	}
}
