package com.melvodex.pr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows a picture in a view, scaled down to about util.sampleW x util.sampleH. Type 0 names a
 * built-in picture, whose preview is assets/preview/name.png; type 1 is an image file's path.
 */
public class ImageDownloader {
	Context context;
	int type;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public void download(String name, ImageView imageView) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		try {
			opt.inJustDecodeBounds = true;
			decode(name, opt);
			opt.inJustDecodeBounds = false;
			// Halve while the picture stays at least the cell size on both axes.
			opt.inSampleSize = 1;
			while (opt.outWidth / (opt.inSampleSize * 2) >= Math.max(util.sampleW, 1)
					&& opt.outHeight / (opt.inSampleSize * 2) >= Math.max(util.sampleH, 1)) {
				opt.inSampleSize *= 2;
			}
			imageView.setImageBitmap(decode(name, opt));
		} catch (Exception e) {
			e.printStackTrace();
			imageView.setImageDrawable(null);
		}
	}

	private Bitmap decode(String name, BitmapFactory.Options opt) throws Exception {
		if (type != 0) return BitmapFactory.decodeFile(name, opt);
		InputStream is = context.getAssets().open("preview/" + name + ".png");
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			is.close();
		}
	}
}
