/*
 * Shows the help screen without a title bar, with its heading in a font loaded from the app
 * assets. On creation it reads two shared settings, keep-screen-on and orientation, from the
 * TIMERUNNERSETT preferences and applies them to the window. SaveSettings writes the same two keys
 * and applies them again in the same way.
 */
package com.melvifen.timerunner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Help extends Activity {
	
	private Typeface tf;
	
	private boolean keepSecreenOn = false;
	private int orientation = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		setContentView(R.layout.activity_help);
		
		// This runs after setContentView, so the window already exists when the screen-on flag and
		// orientation are applied.
		LoadSettings();
		
		TextView title = (TextView) findViewById(R.id.helpTitle);		
		title.setTypeface(tf);

	}

	private void LoadSettings() {
		SharedPreferences flags = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		
		keepSecreenOn = flags.getBoolean("screenon", false);
		orientation = flags.getInt("orientation", 0);
		
		if(keepSecreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 0 leaves orientation to the system, 1 locks portrait, and any other stored value locks
		// landscape.
		if(orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if(orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	
	private void SaveSettings() {
		SharedPreferences flags = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		SharedPreferences.Editor edit = flags.edit();

		edit.putBoolean("screenon", keepSecreenOn);
		edit.putInt("orientation", orientation);
		
		// commit writes the preferences synchronously and returns only once they are stored.
		edit.commit();

		// The saved values are applied to this window right away, using the same orientation
		// mapping as LoadSettings.
		if(keepSecreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if(orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

}
