/*
 * Robolectric tests of theme download against a ThemeServer that serves stubs/themes from a free
 * port. serve points the static util.server_url at that server, and restore stops the server and
 * puts the url back after each test so no test sees another's address. download goes from
 * MainActivity's catalog through btn_down and builds DownloadActivity from the intent that started
 * it.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Theme download from the theme server stand-in, started on a free port. */
public class DownloadTest extends AppTest {
	final String url = util.server_url;
	ThemeServer server;

	@After
	public void restore() {
		if (server != null) server.stop();
		util.server_url = url;
	}

	void serve() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		server = new ThemeServer(0, new File("stubs/themes"));
		server.start();
		util.server_url = "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** From the catalog, btn_down. */
	DownloadActivity download() {
		start();
		catalog();
		click(act.btn_down);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the activity from it.
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheThemesAndInstallsTheOneTapped() throws Exception {
		serve();
		final DownloadActivity down = download();
		// The catalog is fetched on a background thread; waitFor keeps running the main looper
		// until the adapter is set.
		waitFor(() -> down.mGrid.getAdapter() != null);
		assertEquals(View.INVISIBLE, down.pbLoading.getVisibility());
		// NameID keeps the name as listed, with its "##" prefix, while the cell's title (tag 101)
		// shows "Sea". Tag 102 is the preview image, which Sea has and Zoo lacks.
		assertEquals(Arrays.asList("##Sea", "Zoo"), down.NameID);
		idle();
		View sea = down.mGrid.getChildAt(0), zoo = down.mGrid.getChildAt(1);
		assertEquals("Sea", ((TextView) sea.findViewWithTag(101)).getText().toString());
		assertNotNull(((ImageView) sea.findViewWithTag(102)).getDrawable());
		assertNull(((ImageView) zoo.findViewWithTag(102)).getDrawable());

		down.mGrid.performItemClick(zoo, 1, 0);
		waitFor(down::isFinishing);
		assertTrue(down.isFinishing());
		// Only the tapped theme is unpacked, and the other stays absent.
		assertTrue(ext("zoo/shapes/cage1.svg").isFile());
		assertFalse(ext("sea").exists());

		// Back in MainActivity the catalog is rebuilt with the theme, and its pictures open.
		controller.pause().resume();
		idle();
		assertEquals(Arrays.asList(act.getString(R.string.app_name), "Zoo"), act.NameID);
		clickItem(act.mCatalogGrid, 1);
		assertEquals(2, act.mPictGrid.getAdapter().getCount());
		clickItem(act.mPictGrid, 0);
		assertTrue(act.mView.image_name.contains("/zoo/preview/cage"));
		assertEquals(2, act.mView.shape.size());
	}

	@Test
	public void unreachableServerShowsTheMessageAndCloses() throws Exception {
		serve();
		// With the server stopped its port is closed, so the connection throws and
		// DownloadActivity takes its error path.
		server.stop();
		server = null;
		final DownloadActivity down = download();
		waitFor(down::isFinishing);
		assertTrue(down.isFinishing());
		assertEquals(act.getString(R.string.internet_msg), ShadowToast.getTextOfLatestToast());
		// Neither the catalog archive nor any of its files were unpacked.
		assertFalse(ext("settings").exists());
	}

	@Test
	public void withoutANetworkDownloadSaysSoAndStaysOnTheCatalog() {
		start();
		catalog();
		// With no active network MainActivity refuses before starting any activity.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(act.btn_down);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(act.getString(R.string.internet_msg), ShadowToast.getTextOfLatestToast());
	}
}
