/*
 * Builds a full-screen dialog for creating an item. It inflates the item layout and fills the
 * color, sound and vibration spinners from string arrays. It keeps an hours, minutes and seconds
 * value that six plus and minus buttons step with wraparound. Picking a sound plays a preview
 * through one MediaPlayer, which MakeSound replaces on each pick and onDestroy releases. The Ok
 * button hands the dialog to the hosting Item activity, which decides whether it closes, while
 * Close always dismisses. The time fields live only in this instance and are never saved, so a
 * recreated dialog starts again at zero.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class CustomItemCreateDialog extends DialogFragment {

	/**
	 * Current timer value. Hours run from 0 to 99 and minutes and seconds from 0 to 59; only the
	 * button handlers below keep them in range, and they copy each change to the matching label.
	 */
	private int hours = 0, minutes = 0, seconds = 0;
	private Typeface tf;
	private AudioManager audMgr;
	/**
	 * Player for the sound preview. It is null until the first sound is picked and again after
	 * onDestroy.
	 */
	private MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen_NoFocus);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viw = inflater.inflate(R.layout.edititem, container);

		// Color 0 is fully transparent, so the window shows only what the inflated layout draws.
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
		 * ADAPTING AND SETTING SOUND SPINNER
		 */
		String[] soundsArray = getResources()
				.getStringArray(R.array.sounds_array);
		Spinner ssp = (Spinner) viw.findViewById(R.id.soundSpinner);
		ArrayAdapter<String> sspAdapter = new ArrayAdapter<String>(
				viw.getContext(), R.layout.spinner_item, soundsArray);
		ssp.setAdapter(sspAdapter);
		
		// Android also reports the spinner's initial selection here. That is position 0, so
		// MakeSound plays nothing for it.
		ssp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MakeSound(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		/*
		 * END OF ADAPTING AND SETTING SOUND SPINNER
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
				// The activity receives the dialog itself, not the time held in this fragment. Its
				// boolean result decides whether the dialog closes, and false leaves it open with
				// its entries intact.
				boolean dismiss = act.CreateDialogOkClicked(getDialog());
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
				// Stepping up past the top wraps to 0: plus at 99 hours shows 0, and minutes and
				// seconds do the same after 59.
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
				// Stepping down from 0 wraps to the top value: minus at 0 hours shows 99, and at 0
				// minutes or seconds it shows 59.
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
		// Stop and release the preview so no sound keeps playing after the dialog is gone. Setting
		// the field to null keeps MakeSound from resetting a player that is already released.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
		
		super.onDestroy();
    }
	
	private void MakeSound(int position){
		// Position 0 of the sound list plays nothing. Positions 1, 2 and 3 load voice1, voice2 and
		// voice4.
		if(position > 0){
			// Get media player to play sound
			float actualVolume = audMgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The stream volume is divided by the stream's own maximum, so a stream volume of 5
			// of 10 gives a player volume of 0.5.
			float maxVolume = audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			float volume = actualVolume / maxVolume;

			// Any earlier preview is reset and released before a new player is created, so quick
			// successive picks play only the latest sound.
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

			// The same ratio goes to the left and right channels, so the preview follows the music
			// stream level.
			mp.setVolume(volume, volume);

			mp.start();
		}
	}
}
