package com.galverix.notification.stickers.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;

/**
 * Donate form: the radioDonate group names the product to buy.
 */
public class DonateView extends RelativeLayout {
	public DonateView(Context context) {
		super(context);
		inflate(context, R.layout.donate, this);
	}
}
