/*
 * Shows the same program layout as the create dialog, full-screen with a transparent window and
 * only Ok and Close buttons. Close always dismisses.
 */
package com.melvifen.timerunner;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class CustomProgramEditDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen_NoFocus);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viw = inflater.inflate(R.layout.editprogram, container);
		
		this.getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0));
		

		/*
		 * START OK & CLOSE BUTTON LISTENERS
		 */
		// Ok Button
		Button btn0 = (Button) viw.findViewById(R.id.editProgOkBtn);
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Programs act = (Programs) getActivity();
				// Ok goes to EditDialogOkClicked instead of the create handler, and the dialog
				// closes only when that returns true. The host must be a Programs activity or the
				// cast above fails.
				boolean dismiss = act.EditDialogOkClicked(getDialog());
				if(dismiss){
					getDialog().dismiss();
				}
			}
		});

		// Close Button
		Button btn1 = (Button) viw.findViewById(R.id.editProgCloseBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		/*
		 * END OF ALL LISTENERS
		 */
		
		return viw;
	}
}
