package com.melvifen.timerunner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

//Class containing helper methods for showing messages and formatting time
public class Helper
{	
	public static void ShowAlert(String inpText, Context active)
	{
		//Show alert with given text, no callback
		new AlertDialog.Builder(active)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(active.getResources().getString(R.string.app_name))
        .setMessage(inpText)
        .setPositiveButton(active.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() 
        {
            // An empty listener still gives the button and dismisses the dialog when tapped.
            public void onClick(DialogInterface dialog, int whichButton) 
            {   
                //Do nothing here
            }
        })
        .show();
	}
	
	/**
	 * Returns hours:minutes:seconds with each part padded to two digits, e.g. 3725 gives
	 * "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
	 */
	public static String ConvertToTimeText(int input)
	{
		//Convert given number of seconds to hr:min:sec format and return
		int hours = 0;
		while (input >= 3600)
		{
			//Count hours from total seconds
			hours++;
			input = input - 3600;
		}
		
		//Count minutes from reminding seconds
		int minutes = 0;
		// Runs after the hour loop, so input is under 3600 here and minutes stay below 60.
		while (input >= 60)
		{
			minutes++;
			input = input - 60;
		}
		
		//Add zero to beginning for items with single numbers, eg 01, 06
		String output = "";
		if (hours < 10)
		{
			output = output + "0";
		}
		output = output + String.valueOf(hours);
		output = output + ":";
		
		if (minutes < 10)
		{
			output = output + "0";
		}
		output = output + (String.valueOf(minutes));
		output = output + ":";
		// After both loops the remaining input is the seconds part, below 60.
		if (input < 10)
		{
			output = output + "0";
		}			
		output = output + String.valueOf(input);
		
		return output;	
	}
	
	public static void ShowNotification(String text,Context activity)
	{
		//Show a short notification toast with given text
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
