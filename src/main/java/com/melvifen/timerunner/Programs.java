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
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvifen.timerunner.CustomMenu.OnMenuItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen that lists the saved programs. It opens, creates, edits, deletes and describes them,
 * and holds the settings and the custom menu.
 */
public class Programs extends FragmentActivity implements OnItemClickListener, OnItemLongClickListener, OnMenuItemSelectedListener{

	private ImageButton createNew; //Create new program button
	private ListView progListView; // List view to show programs
	private List<TRProgram>programs; //List of programs loaded from the database
	private Database db; //Database object
	private int lasEditId=0; //Id of currently edited program
	private boolean keepSecreenOn =false; //Keep the screen on
	private int orientation=0; //Orientation setting
	private boolean vibratesilent =false; //Vibrate the device in silent mode
	private boolean drawcurrent=true; //Draw current time counter
	private boolean drawtotal=true; //Draw total time counter
	private boolean keepalive=false; //Keep the app active
	private int listSort=0; //Sorting method
	Typeface tf; //Typeface for custom font use
	Context mainContext; //Context of this activity
	private ImageButton listButton; //General menu button list
	CustomProgramEditDialog epDialog=null; //Dialog for editing a program
	CustomProgramCreateDialog crDialog=null; //Dialog for creating a program
	CustomProjectInfo inDialog=null; //Dialog for showing program info
	private CustomMenuItem settingsMenuItem; //Menu item for the settings
	private CustomMenuItem infoMenuItem; //Menu item for the info
	private CustomMenuItem helpMenuItem; //Menu item for the help
	private CustomMenu mMenu; //The custom menu window
	public static final int MENU_ITEM_SETTINGS=1; //Settings menu item id
	public static final int MENU_ITEM_INFO=2; //Info menu item id
	public static final int MENU_ITEM_HELP=3; //Help menu item id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Set the streammusic type
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//Set the main context for this activity
		mainContext=this;
		//Create the program objects array list
		programs= new ArrayList<TRProgram>();
		//If the database is not opened, open it
		if (db==null)
		{
			db= new Database(this);
		}
		//Load the custom font
		tf = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		// Views are only found after this line, so every findViewById in onCreate depends on this
		// order.
		setContentView(R.layout.activity_program);
		//Load the settings
		LoadSettings();
		//Set the textview to use the custom font
		TextView mTextView= (TextView)findViewById(R.id.programText);
		mTextView.setTypeface(tf);
		//Set the listview
		progListView=(ListView)findViewById(R.id.programList);
		//Set on click listener to open the program
		progListView.setOnItemClickListener(this);
		//Set on long click listener to show the edit menu
		progListView.setOnItemLongClickListener(this);
		
		createNew= (ImageButton)findViewById(R.id.program_createnew);
		//Set the create new button to show the createnew dialog
		createNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowCreateProgram();
			}
		});
		//Sett the list button to open up the general menu
		listButton=(ImageButton)findViewById(R.id.item_list);
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				doMenu();
			}
		});
		ImageButton sortButton=(ImageButton)findViewById(R.id.program_sort);
		//Set the sort button to sort according to the type
		sortButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Toggles between the two sort modes, 0 and 1, and reloads the list in the new
				// order.
				if (listSort==0)listSort=1;
				else listSort=0;
				RefreshPrograms();
				
			}
		});
		
		mMenu= new CustomMenu(this, this,getLayoutInflater());
		//Set the config related items
		mMenu.setHideOnSelect(true);
		// Four items fit on a row in portrait and eight in landscape.
		mMenu.setItemsPerLineInPortraitOrientation(4);
		mMenu.setItemsPerLineInLandscapeOrientation(8);
		//Create the menu items
		loadMenuItems();
		//Update the programs list
		RefreshPrograms();
	}
	private void ShowSettings()
	{
		Intent intent= new Intent(this,Settings.class);
		startActivity(intent);
	}
	private void ShowHelp()
	{
		Intent intent= new Intent(this,Help.class);
		startActivity(intent);
	}
	private void ShowInfo()
	{
		Intent intent= new Intent(this,Info.class);
		startActivity(intent);
	}
	/* Show the menu dialog */
	private void doMenu()
	{
		
		// Toggles the menu: it closes if already open, otherwise it opens anchored to the main
		// layout.
		if (mMenu.isShowing()) mMenu.hide();
		else 
		{
			View mView=findViewById(R.id.programLinearLayout1);
			mMenu.show(mView);
		}
	}
	/* Load and assing the menu items */
	private void loadMenuItems()
	{		
		ArrayList<CustomMenuItem> ml= new ArrayList<CustomMenuItem>();
		settingsMenuItem= new CustomMenuItem();
		settingsMenuItem.setCaption(getResources().getString(R.string.text_settings));
		settingsMenuItem.setImageResourceId(R.drawable.button_settings);
		settingsMenuItem.setId(MENU_ITEM_SETTINGS);
		ml.add(settingsMenuItem);
		
		infoMenuItem= new CustomMenuItem();
		infoMenuItem.setCaption(getResources().getString(R.string.text_info));
		infoMenuItem.setImageResourceId(R.drawable.button_info);
		infoMenuItem.setId(MENU_ITEM_INFO);
		ml.add(infoMenuItem);
		
		helpMenuItem= new CustomMenuItem();
		helpMenuItem.setCaption(getResources().getString(R.string.text_help));
		helpMenuItem.setImageResourceId(R.drawable.button_help);
		helpMenuItem.setId(MENU_ITEM_HELP);
		ml.add(helpMenuItem);
		
		// Items are only replaced while the menu is hidden. Any exception from setMenuItems is
		// swallowed, so the menu may stay empty.
		if (!mMenu.isShowing())
		{
			try 
			{
				mMenu.setMenuItems(ml);
			}
			catch (Exception fe){}
		}
	}
	/* Shows the create program dialog */
	private void ShowCreateProgram()
	{
		FragmentManager fm = getSupportFragmentManager();
		crDialog = new CustomProgramCreateDialog();
		//Show the dialog
		crDialog.show(fm, "createprogfrag");
		// Runs the pending show transaction now, so getDialog() returns the created dialog instead
		// of null and its views can be looked up below.
		fm.executePendingTransactions();
		//Get the dialof
		final Dialog dialog =crDialog.getDialog();
		dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //Assing the custom font to all the items
        TextView tv1=(TextView)dialog.findViewById(R.id.progInfoText);
        tv1.setTypeface(tf);
        TextView tv2=(TextView)dialog.findViewById(R.id.programDefText);
        tv2.setTypeface(tf);
		CheckBox vibrationBox= (CheckBox)dialog.findViewById(R.id.programVibration);
		vibrationBox.setTypeface(tf);
		CheckBox soundsBox= (CheckBox)dialog.findViewById(R.id.programSounds);
		soundsBox.setTypeface(tf);
		CheckBox repeatBox= (CheckBox)dialog.findViewById(R.id.programRepeat);
		repeatBox.setTypeface(tf);
        EditText editText=(EditText)dialog.findViewById(R.id.programName);
        editText.setTypeface(tf);
    	editText.setText("");
    	EditText editText2=(EditText)dialog.findViewById(R.id.progInfo);
        editText2.setTypeface(tf);
    	editText2.setText("");
        final Button okButton=(Button)dialog.findViewById(R.id.editProgOkBtn);
        okButton.setTypeface(tf);
        //When the button is clicked
        okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Callbacik when the ok button is clicked
        		if (CreateDialogOkClicked(dialog))
				dialog.dismiss();
			}
		});
        TextView mTitle=(TextView)dialog.findViewById(R.id.programText);
        mTitle.setTypeface(tf);
	}
	public boolean EditDialogOkClicked(Dialog dialog)
	{
		EditText editText=(EditText)dialog.findViewById(R.id.programName);
		EditText editText2=(EditText)dialog.findViewById(R.id.progInfo);
		CheckBox vibrationBox= (CheckBox)dialog.findViewById(R.id.programVibration);
		CheckBox repeatBox= (CheckBox)dialog.findViewById(R.id.programRepeat);
		CheckBox soundsBox= (CheckBox)dialog.findViewById(R.id.programSounds);
		// Check boxes are stored as 1 for checked and 0 for unchecked.
		int vibCheck=0;
		int soundCheck=0;
		int repCheck=0;
		if (vibrationBox.isChecked())vibCheck=1;
		if (soundsBox.isChecked())soundCheck=1;
		if (repeatBox.isChecked())repCheck=1;
		// An empty name shows an alert and returns false, so the dialog stays open for correction.
		if (editText.getEditableText().toString().length()==0)
		{
			Helper.ShowAlert(getResources().getString(R.string.text_program_name), mainContext);
			return false;
		}
		// lasEditId is a position in programs, so the list must not be reloaded with a different
		// order between opening the dialog and pressing OK.
		db.updateProgram(String.valueOf(programs.get(lasEditId).id), editText.getEditableText().toString(), vibCheck, soundCheck, repCheck, editText2.getEditableText().toString());
		RefreshPrograms();
		return true;
	}
	/* Create dialog ok clicked event */
	public boolean CreateDialogOkClicked(Dialog dialog)
	{
		EditText editText=(EditText)dialog.findViewById(R.id.programName);
		EditText editText2=(EditText)dialog.findViewById(R.id.progInfo);
		CheckBox vibrationBox= (CheckBox)dialog.findViewById(R.id.programVibration);
		CheckBox repeatBox= (CheckBox)dialog.findViewById(R.id.programRepeat);
		CheckBox soundsBox= (CheckBox)dialog.findViewById(R.id.programSounds);
		Calendar c = Calendar.getInstance(); 
		// Creation time is stored as local time text, e.g. "2000-01-31 13:05:09", with a 24-hour
		// clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		int vibCheck=0;
		int soundCheck=0;
		int repCheck=0;
		if (vibrationBox.isChecked())vibCheck=1;
		if (soundsBox.isChecked())soundCheck=1;
		if (repeatBox.isChecked())repCheck=1;
		// An empty name shows an alert and returns false, so the dialog stays open for correction.
		if (editText.getEditableText().toString().length()==0)
		{
			Helper.ShowAlert(getResources().getString(R.string.text_program_name), mainContext);
			return false;
		}
		// The -1 is passed as the last argument for every new program.
		db.insertProgram(editText.getEditableText().toString(), formattedDate,vibCheck,soundCheck,repCheck,editText2.getEditableText().toString(), -1);
		RefreshPrograms();
		return true;
	}
	/* Show the edite program dialog */
	private void ShowEditProgram(int id)
	{
		FragmentManager fm = getSupportFragmentManager();
		epDialog = new CustomProgramEditDialog();
		//Show the dialog
		epDialog.show(fm, "editprogfrag");
		// Runs the pending show transaction now, so getDialog() returns the created dialog before
		// its fields are filled.
		fm.executePendingTransactions();
		//Get the dialog
		final Dialog dialog =epDialog.getDialog();
		dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //Assing the custom font to all the items
        TextView tv1=(TextView)dialog.findViewById(R.id.progInfoText);
        tv1.setTypeface(tf);
        TextView tv2=(TextView)dialog.findViewById(R.id.programDefText);
        tv2.setTypeface(tf);
        CheckBox vibrationBox= (CheckBox)dialog.findViewById(R.id.programVibration);
		vibrationBox.setTypeface(tf);
		// The stored flags count as on only when equal to 1. Any other value leaves the box
		// unchecked.
		if (programs.get(id).vibration==1) vibrationBox.setChecked(true);
		else vibrationBox.setChecked(false);
		CheckBox soundsBox= (CheckBox)dialog.findViewById(R.id.programSounds);
		soundsBox.setTypeface(tf);
		if (programs.get(id).sound==1) soundsBox.setChecked(true);
		else soundsBox.setChecked(false);
		CheckBox repeatBox= (CheckBox)dialog.findViewById(R.id.programRepeat);
		repeatBox.setTypeface(tf);
		if (programs.get(id).repeat==1) repeatBox.setChecked(true);
		else repeatBox.setChecked(false);
        EditText editText=(EditText)dialog.findViewById(R.id.programName);
        editText.setTypeface(tf);
    	editText.setText(programs.get(id).name);
    	EditText editText2=(EditText)dialog.findViewById(R.id.progInfo);
        editText2.setTypeface(tf);
    	editText2.setText(programs.get(id).info);
        // Remembers the list position, not the database id. EditDialogOkClicked maps it back
        // through programs when the edit is saved.
        lasEditId=id;
        final Button okButton=(Button)dialog.findViewById(R.id.editProgOkBtn);
        okButton.setTypeface(tf);
        //Prepare for ok button click
        okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Callback when the ok button is clicked
        		if (EditDialogOkClicked(dialog))
				dialog.dismiss();
			}
		});
        TextView mTitle=(TextView)dialog.findViewById(R.id.programText);
        mTitle.setTypeface(tf);
		
	}
	/* Refresh the list and the settings when this view is resumed */
	@Override 
	protected void onResume() 
	{
		// Reloads the list and settings because another activity may have changed them while this
		// one was paused.
		RefreshPrograms();
		LoadSettings();
		super.onResume();
	}
	/* Show the selected program's menu */
	private void ShowProgramDialog(final int id)
	{
		final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.programdialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        // A dim amount of 0 keeps the activity behind fully visible, and only the blur flag below
        // changes it.
        wlmp.dimAmount=0f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
 
        TextView text = (TextView) dialog.findViewById(R.id.program_dialog_text);
		text.setTypeface(tf);
        text.setText(programs.get(id).name);
        
        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.editprogram_edit);
        //Edit program button action
        dialogButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
                dialog.dismiss();
                //Show the edit program dialog
                ShowEditProgram(id);
            }
        });
        
        ImageButton deletedButton = (ImageButton) dialog.findViewById(R.id.editprogram_delete);
        //Edit program button delete
        deletedButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
        		ConfirmDelete(id);
                dialog.dismiss();
                
            }
        });
        
        ImageButton descButton = (ImageButton) dialog.findViewById(R.id.editprogram_desc);
        //Edit program button description
        descButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
        		// Passes the database id of the program, not its list position, because
        		// ShowProjectInfo loads the program from the database.
        		ShowProjectInfo(programs.get(id).id);
            }
        });
        
        LinearLayout mLayout = (LinearLayout) dialog.findViewById(R.id.programdialoglayout);
        mLayout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
        	
        });
        //Show the dialog
        dialog.show();
	}
	
/* Show the information for the 
 * selected program
 * */
private void ShowProjectInfo(int id)
{
	//Get the fragment manager
	FragmentManager fm = getSupportFragmentManager();
	//Create the infodialog
	inDialog = new CustomProjectInfo();
	//Show the dialog
	inDialog.show(fm, "projectinfofrag");
	// Runs the pending show transaction now, so getDialog() returns the created dialog before its
	// text views are looked up.
	fm.executePendingTransactions();
	//Get the dialog
	final Dialog dialog =inDialog.getDialog();
	dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    //Get the text views
    TextView tv1=(TextView)dialog.findViewById(R.id.projectNameText);
    tv1.setTypeface(tf);
    TextView tv2=(TextView)dialog.findViewById(R.id.projectTimeText);
    tv2.setTypeface(tf);
    TextView tv3=(TextView)dialog.findViewById(R.id.projectInfoText);
    tv3.setTypeface(tf);
    //Call back when the view is clicked
    LinearLayout mLayout =(LinearLayout) dialog.findViewById(R.id.projectInfoDialoglayout);
    mLayout.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View arg0) {
			dialog.dismiss();
		}
	});
    //Get the program by id
    TRProgram mProg=db.getProgramById(id);
    tv1.setText(mProg.name);
    //Load and set the timers and time
    tv2.setText( (db.getProgramItemCount(String.valueOf(mProg.id))==0)? getResources().getString(R.string.text_no_timers) : 
    (db.getProgramItemCount(String.valueOf(mProg.id))==1)? "1 "+getResources().getString(R.string.text_timer)+"\n"+
    getResources().getString(R.string.text_total_time)+Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(id))) : 
    db.getProgramItemCount(String.valueOf(mProg.id))+" "+getResources().getString(R.string.text_timers)+"\n"+
    	getResources().getString(R.string.text_total_time)+" "+Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(id))));
    tv3.setText(mProg.info);
}
	/* Confirm the delete click on the program 
	 * @param id position of the program in the list
	 * */
	private void ConfirmDelete(final int id) 
	{
		 
		  new AlertDialog.Builder(this)
		  .setTitle(getResources().getString(R.string.app_name))
	  	  .setIcon(R.drawable.ic_launcher)
		  .setMessage(getResources().getString(R.string.text_delete_program))
		  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		      public void onClick(DialogInterface dialog, int which) {
		    	  
		    	  //Delete the program
		    	  db.deleteProgram(String.valueOf(programs.get(id).id));
		    	  RefreshPrograms();
		    	  return;
		      }

		  })
		  .setNegativeButton(android.R.string.no, null).show();
		  return;
		  
	}
	/* Load the settings */
	private void LoadSettings()
	{	
		// All keys share the private "TIMERUNNERSETT" file. The defaults given here apply when a
		// key was never saved.
		SharedPreferences settings = getSharedPreferences("TIMERUNNERSETT", MODE_PRIVATE);
		keepSecreenOn=settings.getBoolean("screenon", false);
		orientation=settings.getInt("orientation", 0);	
		vibratesilent=settings.getBoolean("vibratesilent", false);
		drawcurrent=settings.getBoolean("drawcurrent", true);
		drawtotal=settings.getBoolean("drawtotal", true);
		keepalive =settings.getBoolean("keepalive", false);
		if (keepSecreenOn ==true) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Orientation 0 lets the device choose, 1 forces portrait, and any other value forces
		// landscape.
		if (orientation==0)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else if (orientation ==1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/* Refresh the program list */
	public void RefreshPrograms()
	{
		// Empties the old list before a new list object replaces it. Adapters built on the old
		// list then show no stale rows.
		programs.clear();
		programs=db.getAllPrograms(listSort);
		// A new adapter is built on every refresh. The null check covers calls made before the
		// list view has been looked up.
		if (progListView!=null)progListView.setAdapter(new CustomListAdapter(this, programs));
	}
	/* Open up the program 
	 * @param progId position of the program in the list
	 * */
	private void OpenProgram(int progId)
	{
		// Passes the program's database id and name to Item. The position is only used to look
		// them up here.
		Intent intent= new Intent(this,Item.class);
		intent.putExtra("PROG_ID", programs.get(progId).id);
		intent.putExtra("PROG_NAME", programs.get(progId).name);
		startActivity(intent);
	}
	/* Show quit dialog */
	private void ShowQuit()
	{
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.quitdialog);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.dimAmount=0f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
 
        //Assing the custom font to all the items
        Button dialogButton = (Button) dialog.findViewById(R.id.quitYesBtn);
        dialogButton.setTypeface(tf);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button deletedButton = (Button) dialog.findViewById(R.id.quitNoBtn);
        deletedButton.setTypeface(tf);
        deletedButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
                dialog.dismiss();
                
            }
        });
        TextView quitText=(TextView)dialog.findViewById(R.id.quitText);
        quitText.setTypeface(tf);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode,
		            KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            arg0.dismiss();
		        }
		        // Back closes the dialog here, and returning false still lets the dialog's own key
		        // handling run.
		        return false;
		    }
		});
		dialog.show();
        
	}
	// List view item click event
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Negative positions are ignored, so only real rows open a program.
		if (position>-1) OpenProgram(position);	
	}
	// List view item long click event
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) 
	{
		// Returns true, so the long click is consumed and lifting the finger opens no program.
		if (arg2>-1)ShowProgramDialog(arg2);
		return true;
	}
	//On back pressed show quit dialog
	@Override
	public void onBackPressed() {
		// Back first closes an open custom menu. Only when no menu is open does it ask to quit.
		if (mMenu.isShowing()==false)ShowQuit();
		else mMenu.hide();
		return;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The hardware menu key toggles the custom menu instead of the system options menu.
		 if (keyCode == KeyEvent.KEYCODE_MENU) {
	        //Toggle the custom menu
	        doMenu();
	        return true;
	     } else {
	        return super.onKeyDown(keyCode, event);
	     }
	}
	/* List adapter to add the custom views to the list */
	public class CustomListAdapter extends BaseAdapter 
	{
	private Context mContext;
	private List<TRProgram>list;
	
    public CustomListAdapter(Context context, List<TRProgram>l) 
    {
        mContext = context;
        list = l;
    }
    public int getCount() {
        return list.size();
    }
    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is the position, and the click handlers use it as an index into programs.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	CustomView cView;
    	 // A new row is built only when there is no recycled view. Otherwise the recycled
    	 // CustomView is refilled with this row's name and total time.
    	 if (convertView == null) cView = new CustomView(mContext, list.get(position).name+"\n"+ Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(list.get(position).id))));
         else 
         {
        	 cView = (CustomView) convertView;
        	 cView.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
        	 cView.mTitle.setTypeface(tf);
        	 // setTitle sets the text size to 20sp again, so the size of 40sp set just above never
        	 // shows.
        	 cView.setTitle(list.get(position).name+"\n"+ Helper.ConvertToTimeText(db.getProgramSeconds(String.valueOf(list.get(position).id))));
        	 cView.mTitle.setTextColor(Color.WHITE);
         }
        return cView;
    }
	}
	 /* Class for the list menu item */
	 private class CustomView extends LinearLayout 
	 {
	  private TextView mTitle;

	  public CustomView(Context context, String title) 
	  {
	   super(context);
	   this.setOrientation(HORIZONTAL);
	   mTitle = new TextView(context);
	   mTitle.setText(title);
	   mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	   mTitle.setTypeface(tf);
	   mTitle.setTextColor(Color.WHITE);
	   addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	   setBackgroundResource(R.drawable.blackbuttonlist);    
	  }

	  public void setTitle(String title) {
	   mTitle.setText(title);
	   mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	   mTitle.setTypeface(tf);
	   mTitle.setTextColor(Color.WHITE);
	  }
	 }
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem customMenuItem) {
		// Matches on the ids given in loadMenuItems. Any other id does nothing.
		if (customMenuItem.getId()==MENU_ITEM_SETTINGS) ShowSettings();
		else if (customMenuItem.getId()==MENU_ITEM_INFO) ShowInfo();
		else if (customMenuItem.getId()==MENU_ITEM_HELP) ShowHelp();
		return;
	}
}
