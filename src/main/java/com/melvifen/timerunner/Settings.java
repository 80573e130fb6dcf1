/*
 * Settings screen that keeps eight preferences in the private SharedPreferences file
 * "TIMERUNNERSETT". onCreate calls LoadSettings to fill the fields and apply them to the window,
 * then sets each check box and radio button from those fields before attaching its listener, so
 * building the screen writes nothing. Every listener updates one field and calls SaveSettings,
 * which rewrites all eight keys and reapplies the keep-screen-on flag and requested orientation at
 * once. The fields are the single copy shared by the listeners and both methods.
 */
package com.melvifen.timerunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

public class Settings extends Activity
{
	/**
	 * Font loaded once from assets and applied to every label, check box and radio button.
	 */
	private Typeface tf;
	/**
	 * Field defaults equal the defaults LoadSettings passes to getBoolean and getInt, so a first
	 * run with no stored file shows the same values.
	 */
	private boolean keepSecreenOn = false;
	/**
	 * Holds 0, 1 or 2 as written in onCreate; LoadSettings and SaveSettings map any value other
	 * than 0 or 1 to landscape.
	 */
	private int     orientation = 0;
	private boolean showProg = true;
	private boolean vibratesilent = false;
	private boolean drawcurrent = true;
	private boolean drawtotal = true;
	private boolean keepalive = false;
	private boolean pauseifringing = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hardware volume keys change the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		setContentView(R.layout.activity_settings);
		// Runs before the widgets are read so each setChecked call below shows the stored value.
		LoadSettings();
		((TextView)findViewById(R.id.settTitleText)).setTypeface(tf);
		((TextView)findViewById(R.id.settDisplayText)).setTypeface(tf);
		((TextView)findViewById(R.id.settOthersText)).setTypeface(tf);
		CheckBox cBox = (CheckBox) this.findViewById(R.id.settVibrateSilent);
		cBox.setChecked(vibratesilent);
		cBox.setTypeface(tf);
		// The listener is attached after setChecked, so the initial state does not trigger a save;
		// the same order holds for every widget below.
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  vibratesilent = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settPauseIfRinging);
		cBox.setChecked(pauseifringing);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  pauseifringing = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settKeepAlive);
		cBox.setChecked(keepalive);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  keepalive = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settDrawCurrent);
		cBox.setChecked(drawcurrent);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  drawcurrent = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settDrawTotal);
		cBox.setChecked(drawtotal);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  drawtotal = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settKeepScreenOn);
		cBox.setChecked(keepSecreenOn);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  keepSecreenOn = isChecked;
			  SaveSettings();
		  }
		});
		cBox = (CheckBox) this.findViewById(R.id.settShowProg);
		cBox.setChecked(showProg);
		cBox.setTypeface(tf);
		cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		  {
			  showProg = isChecked;
			  SaveSettings();
		  }
		});
		// Orientation: 0 = auto, 1 = portrait, 2 = landscape
		RadioButton rbtn1 = (RadioButton) findViewById(R.id.radio01);
		rbtn1.setTypeface(tf);
		// With stored orientation 1, only rbtn2 is checked here; none of the three listeners
		// exists yet, so nothing is saved.
		if(orientation == 0)
		{
			rbtn1.setChecked(true);
		}
		rbtn1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton btn,boolean isChecked)
			{
				// Only a call with isChecked true stores a value, so an unchecked event never
				// overwrites orientation or saves.
				if(isChecked)
				{
					orientation = 0;
					SaveSettings();
				}
			}
		});
		RadioButton rbtn2 = (RadioButton) findViewById(R.id.radio02);
		rbtn2.setTypeface(tf);
		if(orientation == 1)
		{
			rbtn2.setChecked(true);
		}
		rbtn2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton btn,boolean isChecked)
			{
				if(isChecked)
				{
					orientation = 1;
					SaveSettings();
				}
			}
		});
		RadioButton rbtn3 = (RadioButton) findViewById(R.id.radio03);
		rbtn3.setTypeface(tf);
		if(orientation == 2)
		{
			rbtn3.setChecked(true);
		}
		rbtn3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton btn,boolean isChecked)
			{
				if(isChecked)
				{
					orientation = 2;
					SaveSettings();
				}
			}
		});
	}
	/**
	 * Reads all eight values with defaults for missing keys, then applies the screen flag and
	 * orientation to this activity's window, the same tail that SaveSettings repeats.
	 */
	private void LoadSettings()
	{
		SharedPreferences prefs = this.getSharedPreferences("TIMERUNNERSETT",  Context.MODE_PRIVATE);
		keepSecreenOn = prefs.getBoolean("screenon", false);
		orientation = prefs.getInt("orientation", 0);
		showProg = prefs.getBoolean("showProg", true);
		vibratesilent = prefs.getBoolean("vibratesilent", false);
		drawcurrent = prefs.getBoolean("drawcurrent", true);
		drawtotal = prefs.getBoolean("drawtotal", true);
		keepalive = prefs.getBoolean("keepalive", false);
		pauseifringing = prefs.getBoolean("pauseifringing", true);
		// addFlags or clearFlags, so turning the box off also removes a flag set earlier.
		if(keepSecreenOn)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Example: 0 leaves rotation free, 1 locks portrait, 2 (or any other number) locks
		// landscape.
		if(orientation == 0)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			if(orientation == 1)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/**
	 * Writes every field, not only the changed one, so the stored file always matches the whole
	 * current state.
	 */
	private void SaveSettings()
	{
		SharedPreferences prefs = this.getSharedPreferences("TIMERUNNERSETT",  Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("screenon", keepSecreenOn);
		ed.putInt("orientation",orientation);
		ed.putBoolean("showProg",showProg);
		ed.putBoolean("vibratesilent",vibratesilent);
		ed.putBoolean("drawcurrent",drawcurrent);
		ed.putBoolean("drawtotal",drawtotal);
		ed.putBoolean("keepalive",keepalive);
		ed.putBoolean("pauseifringing",pauseifringing);
		// commit writes synchronously on the calling thread, here the UI thread, before the window
		// is updated.
		ed.commit();
		// Reapplying after each save makes a change take effect in this screen immediately rather
		// than on the next load.
		if(keepSecreenOn)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(orientation == 0)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			if(orientation == 1)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	private void ShowAlert(String msg)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.app_name))
			.setMessage(msg)
			.setPositiveButton(getResources().getString(R.string.text_ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
		dialog.show();
	}
}
