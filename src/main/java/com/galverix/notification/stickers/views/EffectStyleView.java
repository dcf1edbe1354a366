/*
 * Builds a vertical radio list of effect styles from two parallel string-array resources and
 * preselects the one stored under "EFFECT_STYLE" for the given preference name. setupView creates
 * one RadioButton per display entry, with its array index as view id and the matching value string
 * as tag. setCurrentState then checks whichever button's tag equals the requested value.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;

public class EffectStyleView extends RelativeLayout {
	/**
	 * Stays empty unless the two-argument constructor supplies a name; passed to SharedPrefWrapper
	 * as the preference name.
	 */
	String prefName = "";

	public EffectStyleView(Context context) {
		super(context);
		setupView(context);
	}
	public EffectStyleView(Context context, String prefName) {
		super(context);
		this.prefName = prefName;
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.effect_style, this);
		RadioGroup radioGroup = findViewById(R.id.radioEffectStyle);

		String[] entries = getResources().getStringArray(R.array.effect_style_entries);
		String[] values = getResources().getStringArray(R.array.effect_style_values);

		RadioButton rdbtn[] = new RadioButton[entries.length];
		radioGroup.setOrientation(RadioGroup.VERTICAL);

		for(int i= 0; i < entries.length; i++){
			rdbtn[i]  = new RadioButton(context);
			radioGroup.addView(rdbtn[i]);
			rdbtn[i].setText(entries[i]);
			// The id equals the array index, so a checked id maps straight back to its position in
			// entries and values.
			rdbtn[i].setId(i);
			// The tag holds the stored value, not the label. The values array must have at least
			// as many items as entries, or this index throws.
			rdbtn[i].setTag(values[i]);
		}
		// "HAHA_POP" is the fallback when nothing is stored yet.
		String currentState = SharedPrefWrapper.getString(context, prefName, "EFFECT_STYLE", "HAHA_POP");
		setCurrentState(currentState);

	}

	public void setCurrentState(String state) {
		RadioGroup radioGroup = findViewById(R.id.radioEffectStyle);
		int count = radioGroup.getChildCount();
		for (int i=0;i<count;i++) {
			View o = radioGroup.getChildAt(i);
			if (o instanceof RadioButton) {
				// Every child must carry a non-null tag here. If no tag matches, nothing is
				// checked by this call.
				if (o.getTag().equals(state)) {
					((RadioButton)o).setChecked(true);
				}
			}
		}
	}
}
