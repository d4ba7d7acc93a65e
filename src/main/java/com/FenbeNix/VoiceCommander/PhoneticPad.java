/*
 * An on-screen phoneme keyboard: each key appends its label and a space to a shared text view, the
 * delete button removes the last phoneme, and OK saves the sequence into the shared global state
 * and closes the screen. num_phones tracks how many phonemes are in the text view and caps input
 * at 30. It starts from the stored list, so editing resumes where it left off. While a key is
 * held, a floating preview view is shown near the finger.
 */
package com.FenbeNix.VoiceCommander;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PhoneticPad extends Activity {
	TextView phonemes=null;
	TextView keydown=null;
	int num_phones;
	int screenWidth,screenHeight;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phoneticpad);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Raw screen size, used later to keep the key preview inside the screen.
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        
        num_phones=0;
        phonemes=(TextView)findViewById(R.id.phonemes);
		phonemes.setTypeface(GlobalData.instance.tf);
        
		if (GlobalData.instance.phonelist!=null) {
			phonemes.setText(GlobalData.instance.phonelist);
			// each phoneme is followed by one space
			num_phones=GlobalData.instance.phonelist.length()-GlobalData.instance.phonelist.replace(" ","").length();
		}
		
        keydown=(TextView)findViewById(R.id.keydown);
        keydown.setTypeface(GlobalData.instance.tf);
        
        // The key ids from m_ae to m_z are 44 consecutive values in the generated resource table,
        // so this range visits every key and nothing else.
        for (int id=R.id.m_ae;id<=R.id.m_z;id++) {
        	Button bt=(Button)findViewById(id);
        	bt.setTypeface(GlobalData.instance.tf);
        	bt.setTextSize(18);
	        bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			    	// Extra key presses are ignored once 30 phonemes have been entered.
			    	if (num_phones<30) {
			    		String phs=(String)phonemes.getText()+((Button)v).getText()+" ";
			    		phonemes.setText(phs);
			    		num_phones++;
			    	}
				}
			});
	        bt.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v,MotionEvent event) {
					float x=event.getRawX();
					float y=event.getRawY();
					switch (event.getAction())
			        {
						case MotionEvent.ACTION_DOWN:
							// keep the key preview on screen, shown above the finger
							if (x+40>screenWidth) x=screenWidth-40;
							if (x-40<0) x=40;
							if (y-150>0) y=y-150; else y=0;
							keydown.setText(((TextView)v).getText());
							// The 80x80 preview's left edge sits at x-40, which centers it on the
							// finger; a touch at x=10 is clamped to 40, so the preview starts at
							// 0.
							keydown.setLayoutParams(new AbsoluteLayout.LayoutParams(80,80,(int)x-40,(int)y));
							keydown.setVisibility(View.VISIBLE);
							break;
						case MotionEvent.ACTION_UP:
							keydown.setVisibility(View.GONE);
							break;
						case MotionEvent.ACTION_OUTSIDE:
							keydown.setVisibility(View.GONE);
							break;
					}
					// Returning false lets the click listener still fire and append the phoneme.
					return false;
				}
	        });
        }
        
        ImageButton del=(ImageButton)findViewById(R.id.btdel);
		del.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
    			String phs=(String)phonemes.getText();
				// The search starts before the trailing space; for "AA B " it finds index 2 and
				// keeps "AA ", while a single "AA " gives -1 and clears the text.
				int pos=phs.lastIndexOf(' ',phs.length()-2);
				if (pos>0)
					phonemes.setText(phs.subSequence(0,pos+1));
				else
					phonemes.setText("");
	    		if (num_phones>0) num_phones--;
			}
		});
		
		Button btok=(Button)findViewById(R.id.btok);
		btok.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
    			String phs=(String)phonemes.getText();
    			// Empty text leaves the stored state untouched, but the screen still closes.
    			if (phs.length()>0 && phs!=GlobalData.instance.phonelist) {
	    			GlobalData.instance.phonelist=phs;
	    			GlobalData.instance.modellist=GlobalData.instance.speechEval.genModelList(phs);
	    			GlobalData.instance.defineType=1;
					GlobalData.instance.hasChanges=true;
    			}
    			finish();
			}
		});
    }
}
