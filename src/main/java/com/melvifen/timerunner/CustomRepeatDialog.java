/*
 * Shows the repeatdialog layout as a full-screen dialog fragment with a transparent window
 * background, set up exactly like the project info dialog.
 */
package com.melvifen.timerunner;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomRepeatDialog extends DialogFragment {

	public CustomRepeatDialog() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps this fragment across configuration changes instead of
	    // creating a new one.
	    this.setRetainInstance(true);
	    this.setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflate the layout to use as dialog or embedded fragment
	    View dlgView = inflater.inflate(R.layout.repeatdialog, container);
	    
	    // A transparent window background leaves only the inflated layout visible.
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    return dlgView;
	}

}
