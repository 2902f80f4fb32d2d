/*
 * Gives every dialog fragment built on it the normal dialog style with the
 * Theme_Trans_NoTitleBar_Fullscreen theme, applied in onCreate before the dialog is built.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valtetro.goodstudent.middle.R;

/**
 * 弹出dialog
 */
public class BaseFragmentDialog extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.Theme_Trans_NoTitleBar_Fullscreen);
	}
}
