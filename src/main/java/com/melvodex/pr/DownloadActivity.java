/*
 * Downloads and unpacks theme archives into the external theme folder. onCreate adds a four-column
 * grid and calls install for the catalog archive; when that finishes it hides the spinner and sets
 * a ThemeAdapter over the three lists. A tap calls install for the link at that grid position and
 * closes the activity afterwards. install does its network and disk work on a new thread and
 * returns to the UI thread through runOnUiThread. On any IOException it shows internet_msg and
 * closes.
 */
package com.melvodex.pr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the theme catalog from util.server_url into extColoring, lists its themes, and on a
 * tap installs the theme that the entry's link names, then closes.
 */
public class DownloadActivity extends Activity implements AdapterView.OnItemClickListener {
	static final String catalog_link = "settings.zip";

	/**
	 * onItemClick reads LinkID by grid position, so these lists must stay in the same order as the
	 * adapter's items.
	 */
	ArrayList<String> PictID = new ArrayList<String>();
	ArrayList<String> NameID = new ArrayList<String>();
	ArrayList<String> LinkID = new ArrayList<String>();
	ProgressBar pbLoading;
	GridView mGrid;
	String dir_name;
	Runnable close = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		pbLoading = findViewById(R.id.pbLoading);
		// Ends with a separator so entry names from the archive can be appended directly.
		dir_name = Environment.getExternalStorageDirectory() + File.separator + util.extFolder + File.separator;

		mGrid = new GridView(this);
		// Added at index 0 so that the grid is drawn beneath the layout's other children, such as
		// the progress bar.
		mGrid.setNumColumns(4);
		mGrid.setOnItemClickListener(this);
		((RelativeLayout) findViewById(R.id.downloadRL)).addView(mGrid, 0,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		install(catalog_link, new Runnable() {
			public void run() {
				pbLoading.setVisibility(View.INVISIBLE);
				mGrid.setAdapter(new ThemeAdapter(DownloadActivity.this, PictID, NameID, LinkID));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		pbLoading.setVisibility(View.VISIBLE);
		Toast.makeText(this, getString(R.string.download_msg), Toast.LENGTH_SHORT).show();
		// With close as the completion step, the activity finishes once this theme is unpacked.
		install(LinkID.get(position), close);
	}

	/**
	 * Fetches the zip archive at link, relative to util.server_url, and unpacks it into
	 * extColoring off the main thread; then runs done on it. When the server can't be reached it
	 * shows internet_msg and closes, with nothing unpacked.
	 */
	void install(final String link, final Runnable done) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The whole archive is read into memory before unpacking begins, so a
					// connection that fails mid-download writes no file.
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					InputStream is = new URL(new URL(util.server_url), link).openStream();
					copy(is, buf);
					is.close();
					message(R.string.unzip_msg);
					ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buf.toByteArray()));
					for (ZipEntry ze; (ze = zis.getNextEntry()) != null;) {
						// Directory entries are skipped; the mkdirs call below creates the folders
						// each file needs.
						if (ze.isDirectory()) continue;
						File f = new File(dir_name + ze.getName());
						f.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(f);
						copy(zis, fos);
						fos.close();
					}
					zis.close();
					runOnUiThread(done);
				} catch (IOException e) {
					e.printStackTrace();
					// Network and disk failures both come here, so an error while unpacking can
					// leave the files written before it in place.
					message(R.string.internet_msg);
					runOnUiThread(close);
				}
			}
		}).start();
	}

	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] b = new byte[8192];
		// For a ZipInputStream, read returns -1 at the end of the current entry, so each call
		// copies exactly one entry.
		for (int n; (n = is.read(b)) > 0;) os.write(b, 0, n);
	}

	/**
	 * Toasts are posted to the UI thread because install calls this from its worker thread.
	 */
	void message(final int id) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DownloadActivity.this, getString(id), Toast.LENGTH_LONG).show();
			}
		});
	}
}
