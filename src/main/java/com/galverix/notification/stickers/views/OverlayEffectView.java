/*
 * Inflates an overlay layout and exposes its child with id anchor through getAnchor. Any inflation
 * error is caught and logged, and anchor then stays null.
 */
package com.galverix.notification.stickers.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.utils.LogUtils;

public class OverlayEffectView extends RelativeLayout {

	private View anchor;
	public OverlayEffectView(Context context) {
		super(context);
		setupView(context);
	}
	@SuppressLint("ClickableViewAccessibility")
	private void setupView(Context context) {
		try {
			inflate(context, R.layout.view_effect_overlay, this);
			anchor = this.findViewById(R.id.anchor);
		}catch (Exception e) {
			LogUtils.logError(e.getMessage());
		}


	}

	/**
	 * Returns null if inflation failed in setupView.
	 */
	public View getAnchor() {
		return anchor;
	}
}
