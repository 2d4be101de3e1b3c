/*
 * Shows a paged help screen. On create it loads the drawable named r1 into the image view. The
 * Next and Back buttons then move a shared page counter through the drawables named r1 to r9,
 * which are looked up by name at run time. Exit finishes the activity.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

public class Help extends Activity {
	
	ImageButton btnBack,btnNext,btnExit;
	ImageView imgHlp;
	/**
	 * The page number starts at 1. Both button handlers keep it within 1..9, and it is appended to
	 * "r" to form the drawable name.
	 */
	int imgCounter=1;
		
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
	    btnBack=(ImageButton)findViewById(R.id.btnBack);
	    btnNext=(ImageButton)findViewById(R.id.btnNext);
	    btnExit=(ImageButton)findViewById(R.id.btnExit);
	    imgHlp=(ImageView)findViewById(R.id.imgHelp);
	    
	    Resources res = getResources();
	    
		int resID=res.getIdentifier("r1" , "drawable", getPackageName());
		imgHlp.setImageResource(resID);
		
		// Help pages are drawables r1..r9
	    btnNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				imgCounter++;  
				// On the last page, Next raises the counter to 10, which is set back to 9 without
				// reloading the image, so page 9 stays on screen.
				if(imgCounter==10){
					imgCounter=9;
				}else{
				Resources res = getResources();
				String mDrawableName = "r"+imgCounter;
				int resID=res.getIdentifier(mDrawableName , "drawable", getPackageName());
				imgHlp.setImageResource(resID);
				}
			}
		});
	    
	    btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				imgCounter--;
				// On the first page, Back drops the counter to 0, which is reset to 1 and leaves
				// the image unchanged.
				if(imgCounter<=0){
					imgCounter=1;
				}else{
				Resources res = getResources();
				String mDrawableName = "r"+imgCounter;
				int resID=res.getIdentifier(mDrawableName , "drawable", getPackageName());
				imgHlp.setImageResource(resID);
			}}
		});
	    
	    btnExit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Help.this.finish();
				
			}
		});
	    
	}
}
