/*
 * Info is a screen that shows the app title and version text in a font loaded from the assets
 * folder. It also applies two stored preferences: whether to keep the screen on, and the screen
 * orientation. In onCreate the no-title request comes before setContentView, the settings are
 * applied next, and the version view is filled last. The settings are kept in the private
 * preferences file under "screenon" and "orientation". SaveSettings writes the current fields back
 * and then applies the same window flag and orientation again.
 */
package com.melvifen.timerunner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Info extends Activity
{
	private Typeface tf;
	private boolean keepSecreenOn = false;
	private int orientation = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// While this screen is in front, the hardware volume keys change the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		setContentView(R.layout.activity_info);
		LoadSettings();	
		
        TextView tv = (TextView) findViewById(R.id.infoTitle);        
        tv.setTypeface(tf);
        // The same tv variable is reused here, so from this point the version view gets both the
        // font and the text.
        tv = (TextView) findViewById(R.id.infoVersion);
        tv.setTypeface(tf);
        try 
        {
			tv.setText(getResources().getString(R.string.text_version)+ " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"\n"+getResources().getString(R.string.text_by)+" Jane Doe");
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
			e.printStackTrace();
		}		
	}
		
	//Load saved application settings or set default settings
	private void LoadSettings()
	{
		SharedPreferences settings = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		keepSecreenOn = settings.getBoolean("screenon", false);
		// The orientation code 0 means unspecified and 1 means portrait; any other value, such as
		// 2, falls through to landscape.
		orientation = settings.getInt("orientation", 0);
		
		//Set screen on/off
		if (keepSecreenOn == true)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		//Set screen orientation
		if (orientation == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if (orientation == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private void SaveSettings()
	{
		SharedPreferences settings = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("screenon", keepSecreenOn);
		editor.putInt("orientation", orientation);
		// commit() writes the values synchronously, before the flag and orientation below are
		// applied again.
		editor.commit();
		
		//Set screen on/off
		if (keepSecreenOn == true)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		//Set screen orientation
		if (orientation == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if (orientation == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
