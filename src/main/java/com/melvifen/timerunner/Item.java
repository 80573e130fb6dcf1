/*
 * Runs one stored program of timed items in sequence and lets the user edit that program. The
 * program id comes from the intent and the items from Database, and the items are shown in a list.
 * A background thread wakes about once a second and posts a tick to the UI thread. The tick counts
 * down the current item, signals its end with vibration and sound, removes it from the front of
 * the list and loads the next one. When the list runs out, the repeat settings either reload the
 * list for another pass or stop the run. The fields isRunning and hasStopped are shared by the
 * buttons, menu, dialogs and tick. Progress survives activity recreation by saving the remaining
 * pass time and rebuilding the item position from it.
 */
package com.melvifen.timerunner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own Runnable: onCreate starts one thread on it to drive the countdown.
 * CustomMenu calls back into MenuItemSelectedEvent when a menu entry is chosen.
 */
public class Item extends FragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Runnable, CustomMenu.OnMenuItemSelectedListener {

	private Vibrator v;
	private AudioManager audMgr;
	/**
	 * Set just before the stop or skip confirmation opens, so the focus loss that dialog causes
	 * does not pause the run. onWindowFocusChanged clears it on the next focus change.
	 */
	private boolean ownDialogRequested = false;
	/**
	 * Position in items of the entry open in the edit dialog; EditDialogOkClicked uses it to find
	 * the item id and arrange value to update.
	 */
	private int lasEditId = 0;
	private int progId = 0;
	private Context mainContext;
	private TextView progNameText = null;
	private TextView timeText = null;
	private TextView repeatText = null;
	private List<TRItem> items;
	private Database db;
	private DrawViewItem dw;
	private DrawViewItemMulti dwTotal;
	private ListView itemListView;
	private TRProgram program;
	/**
	 * The run has three states: running (isRunning true), paused (both false) and stopped
	 * (hasStopped true).
	 */
	private boolean isRunning = false;
	private boolean hasStopped = true;
	private int editItemIndex = 0;
	private HorizontalScrollView scrollview;
	private boolean repeat = false;
	private boolean useSounds = false;
	private boolean useVibration = false;
	private boolean pauseifringing = true;
	/**
	 * repeatCount counts the extra passes already started; maxRepeats is read from the database,
	 * and a negative value means no limit.
	 */
	private int repeatCount = 0;
	private int maxRepeats = 0;
	private boolean keepSecreenOn = false;
	private int orientation = 0;
	private boolean showProg = true;
	private boolean vibratesilent = false;
	private boolean drawcurrent = true;
	private boolean drawtotal = true;
	private boolean keepalive = false;
	/**
	 * The first back press during a run sets backCounter to 2. The tick thread lowers it once per
	 * second and zeroes backPressCounter when it reaches 0, so the second press must come within
	 * about two seconds.
	 */
	private int backCounter = 0;
	private int backPressCounter = 0;
	private MediaPlayer mp;
	CustomItemEditDialog edDialog = null;
	CustomItemCreateDialog crDialog = null;
	CustomProjectInfo inDialog = null;
	CustomRepeatDialog reDialog = null;
	private ImageButton playButton;
	private ImageButton skipButton;
	private ImageButton stopButton;
	private ImageButton listButton;
	private int currentIndex = 0;
	/**
	 * totalSeconds is the length of one full pass and currentTotalSeconds is what remains of it.
	 * The two item fields hold the length of the current item and its remaining seconds.
	 */
	private int totalSeconds = 0;
	private int currentTotalSeconds = 0;
	private int itemTotalSeconds = 0;
	private int itemCurrentSeconds = 0;
	private Typeface tf;
	/**
	 * Cleared in onDestroy so the loop in run ends at its next wake-up.
	 */
	private boolean shouldRunThread = true;
	private boolean isPhoneIdleState = true;
	private TelephonyManager telMgr;
	/**
	 * Keeps isPhoneIdleState in step with the call state; a ringing phone pauses a run, as the
	 * play button does, when pauseifringing is set.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			isPhoneIdleState = state == TelephonyManager.CALL_STATE_IDLE;
			if (state == TelephonyManager.CALL_STATE_RINGING && pauseifringing && isRunning) {
				playButton.setImageResource(R.drawable.button_play);
				isRunning = false;
			}
		}
	};
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private CustomMenu mMenu;
	
	/**
	 * Ids given to the custom menu entries and compared in MenuItemSelectedEvent.
	 */
	public final static int MENU_ITEM_CREATE=1;
	public final static int MENU_ITEM_REPEAT=2;
	public final static int MENU_ITEM_VIBRATE=3;
	public final static int MENU_ITEM_SOUND=4;
	public final static int MENU_ITEM_REPEATSETT=5;
	public final static int MENU_ITEM_SETTINGS=6;
	public final static int MENU_ITEM_DESC=7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainContext=this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// A partial wake lock keeps the CPU, and so the tick thread, going with the screen off.
		// Any failure is swallowed so the screen still opens.
		try
		{
			pm = (PowerManager) getSystemService(POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TRunner");
			// Not counted, so the acquires of each resume are undone by one release.
			wl.setReferenceCounted(false);
			wl.acquire();
		}
		catch(Exception exx) { }
		
		Bundle extras = getIntent().getExtras();
		// Without extras progId stays 0, and that id is passed to the database lookup.
		if (extras != null) {
			progId = extras.getInt("PROG_ID");
		}
		items = new ArrayList<TRItem>();
		audMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(db==null)
		db = new Database(this);
		program = db.getProgramById(progId);
		v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		tf = Typeface.createFromAsset(getAssets(),"fonts/Sansation_Regular.ttf");
		setContentView(R.layout.activity_item);
		progNameText = (TextView) findViewById(R.id.programText);
		progNameText.setText(program.name);
		progNameText.setTypeface(tf);
		// dw and dwTotal are not looked up yet, so the null checks in LoadSettings skip them on
		// this call. onResume calls it again once they exist.
		LoadSettings();
		dwTotal = (DrawViewItemMulti) findViewById(R.id.drawView2);

		// The program stores sound, repeat and vibration as ints: zero means off and any other
		// value means on.
		if (program.sound == 0)
		{
			useSounds = false;
		}
		else
		{
			useSounds = true;
		}

		if (program.repeat == 0)
		{
			repeat = false;
		}
		else
		{
			repeat = true;
		}

		if (program.vibration == 0)
		{
			useVibration = false;
		}
		else
		{
			useVibration = true;
		}

		// The menu must exist before loadMenuItems, which calls mMenu.isShowing. The menu items
		// must exist before restoreProgress changes their icons.
		mMenu = new CustomMenu(this,this,getLayoutInflater());
		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(4);
		mMenu.setItemsPerLineInLandscapeOrientation(8);
		loadMenuItems();
		
		if (!showProg)
		{
			progNameText.setVisibility(View.GONE);
		}

		timeText = (TextView)findViewById(R.id.timeText);
		timeText.setTypeface(tf);

	    itemListView = (ListView)findViewById(R.id.itemList);
	    itemListView.setOnItemClickListener(this);
	    itemListView.setOnItemLongClickListener(this);

		// Fills items from the database before the bars and totals are computed from it.
		RefreshItems();
		dw = (DrawViewItem) findViewById(R.id.drawView);
		dw.setMax(100);
		// Before a run the item bar is drawn full (100 of 100) if there is anything to run, and
		// empty otherwise.
		if (items.size() > 0)
		{
			dw.setW(100);
		}
		else
		{
			dw.setW(0);
		}
		// The total bar width is the sum of item lengths in seconds; for example, items of 30 and
		// 90 seconds give 120.
		int total = 0;
		for (int i = 0; i < items.size(); i++)
		total += items.get(i).seconds;
		dwTotal.setList(db.getAllItems(program.id));
		dwTotal.setW(total);
		
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		playButton = (ImageButton) findViewById(R.id.item_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From stopped, play initializes a fresh pass; from paused it resumes with the
				// counters as they were; while running it pauses. An empty program only shows an
				// alert.
				if (!isRunning) {
					if (items.size() > 0) {
						inActivateButtons();
						playButton.setImageResource(R.drawable.button_pause);
						if (hasStopped) {
							initialize();
						}
						isRunning = true;
						hasStopped = false;
					} else {
						Helper.ShowAlert(getResources().getString(R.string.text_program_empty), mainContext);
					}
				} else {
					playButton.setImageResource(R.drawable.button_play);
					isRunning = false;
				}
			}
		});

		listButton = (ImageButton) findViewById(R.id.item_list);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doMenu();
				
			}
		});

		stopButton = (ImageButton) findViewById(R.id.item_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop and skip do nothing when stopped, so they act only on a run that is in
				// progress or paused.
				if (!hasStopped) {
					ShowStopQuery();
				}

			}
		});

		skipButton = (ImageButton) findViewById(R.id.item_skip);
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hasStopped) {
					ShowSkipQuery();
				}

			}
		});
		
		repeatText = (TextView)findViewById(R.id.repeatText);
		repeatText.setTypeface(tf);
		if(!repeat)
		{
			repeatText.setVisibility(View.GONE);
		}
		
		// Restoring happens after every view and menu item used by restoreProgress has been
		// created.
		if(savedInstanceState!=null)
		{
			restoreProgress(savedInstanceState);
		}
		// The thread is never given a view to touch; it only posts work to the UI thread. One
		// thread is started per activity instance.
		new Thread(this).start();	
		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		LinearLayout lMain = (LinearLayout) findViewById(R.id.itemLinearLayout1);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		lMain.addView(adView, 0);
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Rebuilds run state after recreation. The item position is derived from currentTotalSeconds
	 * by initAfterChange, and maxRepeats is read again from the database instead of being saved.
	 */
	private void restoreProgress(Bundle savedInstanceState)
	{
		hasStopped = savedInstanceState.getBoolean("hasStopped");
		useSounds = savedInstanceState.getBoolean("useSounds");
		repeat = savedInstanceState.getBoolean("repeat");
		useVibration = savedInstanceState.getBoolean("useVibration");
		progId = savedInstanceState.getInt("progId");
		currentTotalSeconds = savedInstanceState.getInt("currentTotalSeconds");
		repeatCount = savedInstanceState.getInt("repeatCount");
		showProg = savedInstanceState.getBoolean("showProg");
		lasEditId = savedInstanceState.getInt("lasEditId");
		maxRepeats = db.getProgramRepeat(String.valueOf(progId));

		// RefreshRepeat needs maxRepeats, so it runs after maxRepeats has been read.
		RefreshRepeat();
		
		if(hasStopped)
		{
			activateButtons();
			timeText.setText(getResources().getString(R.string.text_stopped));
		}
		else
		{
			// items still holds the full list loaded in onCreate, so initAfterChange can trim the
			// finished items off the front.
			initAfterChange();
			inActivateButtons();
		}
		
        // isRunning is restored last. Once it is true, the tick thread resumes counting on its
        // next wake-up.
        isRunning = savedInstanceState.getBoolean("isRunning");
		if(isRunning)
			playButton.setImageResource(R.drawable.button_pause);
		if(!useSounds)
		{
	      	soundMenuItem.setImageResourceId(R.drawable.button_volume);
		}
		else
		{
	      	soundMenuItem.setImageResourceId(R.drawable.button_volume_active);
		}
		if(!repeat)
		{
	      	repeatMenuItem.setImageResourceId(R.drawable.button_repeat);
	      	repeatText.setVisibility(View.GONE);
		}
		else
		{
	      	repeatMenuItem.setImageResourceId(R.drawable.button_repeat_active);
	      	repeatText.setVisibility(View.VISIBLE);
		}
		if(!useVibration)
		{
	      	vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate);
		}
		else
		{
	      	vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate_active);
		}
		if(!showProg)
		{
			progNameText.setVisibility(View.GONE);
		}
		else
		{
			progNameText.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only whole-pass values and the index of the item being edited are saved.
		// itemCurrentSeconds and itemTotalSeconds are recomputed on restore.
		super.onSaveInstanceState(outState);
		outState.putBoolean("isRunning", isRunning);
		outState.putBoolean("hasStopped", hasStopped);
		outState.putBoolean("useSounds", useSounds);
		outState.putBoolean("repeat", repeat);
		outState.putBoolean("useVibration", useVibration);
		outState.putInt("progId", progId);
		outState.putInt("currentTotalSeconds", currentTotalSeconds);
		outState.putInt("repeatCount", repeatCount);
		outState.putBoolean("showProg", showProg);
		outState.putInt("lasEditId", lasEditId);
	}

	// Drops the already finished items so the list matches the restored remaining time
	private void initAfterChange() {
		if (items.size() > 0) {
			int total = 0;
			for (int i = 0; i < items.size(); i++)
				total += items.get(i).seconds;
			// secs is the time already elapsed in the pass. Example: items 30, 60 and 45 give a
			// total of 135. With 80 remaining, secs is 55. The 30-second item is dropped, leaving
			// 25. The 60-second item becomes current with 60 - 25 = 35 left, and 35 + 45 = 80.
			int secs = total - currentTotalSeconds;
			if (secs >= 0) {
				while (secs >= 0) {
					// The test is strictly greater, so an item whose full length has elapsed stays
					// as the current one with 0 seconds left.
					if (secs > items.get(0).seconds && items.size() > 0) {
						secs -= items.get(0).seconds;
						items.remove(0);
					} else {
						itemTotalSeconds = items.get(0).seconds;
						itemCurrentSeconds = items.get(0).seconds - secs;
						// Setting secs to -1 ends the loop once the current item is found.
						secs = -1;
					}
				}
			}
			if(itemListView!=null)
			{
			itemListView.setAdapter(new CustomListAdapter(getApplicationContext(), items));
			}
			if (!hasStopped) {
				if(itemCurrentSeconds>=0)
				{
					timeText.setText(Helper.ConvertToTimeText(itemCurrentSeconds));
				}
			}
			dw.setMax(itemTotalSeconds);
			dw.setW(itemCurrentSeconds);
			// totalSeconds is not saved, so it is recomputed from the full list before any items
			// were removed.
			totalSeconds = total;
			dwTotal.setList(db.getAllItems(program.id));
			dwTotal.setW(currentTotalSeconds);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

	  // Back hides the menu if it is open. When idle it leaves at once; during a run or pause it
	  // needs a second press within the backCounter window.
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
		  if(mMenu!=null && mMenu.isShowing())
		  {
			  mMenu.hide();
		  }
		  else
		  {
			if(!isRunning && hasStopped)
			{
		      finish();
			}
			else
			{
				backPressCounter++;
				if(backPressCounter>=2 && backCounter>0)
				{
					finish();
				}
				else
				{
					backCounter=2;
					Helper.ShowNotification(getResources().getString(R.string.text_back_again), mainContext);
				}
			}
		  }
	      return true;
	  }
	  else if(keyCode  == KeyEvent.KEYCODE_MENU)
	  {
		  doMenu();
	      return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}
   
    /**
     * References are kept so their icons can be swapped later to show toggle state and whether a
     * run is active.
     */
    private CustomMenuItem createMenuItem;
    private CustomMenuItem repeatMenuItem;
    private CustomMenuItem vibrateMenuItem;
    private CustomMenuItem soundMenuItem;
    private CustomMenuItem repeatSettMenuItem;
    private CustomMenuItem settingsMenuItem;
    private CustomMenuItem descMenuItem;
    
    private void loadMenuItems()
    {
        // This local list shadows the items field and holds only menu entries, not timer items.
        ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
        
    	createMenuItem = new CustomMenuItem();
    	createMenuItem.setCaption(getResources().getString(R.string.text_create));
    	createMenuItem.setImageResourceId(R.drawable.button_create);
    	createMenuItem.setId(MENU_ITEM_CREATE);
        items.add(createMenuItem);
        
    	repeatMenuItem = new CustomMenuItem();
    	repeatMenuItem.setCaption(getResources().getString(R.string.text_repeat));
    	// The toggle icons follow the current flags, so this must run after onCreate has set
    	// repeat, useVibration and useSounds.
    	if(repeat)
    		repeatMenuItem.setImageResourceId(R.drawable.button_repeat_active);        	
        else
        	repeatMenuItem.setImageResourceId(R.drawable.button_repeat);
        repeatMenuItem.setId(MENU_ITEM_REPEAT);
        items.add(repeatMenuItem);
        
        vibrateMenuItem = new CustomMenuItem();
        vibrateMenuItem.setCaption(getResources().getString(R.string.text_vibrate));
        if(useVibration)
        	vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate_active);
        else
        	vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate);  
        vibrateMenuItem.setId(MENU_ITEM_VIBRATE);
        items.add(vibrateMenuItem);
        
        soundMenuItem = new CustomMenuItem();
        soundMenuItem.setCaption(getResources().getString(R.string.text_sounds));
        if(useSounds)
        	soundMenuItem.setImageResourceId(R.drawable.button_volume_active);
        else
        	soundMenuItem.setImageResourceId(R.drawable.button_volume);
        soundMenuItem.setId(MENU_ITEM_SOUND);
        items.add(soundMenuItem);
        
        repeatSettMenuItem = new CustomMenuItem();
        repeatSettMenuItem.setCaption(getResources().getString(R.string.text_repeatsett));
        repeatSettMenuItem.setImageResourceId(R.drawable.button_repeatsett);  
        repeatSettMenuItem.setId(MENU_ITEM_REPEATSETT);
        items.add(repeatSettMenuItem);
        
        settingsMenuItem = new CustomMenuItem();
        settingsMenuItem.setCaption(getResources().getString(R.string.text_settings));
        settingsMenuItem.setImageResourceId(R.drawable.button_settings);  
        settingsMenuItem.setId(MENU_ITEM_SETTINGS);
        items.add(settingsMenuItem);
        
        descMenuItem = new CustomMenuItem();
        descMenuItem.setCaption(getResources().getString(R.string.text_description));
        descMenuItem.setImageResourceId(R.drawable.button_desc);  
        descMenuItem.setId(MENU_ITEM_DESC);
        items.add(descMenuItem);
        
        // The entries are only set while the menu is hidden; any exception from setMenuItems is
        // swallowed.
        if(!mMenu.isShowing())
        {
        	try
        	{
        		mMenu.setMenuItems(items);
        	}
        	catch(Exception exx)
        	{
        		
        	}
        }
    }
    
    private void doMenu()
    {
    	if(mMenu.isShowing())
    	{
    		mMenu.hide();
    	}
    	else
    	{
    		mMenu.show(findViewById(R.id.itemLinearLayout1));
    	}
    }
    
	public void MenuItemSelectedEvent(CustomMenuItem selection)
	{
		if(selection.getId()==MENU_ITEM_CREATE)
		{
			// Creating an item is blocked only while actively running, so it is allowed when
			// paused.
			if(!isRunning)
			{
				ShowCreateItem();
			}
		}
		else if(selection.getId()==MENU_ITEM_DESC)
	    {
			ShowProjectInfo();
	    }
		else if(selection.getId()==MENU_ITEM_REPEATSETT)
	    {
		    // The repeat count can be changed only when fully stopped, because the running pass
		    // uses the maxRepeats value read at its start.
		    if(!isRunning && hasStopped)
		    ShowRepeatDialog();
	    }
		else if(selection.getId()==MENU_ITEM_SETTINGS)
		{
			ShowSettings();
		}
		else if(selection.getId()==MENU_ITEM_SOUND)
		{
			// The sound and vibration toggles change only the in-memory flag and the icon. They
			// take effect on the next item end.
			if(useSounds)
			{
				useSounds=false;
				soundMenuItem.setImageResourceId(R.drawable.button_volume);        	
			}
			else
			{
				useSounds=true;
				soundMenuItem.setImageResourceId(R.drawable.button_volume_active);
			}
		}
		else if(selection.getId()==MENU_ITEM_VIBRATE)
		{
			if(useVibration)
			{
				useVibration=false;
				vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate);
			}
			else
			{
				useVibration=true;
				vibrateMenuItem.setImageResourceId(R.drawable.button_vibrate_active);  
			}
		}
		else if(selection.getId()==MENU_ITEM_REPEAT)
		{
			// Turning repeat on or off also shows or hides the "count/max" text.
			if(repeat)
			{
				repeatText.setVisibility(View.GONE);
				repeat=false;
				repeatMenuItem.setImageResourceId(R.drawable.button_repeat);  
			}
			else
			{
				repeatText.setVisibility(View.VISIBLE);
				repeat=true;
				repeatMenuItem.setImageResourceId(R.drawable.button_repeat_active);  
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		try
		{
			// The lock is acquired again on return. LoadSettings then acquires or releases it to
			// match the keepalive preference.
			wl.acquire();
		}
		catch(Exception exx) { }
		
		scrollview.scrollTo(0, 0);

		// Settings may have changed while the Settings activity was in front, so they are applied
		// again on every resume.
		LoadSettings();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position > -1)
        {
			// Item options (edit, delete, reorder) open only when stopped; during a run or pause a
			// notice is shown instead.
			if(hasStopped)
			{
				ShowItemDialog(position);
			}
			else
			{
				Helper.ShowNotification(getResources().getString(R.string.text_stop_first), mainContext);
			}
        }    
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	
	/**
	 * List row with a single white text line. Color codes 0 to 5 select a background drawable; any
	 * other code keeps the default background.
	 */
	public class CustomView extends LinearLayout
	{
	    private TextView mTitle = null;
	    public CustomView(Context context, String title, int color, int id) {
	        super(context);
	        this.setOrientation(HORIZONTAL);

	        mTitle = new TextView(context);
	        mTitle.setText(title);
	        mTitle.setTextSize(20);
	        mTitle.setTypeface(tf);
	        mTitle.setTextColor(Color.WHITE);
	        addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			if (color == 0) {
				this.setBackgroundResource(R.drawable.blackbuttonlist);
			} else if (color == 1) {
				this.setBackgroundResource(R.drawable.redbuttonlist);
			} else if (color == 2) {
				this.setBackgroundResource(R.drawable.bluebuttonlist);
			} else if (color == 3) {
				this.setBackgroundResource(R.drawable.greenbuttonlist);
			} else if (color == 4) {
				this.setBackgroundResource(R.drawable.violetbuttonlist);
			} else if (color == 5) {
				this.setBackgroundResource(R.drawable.orangebuttonlist);
			}
	    }

	    public void setTitle(String title) {
	        mTitle.setText(title);
	        mTitle.setTextSize(20);
	        mTitle.setTypeface(tf);
	        mTitle.setTextColor(Color.WHITE);
	    }
	}
	
	private void ShowCreateItem() {
		FragmentManager fm = getSupportFragmentManager();
		crDialog = new CustomItemCreateDialog();
		crDialog.show(fm, "createitemfrag");
		// Running pending transactions right away makes the fragment create its dialog, so
		// getDialog below returns it.
		fm.executePendingTransactions();
		
		Dialog d = crDialog.getDialog();
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
	}
	
	private void ShowProjectInfo() {
		FragmentManager fm = getSupportFragmentManager();
		inDialog = new CustomProjectInfo();
		inDialog.show(fm, "projectinfofrag");
		fm.executePendingTransactions();
		
		final Dialog d = inDialog.getDialog();
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		
		TextView projectNameText = (TextView)d.findViewById(R.id.projectNameText);
		projectNameText.setTypeface(tf);
		TextView projectTimeText = (TextView)d.findViewById(R.id.projectTimeText);
		projectTimeText.setTypeface(tf);
		TextView projectInfoText = (TextView)d.findViewById(R.id.projectInfoText);
		projectInfoText.setTypeface(tf);
		LinearLayout doneLayout = (LinearLayout)d.findViewById(R.id.projectInfoDialoglayout);
		doneLayout.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				d.dismiss();
			}
	        });
		
		// The program is read again from the database so the name and info are current.
		TRProgram pr = db.getProgramById(progId);
		projectNameText.setText(pr.name);
		// Zero items shows the no-timers text. One item shows the singular label plus the total
		// time. More items show the count, the plural label and the total time.
		projectTimeText.setText((db.getProgramItemCount(String.valueOf(pr.id))==0)?getResources().getString(R.string.text_no_timers)
				:(db.getProgramItemCount(String.valueOf(pr.id))==1)?"1 "+getResources().getString(R.string.text_timer)+"\n"+getResources().getString(R.string.text_total_time)+Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(progId))):db.getProgramItemCount(String.valueOf(pr.id))+" "+getResources().getString(R.string.text_timers)+"\n"+getResources().getString(R.string.text_total_time)+" "+Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(progId))));
		projectInfoText.setText(pr.info);
	}
	
	private void ShowRepeatDialog() {
		FragmentManager fm = getSupportFragmentManager();
		reDialog = new CustomRepeatDialog();
		reDialog.show(fm, "repeatdialogfrag");
		fm.executePendingTransactions();
		
		final Dialog d = reDialog.getDialog();
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		
		TextView repeatTitleText = (TextView)d.findViewById(R.id.repeatTitleText);
		repeatTitleText.setTypeface(tf);
		final TextView repeatNumber = (TextView)d.findViewById(R.id.repeatCountText);
		repeatNumber.setTypeface(tf);
		final CheckBox infCheckBox = (CheckBox)d.findViewById(R.id.repeatDInfiniteBox);
		infCheckBox.setTypeface(tf);
		
		// A negative stored repeat count means infinite repeating
		if(db.getProgramRepeat(String.valueOf(progId))<0)
		{
			repeatNumber.setText(String.valueOf(db.getProgramRepeat(String.valueOf(progId))*-1));
			infCheckBox.setChecked(true);
		}
		else
		{
			// The dialog always shows the count as a positive number, and the sign lives in the
			// checkbox. Example: a stored -5 shows 5 with the box checked.
			repeatNumber.setText(String.valueOf(db.getProgramRepeat(String.valueOf(progId))));
			infCheckBox.setChecked(false);
		}
		
		infCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Toggling the box writes the same number back, negated when checked. Example: 5
				// checked is written as -5.
				int num = Integer.parseInt(repeatNumber.getText().toString());
				if(isChecked)
				{
					num = num*-1;
				}
				db.updateProgramRepeat(String.valueOf(progId), num);
			}
		});
		
		ImageButton repeatPlusBtn = (ImageButton)d.findViewById(R.id.repeatPlusBtn);
		repeatPlusBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				int num = Integer.parseInt(repeatNumber.getText().toString());
				// Plus stops at 10000. Every change is written to the database immediately, with
				// the sign from the checkbox; for example, 5 checked becomes 6 and is saved as -6.
				if(num<10000)
				{
					num++;
				}
				repeatNumber.setText(String.valueOf(num));
				if(infCheckBox.isChecked())
				{
					num = num*-1;
				}
				db.updateProgramRepeat(String.valueOf(progId), num);
			}
	        });
		
		ImageButton repeatMinusBtn = (ImageButton)d.findViewById(R.id.repeatMinusBtn);
		repeatMinusBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				int num = Integer.parseInt(repeatNumber.getText().toString());
				// Minus never goes below 1.
				if(num>1)
				{
					num--;
				}
				repeatNumber.setText(String.valueOf(num));
				if(infCheckBox.isChecked())
				{
					num = num*-1;
				}
				db.updateProgramRepeat(String.valueOf(progId), num);
			}
	        });
		
		LinearLayout doneLayout = (LinearLayout)d.findViewById(R.id.repeatDialoglayout);
	    
		doneLayout.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				d.dismiss();
			}
	        });
	}

	/**
	 * Requires a non-empty items list; the play button checks this before calling. Resets the pass
	 * to the first item and full length, and starts the repeat count again from the current
	 * database value.
	 */
	private void initialize() {

		currentIndex = 0;
		totalSeconds = 0;
		for (int i = 0; i < items.size(); i++)
			totalSeconds += items.get(i).seconds;
		currentTotalSeconds = totalSeconds;
		itemCurrentSeconds = items.get(currentIndex).seconds;
		itemTotalSeconds = items.get(currentIndex).seconds;
		dw.setMax(itemTotalSeconds);
		dw.setW(itemCurrentSeconds);
		dwTotal.setList(db.getAllItems(program.id));
		dwTotal.setW(currentTotalSeconds);
		repeatCount = 0;
		maxRepeats = db.getProgramRepeat(String.valueOf(progId));
		RefreshRepeat();
	}

	/**
	 * Shows both bars full for the stopped state. Unlike onCreate, it does not check whether the
	 * list is empty.
	 */
	private void MaximizeGraphics() {

		dw.setMax(100);
		dw.setW(100);
		int total = 0;
		for (int i = 0; i < items.size(); i++)
			total += items.get(i).seconds;
		dwTotal.setList(db.getAllItems(program.id));
		dwTotal.setW(total);
	}

	private void RefreshRepeat() {
		if (maxRepeats < 0) {
			// Shows, for example, "2/5", or "2/" with the infinity sign when the limit is
			// negative.
			repeatText.setText(repeatCount + "/" + '\u221E');
		} else {
			repeatText.setText(repeatCount + "/" + maxRepeats);
		}
	}

	private void loadNext() {
			// currentIndex is only ever set to 0 and finished items are removed from the front, so
			// this always loads the head of the remaining list with its full length.
			itemCurrentSeconds = items.get(currentIndex).seconds;
			itemTotalSeconds = items.get(currentIndex).seconds;
			dw.setMax(itemTotalSeconds);
			dw.setW(itemCurrentSeconds);
	}

	/**
	 * Only the icons are grayed; the menu handler enforces the actual restrictions by checking
	 * isRunning and hasStopped.
	 */
	private void inActivateButtons() {
        createMenuItem.setImageResourceId(R.drawable.button_create_gray);
        repeatSettMenuItem.setImageResourceId(R.drawable.button_repeatsett_gray);
	}

	private void activateButtons() {
        createMenuItem.setImageResourceId(R.drawable.button_create);
        repeatSettMenuItem.setImageResourceId(R.drawable.button_repeatsett);
	}

	@Override
	public void run() {
		while (shouldRunThread) {
			// The back-press window is counted down here whether or not the timer is running.
			if(backCounter>0)
			{
				backCounter--;
				if(backCounter==0)
				{
					backPressCounter=0;
				}
			}
			if (isRunning) {
				// Every change to timer state happens inside this posted block on the UI thread.
				// Only the back counters are changed on this thread.
				runOnUiThread(new Runnable() {
					public void run() {

						itemCurrentSeconds--;
						dw.setW(itemCurrentSeconds);
						// The pass total goes down only while the item has not passed zero, so it
						// stays in step with the item count.
						if(itemCurrentSeconds>=0)
						{
							currentTotalSeconds--;
						}
						dwTotal.setList(db.getAllItems(program.id));
						dwTotal.setW(currentTotalSeconds);

						// Example: a 3-second item counts 2, 1, 0; on the tick that reaches 0, its
						// vibration and sound fire and end handling runs in the same tick.
						if (itemCurrentSeconds == 0) {
							MakeVibration(items.get(currentIndex).vibration);
							MakeSound(items.get(currentIndex).sound);
						}

						if (itemCurrentSeconds <= 0) {	
						HandleWhenEnd();
						}
						// HandleWhenEnd may have stopped the run and shown the stopped text; this
						// check keeps that text from being overwritten.
						if(isRunning)
						{
							if(itemCurrentSeconds>=0)
							{
								timeText.setText(Helper.ConvertToTimeText(itemCurrentSeconds));
							}
						}
					}
				});
			}
       		try {
				// The loop sleeps for one second after posting each tick.
				Thread.sleep(1000);
       		} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when the current item reaches zero or is skipped. It removes that item, then loads
	 * the next one, starts another pass or stops.
	 */
	private void HandleWhenEnd() {
			if (items.size() > 0) {
				items.remove(currentIndex);
				if(itemListView!=null)
				{
				itemListView.setAdapter(new CustomListAdapter(getApplicationContext(), items));
				}
				// When items remain, the next one starts with its full length on the following
				// tick.
				if (items.size() > 0) {
					loadNext();
				} else {
					if (repeat) {
						// repeatCount counts the passes already repeated, so the run stops after
						// maxRepeats passes in all. Example with 3: after pass 1 the count becomes
						// 1, after pass 2 it becomes 2, and after pass 3 the check 2 >= 2 stops
						// the run. A limit of 0 stops after one pass, and a negative limit never
						// stops.
						if (maxRepeats >= 0 && repeatCount >= maxRepeats-1) {
							timeText.setText(getResources().getString(R.string.text_stopped));
							activateButtons();
							isRunning = false;
							hasStopped = true;
							playButton.setImageResource(R.drawable.button_play);
							// Stopping reloads the full list from the database, clears the total
							// bar, and resets the repeat counter to the stored limit.
							RefreshItems();
							dwTotal.setList(db.getAllItems(program.id));
							dwTotal.setW(0);
							repeatCount = 0;
							maxRepeats = db.getProgramRepeat(String.valueOf(progId));
							RefreshRepeat();
						} else {
							repeatCount++;
							RefreshRepeat();
							// A new pass reloads the full list and restores the pass total before
							// loading its first item.
							RefreshItems();
							dwTotal.setList(db.getAllItems(program.id));
							dwTotal.setW(totalSeconds);
							currentTotalSeconds = totalSeconds;
							loadNext();
						}
					} else {
						timeText.setText(getResources().getString(R.string.text_stopped));
						activateButtons();
						isRunning = false;
						hasStopped = true;
						playButton.setImageResource(R.drawable.button_play);
						RefreshItems();
						dwTotal.setList(db.getAllItems(program.id));
						dwTotal.setW(0);
						repeatCount = 0;
						maxRepeats = db.getProgramRepeat(String.valueOf(progId));
						RefreshRepeat();
					}
				}
			} else {
				// This branch is reached when the list was already empty on entry. Here the limit
				// is compared with maxRepeats directly, without the minus one.
				if (repeat) {
					if (maxRepeats >= 0 && repeatCount >= maxRepeats) {
						timeText.setText(getResources().getString(R.string.text_stopped));
						activateButtons();
						isRunning = false;
						hasStopped = true;
						playButton.setImageResource(R.drawable.button_play);
						RefreshItems();
						dwTotal.setList(db.getAllItems(program.id));
						dwTotal.setW(0);
						repeatCount = 0;
						maxRepeats = db.getProgramRepeat(String.valueOf(progId));
						RefreshRepeat();
					} else {
						repeatCount++;
						RefreshRepeat();
						RefreshItems();
						dwTotal.setList(db.getAllItems(program.id));
						dwTotal.setW(totalSeconds);
					}
				} else {
					timeText.setText(getResources().getString(R.string.text_stopped));
					isRunning = false;
					hasStopped = true;
					playButton.setImageResource(R.drawable.button_play);
					RefreshItems();
					dwTotal.setList(db.getAllItems(program.id));
					dwTotal.setW(0);
				}
			}
	}

	/**
	 * Vibrates only when vibration is enabled, a vibrator exists and the idle flag is set. It also
	 * needs a non-zero music volume, unless the vibratesilent setting allows vibrating anyway.
	 */
	private void MakeVibration(int vibration) {
		float vol = audMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (useVibration) {
			if (v != null && isPhoneIdleState) {
				if (vol != 0.0 || vibratesilent) {
					// Cancels any earlier pattern so the new one starts cleanly.
					v.cancel();
					if (vibration == 1) {
						v.vibrate(200);
					} else if (vibration == 2) {
						// Android patterns start with a delay, then alternate on and off times in
						// milliseconds, and -1 means play once. Code 2 is two 200 ms pulses with a
						// 200 ms gap; codes other than 1 to 11 do nothing.
						long[] pattern = { 0, 200, 200, 200 };
						v.vibrate(pattern,-1);
					} else if (vibration == 3) {
						long pattern[] = { 0, 200, 200, 200, 200, 200 };
						v.vibrate(pattern,-1);
					} else if (vibration == 4) {
						v.vibrate(500);
					} else if (vibration == 5) {
						long pattern[] = { 0, 500, 500, 500 };
						v.vibrate(pattern,-1);
					} else if (vibration == 6) {
						long pattern[] = { 0, 500, 500, 500, 500, 500 };
						v.vibrate(pattern,-1);
					} else if (vibration == 7) {
						v.vibrate(1000);
					} else if (vibration == 8) {
						long pattern[] = { 0, 200, 200, 500, 200, 200 };
						v.vibrate(pattern,-1);
					} else if (vibration == 9) {
						long pattern[] = { 0, 500, 200, 200, 200, 500 };
						v.vibrate(pattern,-1);
					} else if (vibration == 10) {
						long pattern[] = { 0, 500, 200, 500, 200, 200 };
						v.vibrate(pattern,-1);
					} else if (vibration == 11) {
						long pattern[] = { 0, 200, 200, 500, 200, 500 };
						v.vibrate(pattern,-1);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The tick loop sees this flag after its current sleep and ends, so it may finish up to a
		// second after the activity is gone.
		shouldRunThread = false;
		telMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (v != null) {
			v.cancel();
			v = null;
		}
		
		try
		{
			// The lock may never have been created, so any exception is swallowed here.
			wl.release();
		}
		catch(Exception exx) { }
		
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Losing focus during a run pauses it. This is skipped for the activity's own confirmation
		// dialogs and when keepalive is set.
		if (!hasStopped && !hasFocus && !ownDialogRequested && !keepalive) {
			playButton.setImageResource(R.drawable.button_play);
			isRunning = false;
		}
		// The flag covers only one focus change: the loss caused by the dialog opening.
		if(ownDialogRequested)
			ownDialogRequested=false;
	}

	private void MakeSound(int sound) {
		// A sound code of 0 means silent. Playback also needs sounds enabled and the idle flag
		// set.
		if (useSounds && sound > 0 && isPhoneIdleState) {
			// The music stream volume is divided by its maximum to give the player volume; for
			// example, level 7 of 14 gives 0.5.
			float volume = audMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Any earlier player is released before a new one is created, so only one is held at a
			// time.
			if (mp != null) {
				mp.reset();
				mp.release();
			}
			if (sound == 1) {
				mp = MediaPlayer.create(this, R.raw.voice1);
			} else if (sound == 2) {
				mp = MediaPlayer.create(this, R.raw.voice2);
			} else if (sound == 3) {
				mp = MediaPlayer.create(this, R.raw.voice4);
			}
			mp.setVolume(volume, volume);
			mp.start();
		}
	}

	private void ShowStopQuery() {
		
		// Set before the dialog appears so its focus loss does not pause the run.
		ownDialogRequested=true;
		
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(getResources().getString(R.string.text_stop_item))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// This is checked again on confirm because the run may have ended
								// while the dialog was open.
								if (items.size() > 0 && !hasStopped) {

									isRunning = false;
									hasStopped = true;
									activateButtons();
									RefreshItems();
									timeText.setText(getResources().getString(R.string.text_stopped));
									playButton.setImageResource(R.drawable.button_play);
									repeatCount = 0;
									maxRepeats = db.getProgramRepeat(String.valueOf(progId));
									RefreshRepeat();
									// Resets everything to the stopped state: full list, stopped
									// text, play icon and repeat counter, with both bars drawn
									// full.
									MaximizeGraphics();
								}

							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	private void ShowSkipQuery() {
		
		ownDialogRequested=true;
		
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(getResources().getString(R.string.text_skip_item))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (!hasStopped) {
									// Takes the item's unplayed seconds out of the pass total.
									// Example: 40 left on the item and 100 left in the pass gives
									// 60.
									currentTotalSeconds -= itemCurrentSeconds;
									itemCurrentSeconds = 0;
									dw.setW(itemCurrentSeconds);
									dwTotal.setList(db.getAllItems(program.id));
									dwTotal.setW(currentTotalSeconds);
									timeText.setText(getResources().getString(R.string.text_skipping));
									// Ends the item the same way a natural end does, but without
									// its vibration or sound, because those fire only from the
									// tick at exactly zero.
									HandleWhenEnd();
								}

							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

   	private void LoadSettings() {
		// Reads the preferences shared with the Settings screen. Unset keys fall back to the
		// defaults given here.
		SharedPreferences pref = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		keepSecreenOn = pref.getBoolean("screenon", false);
		orientation = pref.getInt("orientation", 0);
		showProg = pref.getBoolean("showProg", true);
		vibratesilent = pref.getBoolean("vibratesilent", false);
		drawcurrent = pref.getBoolean("drawcurrent", true);
		drawtotal = pref.getBoolean("drawtotal", true);
		keepalive = pref.getBoolean("keepalive", false);
		pauseifringing = pref.getBoolean("pauseifringing", true);
		
		if(drawcurrent)
		{
			if(dw!=null)
			{
			dw.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(dw!=null)
			{
			dw.setVisibility(View.GONE);
			}
		}
		
		if(drawtotal)
		{
			if(dwTotal!=null)
			{
			dwTotal.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(dwTotal!=null)
			{
			dwTotal.setVisibility(View.GONE);
			}
		}
		
		// keepalive holds the wake lock so the countdown continues while the screen is off;
		// otherwise the lock is released.
		if(keepalive)
		{
			if(wl!=null)
			{
				wl.acquire();
			}
		}
		else
		{
			if(wl!=null)
			{
				wl.release();
			}
		}
			
		if (keepSecreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Orientation preference: 0 follows the device, 1 forces portrait, and any other value
		// forces landscape.
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		if (!showProg) {
			progNameText.setVisibility(View.GONE);
		}
		else
		{
			progNameText.setVisibility(View.VISIBLE);
		}
	}

   	private void ShowSettings() {
   		Intent intent = new Intent(this, Settings.class);
   		this.startActivity(intent);
   	}
   	
   	private void RefreshItems() {
		// The old list is cleared and then replaced by a fresh database list. This also undoes the
		// front trimming done during a run, and the adapter is rebuilt on the new list.
		items.clear();
		items = db.getAllItems(progId);
		if(itemListView!=null)
		{
		itemListView.setAdapter(new CustomListAdapter(this, items));
		}
	}
   	
	private void ShowEditItem(int index) {
		
		FragmentManager fm = getSupportFragmentManager();
		edDialog = new CustomItemEditDialog();
		edDialog.show(fm, "edititemfrag");
		fm.executePendingTransactions();
		
		final Dialog d = edDialog.getDialog();
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		
		lasEditId = index;
		// Splits the stored seconds by repeated subtraction. Example: 3725 gives 1 hour, then 2
		// minutes, leaving 5 seconds.
		int secs = items.get(index).seconds;
		int hours = 0;
		int mins = 0;
		while (secs >= 3600) {
			secs -= 3600;
			hours++;
		}
		while (secs >= 60) {
			secs -= 60;
			mins++;
		}

		// The split values are also handed to the dialog object, along with being shown in its
		// text fields.
		edDialog.hours = hours;
		edDialog.minutes = mins;
		edDialog.seconds = secs;		
	
		Spinner soundSpinner = (Spinner) d.findViewById(R.id.soundSpinner);

		// Spinner positions are set directly from the stored codes, so a spinner's position number
		// and the stored code are the same value.
		soundSpinner.setSelection(items.get(index).sound);
		
		EditText et = (EditText) d.findViewById(R.id.itemName);
		et.setText(items.get(index).name);
		TextView tv = (TextView) d.findViewById(R.id.hourstext);
		tv.setText(String.valueOf(hours));
		TextView tv2 = (TextView) d.findViewById(R.id.minutestext);
		tv2.setText(String.valueOf(mins));
		TextView tv3 = (TextView) d.findViewById(R.id.secondstext);
		tv3.setText(String.valueOf(secs));
		Spinner spin = (Spinner) d.findViewById(R.id.colorSpinner);
		spin.setSelection(items.get(index).color);
		Spinner spin2 = (Spinner) d.findViewById(R.id.vibrateSpinner);
		spin2.setSelection(items.get(index).vibration);

		Button okBtn = (Button) d.findViewById(R.id.editItemOkBtn);
		okBtn.setTypeface(tf);
		okBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {

	        	// The dialog closes only when the values were accepted; on a zero time it stays
	        	// open showing the alert.
	        	boolean dismiss = EditDialogOkClicked(d);

	    		if(dismiss)
	    		{
	    			d.dismiss();
	    		}
				}
	        });
	}
	
	public boolean CreateDialogOkClicked(Dialog d) {
		EditText et = (EditText) d.findViewById(R.id.itemName);
		TextView tv = (TextView) d.findViewById(R.id.hourstext);
		TextView tv2 = (TextView) d.findViewById(R.id.minutestext);
		TextView tv3 = (TextView) d.findViewById(R.id.secondstext);
		Spinner spin = (Spinner) d.findViewById(R.id.colorSpinner);
		Spinner spin2 = (Spinner) d.findViewById(R.id.vibrateSpinner);
		Spinner spin3 = (Spinner) d.findViewById(R.id.soundSpinner);

		// Total seconds = hours * 3600 + minutes * 60 + seconds; for example, 1, 30 and 0 give
		// 5400.
		int total = (Integer.parseInt(tv.getText().toString()) * 60 * 60)
				+ (Integer.parseInt(tv2.getText().toString()) * 60)
				+ Integer.parseInt(tv3.getText().toString());

		if(total==0)
		{
			Helper.ShowAlert(getResources().getString(R.string.text_enter_time), mainContext);
			return false;
		}
		else
		{
	
		// The new item gets its order key from the database for this program.
		int arrange = db.getNewArrange(progId);

		// The spinners' selected ids are stored as the color, vibration and sound codes.
		db.insertItem(et.getEditableText().toString(),
				String.valueOf(progId), String.valueOf(total), String
						.valueOf(spin.getSelectedItemId()), String
						.valueOf(arrange), String.valueOf(spin2
						.getSelectedItemId()), String.valueOf(spin3
						.getSelectedItemId()));
		RefreshItems();
		// After the list is reloaded from the database, a paused run adds the new item to the
		// time left and drops its finished items again, so it goes on where it was. When
		// stopped, the full bars are redrawn instead.
		if(!hasStopped)
		{
		currentTotalSeconds += total;
		initAfterChange();
		}
		else
		MaximizeGraphics();
		}
		
		return true;
	}
	
	public boolean EditDialogOkClicked(Dialog d) {
		EditText et = (EditText) d.findViewById(R.id.itemName);
		TextView tv = (TextView) d.findViewById(R.id.hourstext);
		TextView tv2 = (TextView) d.findViewById(R.id.minutestext);
		TextView tv3 = (TextView) d.findViewById(R.id.secondstext);
		Spinner spin = (Spinner) d.findViewById(R.id.colorSpinner);
		Spinner spin2 = (Spinner) d.findViewById(R.id.vibrateSpinner);
		Spinner spin3 = (Spinner) d.findViewById(R.id.soundSpinner);

		int total = (Integer.parseInt(tv.getText().toString()) * 60 * 60)
				+ (Integer.parseInt(tv2.getText().toString()) * 60)
				+ Integer.parseInt(tv3.getText().toString());

		if(total==0)
		{
			Helper.ShowAlert(getResources().getString(R.string.text_enter_time), mainContext);
			return false;
		}
		else
		{
		// The update keeps the item's existing arrange value, so editing never changes its
		// position in the list.
		db.updateItem(String.valueOf(items.get(lasEditId).id), et
				.getEditableText().toString(), String.valueOf(total), String
				.valueOf(spin.getSelectedItemId()), String
				.valueOf(items.get(lasEditId).arrange), String.valueOf(spin2
				.getSelectedItemId()), "1", String.valueOf(spin3
				.getSelectedItemId()));
		RefreshItems();
		if(!hasStopped)
		loadNext();
		else
		MaximizeGraphics();
		}
		
		return true;
	}
	
	private void ShowItemDialog(int index) {
		
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.itemdialog);
		d.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		// editItemIndex is kept in a field because the up and down buttons change it while this
		// dialog stays open.
		editItemIndex = index;
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		d.getWindow().setAttributes(lp);
		d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		d.getWindow().setGravity(Gravity.CENTER);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);

		// Edit button pressed
		ImageButton editBtn = (ImageButton) d.findViewById(R.id.edititem_edit);
		editBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				d.dismiss();
				ShowEditItem(editItemIndex);
			}
	        });

		// Delete button pressed
		ImageButton delBtn = (ImageButton) d.findViewById(R.id.edititem_delete);
		delBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				ConfirmDelete(editItemIndex);
				d.dismiss();
			}
	        });

		// Up button
		ImageButton upBtn = (ImageButton) d.findViewById(R.id.edititem_up);
		upBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				if (editItemIndex > 0) {
					// Moves the item up by shifting its order key down one and its upper
					// neighbour's key up one. Example: keys 4 and 5 at positions 1 and 2 become 5
					// and 4. The index then follows the item, so repeated presses keep moving the
					// same entry.
					db.updateItemArrange(String.valueOf(items.get(editItemIndex).id), String.valueOf(items.get(editItemIndex).arrange-1));
					db.updateItemArrange(String.valueOf(items.get(editItemIndex-1).id), String.valueOf(items.get(editItemIndex-1).arrange+1));
					editItemIndex--;
					RefreshItems();
					MaximizeGraphics();
				}
			}
	        });

		// Down button
		ImageButton downBtn = (ImageButton) d.findViewById(R.id.edititem_down);
		downBtn.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				if (editItemIndex < items.size()-1) {
					// Mirror of the up button; the last entry cannot move down.
					db.updateItemArrange(String.valueOf(items.get(editItemIndex).id), String.valueOf(items.get(editItemIndex).arrange+1));
					db.updateItemArrange(String.valueOf(items.get(editItemIndex+1).id), String.valueOf(items.get(editItemIndex+1).arrange-1));
					editItemIndex++;
					RefreshItems();
					MaximizeGraphics();
				}
			}
	        });

		LinearLayout doneLayout = (LinearLayout)d.findViewById(R.id.itemdialoglayout);
		doneLayout.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
				d.dismiss();
			}
	        });
		
		d.show();
	}
	
	private void ConfirmDelete(final int index) {
		
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.app_name))
		.setIcon(R.drawable.ic_launcher)
		.setMessage(getResources().getString(R.string.text_delete_item))
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

			        @Override
					public void onClick(DialogInterface dialog,
							int which) {

						// Deletes by database id, then reloads the list and resets the bars or the
						// current countdown in the same way create and edit do.
						db.deleteItem(String.valueOf(items.get(index).id));
						RefreshItems();
						if(!hasStopped)
						loadNext();
						else
						MaximizeGraphics();

					}
				}).setNegativeButton(android.R.string.no, null).show();
	}
	
	/**
	 * Adapter over the given list. Row ids are just positions, and rows are CustomView instances
	 * that get reused.
	 */
	public class CustomListAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<TRItem> list;

		public CustomListAdapter(Context c , List<TRItem> l ) {
			this.mContext = c;
			this.list = l;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		public Object getItemObj(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CustomView cView;
			if (convertView == null) {
				// Rows with an empty name show only the time; named rows show the name and the
				// time on two lines.
				if(list.get(position).name.length()==0)
		    	{
					cView = new CustomView(mContext,Helper.ConvertToTimeText(list.get(position).seconds),list.get(position).color,list.get(position).id);
		    	}
				else
				{
					cView = new CustomView(mContext,list.get(position).name+"\n"+Helper.ConvertToTimeText(list.get(position).seconds),list.get(position).color,list.get(position).id);
				}
				
			} else {
				// A recycled row gets new text and a new background so it matches its new
				// position.
				cView = (CustomView)convertView;
				cView.mTitle.setTextSize(40);
				cView.mTitle.setTypeface(tf);
				if(list.get(position).name.length()==0)
		    	{
					cView.setTitle(Helper.ConvertToTimeText(list.get(position).seconds));
		    	}
				else
				{
				cView.setTitle(list.get(position).name+"\n"+Helper.ConvertToTimeText(list.get(position).seconds));
				}
		        cView.mTitle.setTextColor(Color.WHITE);
				
				if (list.get(position).color == 0) {
					cView.setBackgroundResource(R.drawable.blackbuttonlist);
				} else if (list.get(position).color == 1) {
					cView.setBackgroundResource(R.drawable.redbuttonlist);
				} else if (list.get(position).color == 2) {
					cView.setBackgroundResource(R.drawable.bluebuttonlist);
				} else if (list.get(position).color == 3) {
					cView.setBackgroundResource(R.drawable.greenbuttonlist);
				} else if (list.get(position).color == 4) {
					cView.setBackgroundResource(R.drawable.violetbuttonlist);
				} else if (list.get(position).color == 5) {
					cView.setBackgroundResource(R.drawable.orangebuttonlist);
				}
				
			}

			return cView;
		}

	}
}
