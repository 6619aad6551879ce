/*
 * Shows one image from the file path passed in the util.show_file extra. The screen closes when
 * the path is null or empty, or when the image is tapped.
 */
package com.melvodex.pr;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class ShowActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		Bundle extra=getIntent().getExtras();
		String fname=extra.getString(util.show_file);
		if (fname!=null&&!fname.equals("")) {
			ImageView img=findViewById(R.id.imgShow);
			File df=new File(fname);
			Uri uriToImage =Uri.fromFile(df);
			img.setImageURI(uriToImage);
			// The tap listener is set only after an image is loaded.
			img.setOnClickListener(this);	
		}
		else finish();	
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
