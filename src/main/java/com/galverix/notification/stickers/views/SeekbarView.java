/*
 * Wraps a SeekBar whose shown and returned values are shifted by a minimum and scaled by a
 * multiplier. The bar itself runs from 0 to its max. getProgress returns the bar position plus
 * min. The label shows (min + position) * multi followed by unit. setMin, setMulti and setUnit
 * take effect on the label only at the next progress change.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galverix.notification.stickers.R;

public class SeekbarView extends RelativeLayout {
	String title = "";
	SeekBar seekBar;
	/**
	 * Holds the raw bar position, not yet offset by min.
	 */
	int progress = 0;
	int min = 0;
	int multi = 1;
	String unit = "";

	public SeekbarView(Context context) {
		super(context);
		setupView(context);
	}
	public SeekbarView(Context context, String prefName) {
		super(context);
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.duration, this);
		seekBar = this.findViewById(R.id.seekBar);
		// The bar range is 0 to 25 until setMax changes it.
		seekBar.setMax(25);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				SeekbarView.this.progress = progress;
				TextView txtUnit = SeekbarView.this.findViewById(R.id.txtUnit);
				// For example, with min 1, position 4, multi 5 and unit "s", the label reads
				// "25s".
				txtUnit.setText(String.valueOf((min + progress) * multi) + unit);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	public int getProgress() {
		return progress + min;
	}
	public void setMax(int i) {
		seekBar.setMax(i);
	}

	public void setMin(int i) {
		this.min = i;
	}

	public void setMulti(int i) {
		this.multi = i;
	}

	public void setProgress(int i) {
		// Converts an outside value back to a bar position, so with min 1, setProgress(5) places
		// the bar at 4.
		progress = i - min;
		seekBar.setProgress(progress);
		TextView txtUnit = this.findViewById(R.id.txtUnit);
		txtUnit.setText(String.valueOf((progress + min) * multi) + unit);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
