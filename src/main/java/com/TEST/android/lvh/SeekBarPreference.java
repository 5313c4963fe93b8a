/*
 * Shows an int setting as a SeekBar from 0 to MAX inside the preference's dialog: the bar starts
 * at the stored value and writes back only when the dialog closes with a positive answer.
 */
package com.TEST.android.lvh;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A slider for an int setting, as the custom EQ volume "volmul" that VolumePlus reads with getInt.
 */
public class SeekBarPreference extends DialogPreference {

	// VolumePlus sets a band to BAND x volmul x 2: 95 x 7 x 2 = 1330 millibels stays within 1500.
	static final int MAX = 7;

	/**
	 * Set in onCreateDialogView and read in onDialogClosed, so onDialogClosed relies on the dialog
	 * view having been built first.
	 */
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(MAX);
		// With nothing stored yet, the bar starts at 0.
		seekBar.setProgress(getPersistedInt(0));
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog keeps the stored value, even if the bar was moved.
		if (positiveResult) {
			persistInt(seekBar.getProgress());
		}
	}
}
