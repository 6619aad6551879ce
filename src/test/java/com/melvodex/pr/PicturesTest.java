/*
 * Checks the catalog, the picture grids and the saved-pictures grid against files written through
 * ext and copied from bundled assets. The app_state values seen here are 0 drawing, 2 picture
 * grid, 3 saved pictures and 4 catalog. Back steps from a theme grid to the catalog, and from the
 * catalog to drawing.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;

/** The catalog, the picture grids and the saved pictures. */
public class PicturesTest extends AppTest {

	/**
	 * Reads a bundled asset in one call sized by available(), to copy previews and shapes into
	 * test files.
	 */
	byte[] asset(String name) throws Exception {
		InputStream is = act.getAssets().open(name);
		byte[] data = new byte[is.available()];
		is.read(data);
		is.close();
		return data;
	}

	/** An installed theme "sea" (flagged new) with one picture, and a catalog entry whose folder is gone. */
	void installSea() throws Exception {
		// Each catalog line is split by :: and ends with ##: preview file, new flag, four display
		// names, archive name.
		write(ext("settings/settings.txt"),
				"sea.png::1::Sea::Meer::Mer::More::sea.zip##\ngone.png::0::Gone::G::G::G::gone.zip##\n".getBytes());
		write(ext("settings/sea.png"), asset("preview/im01.png"));
		write(ext("settings/gone.png"), asset("preview/im01.png"));
		// Theme pictures pair preview/NAME.png with shapes/NAME.svg; gone gets no folder at all.
		write(ext("sea/preview/p1.png"), asset("preview/im03.png"));
		write(ext("sea/shapes/p1.svg"), asset("shapes/im03.svg"));
	}

	@Test
	public void catalogListsOwnPicturesAndInstalledThemes() throws Exception {
		start();
		installSea();
		catalog();
		// Own pictures come first, then sea; gone is left out because its folder is absent.
		assertEquals(2, act.mCatalogGrid.getAdapter().getCount());
		assertTrue(act.PictID.get(0).endsWith("extColoring/own.png"));
		assertEquals(act.getString(R.string.app_name), act.NameID.get(0));
		frame();
		// The own entry has no image under tag 102, while sea has images under both 102 and 100.
		assertNull(((ImageView) act.mCatalogGrid.getChildAt(0).findViewWithTag(102)).getDrawable());
		assertNotNull(((ImageView) act.mCatalogGrid.getChildAt(1).findViewWithTag(102)).getDrawable());
		assertNotNull(((ImageView) act.mCatalogGrid.getChildAt(1).findViewWithTag(100)).getDrawable());

		clickItem(act.mCatalogGrid, 0);
		assertEquals(2, act.app_state);
		// Position 4 loads im05, so bundled names count from one with two digits.
		assertEquals(79, act.mPictGrid.getAdapter().getCount());
		clickItem(act.mPictGrid, 4);
		assertEquals(0, act.app_state);
		assertEquals("im05", act.mView.image_name);

		catalog();
		clickItem(act.mCatalogGrid, 1);
		assertEquals(1, act.mPictGrid.getAdapter().getCount());
		act.onBackPressed();
		assertEquals(4, act.app_state);
		clickItem(act.mCatalogGrid, 1);
		clickItem(act.mPictGrid, 0);
		// A theme picture is named by its preview's full path, and its svg gives two shape
		// elements.
		assertEquals(ext("sea/preview/p1.png").getPath(), act.mView.image_name);
		assertEquals(2, act.mView.shape.size());
		catalog();
		act.onBackPressed();
		assertEquals(0, act.app_state);
	}

	@Test
	public void longTapDeletesATheme() throws Exception {
		start();
		installSea();
		catalog();
		frame();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// A long tap on the own entry opens no new dialog, so the latest dialog is still the one
		// captured above.
		act.onItemLongClick(act.mCatalogGrid, act.mCatalogGrid.getChildAt(0), 0, 0);
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());

		act.onItemLongClick(act.mCatalogGrid, act.mCatalogGrid.getChildAt(1), 1, 0);
		// Confirming deletes the sea folder, and the catalog drops to the own entry.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ext("sea").exists());
		assertEquals(1, act.mCatalogGrid.getAdapter().getCount());
	}

	@Test
	public void savedPicturesOpenSendAndDelete() throws Exception {
		start();
		// The .cl and .pcl files share img_A's base name; they are not listed but are deleted with
		// it.
		File a = ext("Colored/img_A.png"), b = ext("Colored/img_B.png");
		write(a, asset("preview/im01.png"));
		write(b, asset("preview/im02.png"));
		write(ext("Colored/img_A.cl"), new byte[4]);
		write(ext("Colored/img_A.pcl"), new byte[4]);
		click(act.btn_menu);
		choose(1);
		assertEquals(3, act.app_state);
		assertEquals(2, act.mSavePictGrid.getAdapter().getCount());
		int pos = act.PictID.indexOf(a.getPath());

		clickItem(act.mSavePictGrid, pos);
		// Item menu indexes: 0 shows, 1 sends, 2 deletes.
		choose(0);
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(a.getPath(), show.getStringExtra(util.show_file));
		// Replays the intent into a real ShowActivity, which shows the file and finishes on a tap.
		ShowActivity viewer = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
		ImageView img = viewer.findViewById(R.id.imgShow);
		assertNotNull(img.getDrawable());
		img.performClick();
		assertTrue(viewer.isFinishing());

		clickItem(act.mSavePictGrid, pos);
		choose(1);
		Intent send = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

		clickItem(act.mSavePictGrid, pos);
		choose(2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertFalse(ext("Colored/img_A.cl").exists());
		assertFalse(ext("Colored/img_A.pcl").exists());
		assertTrue(b.exists());
		assertEquals(1, act.mSavePictGrid.getAdapter().getCount());
	}
}
