/*
 * Handles the rating prompt with three buttons. Rate and never both store util.key_never as true.
 * Rate then also calls util.goToRate, while later only closes the screen.
 */
package com.melvodex.pr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class RateActivity extends Activity implements View.OnClickListener {

	Button btn_rate,btn_later,btn_never;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		btn_rate=findViewById(R.id.btn_rate);
		btn_rate.setOnClickListener(this);
		btn_later=findViewById(R.id.btn_later);
		btn_later.setOnClickListener(this);
		btn_never=findViewById(R.id.btn_never);
		btn_never.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {		
		// Any click other than later stores the flag.
		if (v!=btn_later) {
			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
	        SharedPreferences.Editor editor = mPreferences.edit(); 
	        //save to settings
	        editor.putBoolean(util.key_never, true);
	        // commit writes synchronously, so the flag is saved before finish runs.
	        editor.commit();
			if (v==btn_rate) {
				util.goToRate();
			}
		}
		finish();
	}
}
