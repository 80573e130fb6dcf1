package com.melvifen.timerunner;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Edit form for an item; it uses the same layout and controls as the create dialog.
 */
public class CustomItemEditDialog extends DialogFragment {

	/**
	 * These fields are public so the caller can set the current time before the view is built; the
	 * labels show these values when the view is created, and they are saved with the fragment.
	 */
	public int hours = 0, minutes = 0, seconds = 0;

	private Typeface tf;
	private AudioManager audMgr;
	private MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen_NoFocus);
		// A fragment rebuilt after rotation takes back the time that was being edited.
		if (savedInstanceState != null) {
			hours = savedInstanceState.getInt("hours");
			minutes = savedInstanceState.getInt("minutes");
			seconds = savedInstanceState.getInt("seconds");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("hours", hours);
		outState.putInt("minutes", minutes);
		outState.putInt("seconds", seconds);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is attached to the container here, and the same view is returned below.
		View viw = inflater.inflate(R.layout.edititem, container);

		// A ColorDrawable of 0 is fully transparent, so the translucent theme shows through.
		this.getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0));

		// Load font
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Sansation_Regular.ttf");

		audMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		/*
		 * ADAPTING COLOR SPINNER
		 */
		String[] colorsArray = getResources().getStringArray(
				R.array.colors_array);
		Spinner csp = (Spinner) viw.findViewById(R.id.colorSpinner);
		ArrayAdapter<String> cspAdapter = new ArrayAdapter<String>(
				viw.getContext(), R.layout.spinner_item, colorsArray);
		csp.setAdapter(cspAdapter);
		/*
		 * END OF ADAPTING COLOR SPINNER
		 */

		/*
		 * ADAPTING SOUND SPINNER
		 */
		String[] soundsArray = getResources()
				.getStringArray(R.array.sounds_array);
		Spinner ssp = (Spinner) viw.findViewById(R.id.soundSpinner);
		ArrayAdapter<String> sspAdapter = new ArrayAdapter<String>(
				viw.getContext(), R.layout.spinner_item, soundsArray);
		// No selection listener is set here, so MakeSound is never called and mp stays null in
		// this dialog.
		ssp.setAdapter(sspAdapter);
		/*
		 * END OF ADAPTING SOUND SPINNER
		 */

		/*
		 * ADAPTING VIBRATE SPINNER
		 */
		String[] vibrateArray = getResources().getStringArray(
				R.array.vibrations_array);
		Spinner vsp = (Spinner) viw.findViewById(R.id.vibrateSpinner);
		ArrayAdapter<String> vspAdapter = new ArrayAdapter<String>(
				viw.getContext(), R.layout.spinner_item, vibrateArray);
		vsp.setAdapter(vspAdapter);
		/*
		 * END OF ADAPTING VIBRATE SPINNER
		 */

		/*
		 * START OK & CLOSE BUTTON LISTENERS
		 */
		// Ok Button
		Button btn0 = (Button) viw.findViewById(R.id.editItemOkBtn);
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Item act = (Item) getActivity();
				// The host must be an Item activity; the dialog closes only when
				// EditDialogOkClicked returns true.
				boolean dismiss = act.EditDialogOkClicked(getDialog());
				if (dismiss) {
					getDialog().dismiss();
				}
			}
		});

		// Close Button
		Button btn1 = (Button) viw.findViewById(R.id.editItemCloseBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		/*
		 * END OF OK & CLOSE BUTTON LISTENERS
		 */

		/*
		 * START OF CHANGING FONTS
		 */
		TextView t = (TextView) viw.findViewById(R.id.textHour);
		t.setTypeface(tf);

		TextView t1 = (TextView) viw.findViewById(R.id.textMinute);
		t1.setTypeface(tf);

		TextView t2 = (TextView) viw.findViewById(R.id.textSecond);
		t2.setTypeface(tf);

		TextView t3 = (TextView) viw.findViewById(R.id.itemText);
		t3.setTypeface(tf);
		/*
		 * END OF CHANGING FONTS
		 */

		/*
		 * START OF TIME HELPER LISTENERS & FONTS FOR TIMER
		 */
		// Set value and font of hour label
		final TextView hourLabel = (TextView) viw.findViewById(R.id.hourstext);
		hourLabel.setText(String.valueOf(hours));
		hourLabel.setTypeface(tf);

		// Set value and font of minute label
		final TextView minuteLabel = (TextView) viw
				.findViewById(R.id.minutestext);
		minuteLabel.setText(String.valueOf(minutes));
		minuteLabel.setTypeface(tf);

		// Set value and font of seconds label
		final TextView secondLabel = (TextView) viw
				.findViewById(R.id.secondstext);
		secondLabel.setText(String.valueOf(seconds));
		secondLabel.setTypeface(tf);

		// Add timer button listeners
		ImageButton plusHours = (ImageButton) viw.findViewById(R.id.plushours);
		plusHours.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hours wrap from 99 back to 0, and minutes and seconds wrap from 59.
				if (hours < 99) {
					hours++;
					hourLabel.setText(String.valueOf(hours));
				} else {
					hours = 0;
					hourLabel.setText(String.valueOf(hours));
				}
			}
		});

		ImageButton plusMinutes = (ImageButton) viw
				.findViewById(R.id.plusminutes);
		plusMinutes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (minutes < 59) {
					minutes++;
					minuteLabel.setText(String.valueOf(minutes));
				} else {
					minutes = 0;
					minuteLabel.setText(String.valueOf(minutes));
				}
			}
		});

		ImageButton plusSeconds = (ImageButton) viw
				.findViewById(R.id.plusseconds);
		plusSeconds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (seconds < 59) {
					seconds++;
					secondLabel.setText(String.valueOf(seconds));
				} else {
					seconds = 0;
					secondLabel.setText(String.valueOf(seconds));
				}
			}
		});

		ImageButton minusHours = (ImageButton) viw
				.findViewById(R.id.minushours);
		minusHours.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Going down from 0 wraps to 99 for hours and to 59 for minutes and seconds.
				if (hours > 0) {
					hours--;
					hourLabel.setText(String.valueOf(hours));
				} else {
					hours = 99;
					hourLabel.setText(String.valueOf(hours));
				}
			}
		});

		ImageButton minusMinutes = (ImageButton) viw
				.findViewById(R.id.minusminutes);
		minusMinutes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (minutes > 0) {
					minutes--;
					minuteLabel.setText(String.valueOf(minutes));
				} else {
					minutes = 59;
					minuteLabel.setText(String.valueOf(minutes));
				}
			}
		});

		ImageButton minusSeconds = (ImageButton) viw
				.findViewById(R.id.minusseconds);
		minusSeconds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (seconds > 0) {
					seconds--;
					secondLabel.setText(String.valueOf(seconds));
				} else {
					seconds = 59;
					secondLabel.setText(String.valueOf(seconds));
				}
			}
		});
		/*
		 * END OF TIMER BUTTONS LISTENERS
		 */

		return viw;
	}
	@Override
    public void onDestroy()
    {
		// The player is released only if one was ever created.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
    }
	private void MakeSound(int position){
		if(position > 0){
			// Get media player to play sound
			float actualVolume = audMgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The stream volume is divided by its maximum, so level 5 of 10 gives a player volume
			// of 0.5.
			float maxVolume = audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			float volume = actualVolume / maxVolume;

			if (mp != null) {
				mp.reset();
				mp.release();
			}

			if (position == 1) {
				mp = MediaPlayer.create(getActivity(), R.raw.voice1);
			} else if (position == 2) {
				mp = MediaPlayer.create(getActivity(), R.raw.voice2);
			} else if (position == 3) {
				mp = MediaPlayer.create(getActivity(), R.raw.voice4);
			}

			// Positions above 3 leave mp without a new player.
			mp.setVolume(volume, volume);

			mp.start();
		}
	}
}
