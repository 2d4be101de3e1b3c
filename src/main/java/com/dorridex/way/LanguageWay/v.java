/*
 * Shows a small floating window that records voice through rec_voice as soon as it opens. Its size
 * is one fifth of the display width and it sits above or below the center depending on the "top"
 * extra. The intent extras are copied into the recorder before recording starts. Tapping the panel
 * marks the touch as finished, and onPause stops recording.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class v extends Activity {
	public rec_voice rec;
	
	int x=0;
public void onPause(){
	super.onPause();
	
	// Any exception from stopping is swallowed, so pausing never fails from here.
	try {
		rec.stopRecording();
	} catch (Exception e) {}
	

}

public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// Side length of the square window and the scaled icon, for example 720 px wide gives 144.
		int w_h = display.getWidth()/5;
		getWindow().setLayout(display.getWidth()/5,display.getWidth()/5);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		// With "top" set, a quarter of the height is subtracted from the current y; otherwise y is
		// set to a quarter of the height, for example 200 for an 800 px display.
		if(getIntent().getExtras().getBoolean("top"))
			params.y -= display.getHeight()/4;
		else params.y = display.getHeight()/4;
		getWindow().setAttributes(params);
		rec = new rec_voice();
		rec.activity = this;
		Bitmap back1= BitmapFactory.decodeResource(getResources(),R.drawable.mic_rec);
		Matrix matrix1 = new Matrix();
		// Scales each axis separately so the bitmap becomes exactly w_h by w_h, even if the source
		// is not square.
		matrix1.postScale((float)w_h / (float)back1.getWidth(), (float)w_h / (float)back1.getHeight());
		rec.panel_rec= new Panel_Record(this, Bitmap.createBitmap(back1,0,0, back1.getWidth(), back1.getHeight(), matrix1, true),w_h);
		setContentView(rec.panel_rec);
		rec.id_serach =getIntent().getExtras().getInt("id");
		rec.cat = getIntent().getExtras().getInt("cat");
		// Both language extras are shifted down by one, so 1 becomes 0.
		rec.id_language =getIntent().getExtras().getInt("id_language")-1;
		rec.id_language_2 =getIntent().getExtras().getInt("id_language2")-1;
		rec.mode_search = getIntent().getExtras().getInt("mode_search");
		rec.sen = getIntent().getExtras().getInt("sen");
		rec.rec_mod = getIntent().getExtras().getInt("rec_mod");
		rec.sd_path = getIntent().getExtras().getString("sd_path");
		// The result defaults to canceled with the original intent unless something changes it
		// before finishing.
		setResult(RESULT_CANCELED,getIntent());
		rec.startRecording();
		rec.panel_rec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				rec.finish_touch = true;
				// Finishes immediately only when st_pos is 0.
				if(rec.st_pos== 0)
					finish();
			}
		});
	}
	
	static {
		System.loadLibrary("main");
	}
	public native String saveauto(String s,String p,String media_id);
}
