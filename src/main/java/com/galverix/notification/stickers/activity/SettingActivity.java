/*
 * Shows the main settings screen and copies two switch values into the preference file named
 * SYSTEM_PREF. The activity sets its layout, tints the navigation bar on Lollipop and later, and
 * shows an up arrow. Its nested fragment loads the settings resource and registers itself as
 * change listener on the animation and wake switches. It then writes each new value through
 * SharedPrefWrapper as soon as the switch changes.
 */
package com.galverix.notification.stickers.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.LogUtils;

public class SettingActivity extends AppCompatActivity {

    /**
     * Init this activity
     */
    public void initView(Bundle savedInstanceState) {
        // Setup failures, including a null action bar, are logged and printed instead of being
        // thrown.
        try {
            // styleable
            setContentView(R.layout.activity_setting);

            // change color navigation bar lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // set color for navigation bar
                window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
            }

            // Add back arrow to the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    public static class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);

                // set pref content view
                addPreferencesFromResource(R.xml.main_settings);

                // Both casts expect these keys to name switch preferences. A missing key gives
                // null, so the listener call throws and the empty catch swallows it, which leaves
                // any later switch unregistered.
                SwitchPreference enable_animation = (SwitchPreference) findPreference("enable_animation");
                enable_animation.setOnPreferenceChangeListener(this);

                SwitchPreference wake_phone_from_notification = (SwitchPreference) findPreference("wake_phone_from_notification");
                wake_phone_from_notification.setOnPreferenceChangeListener(this);

            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                // Keys are compared ignoring case. The new value is cast to Boolean, which a
                // switch supplies, and saved under the same key in SYSTEM_PREF; any other key is
                // ignored.
                if ("enable_animation".equalsIgnoreCase(preference.getKey())) {
                    SharedPrefWrapper.putBoolean(getActivity(), "SYSTEM_PREF", "enable_animation", (Boolean) newValue);
                } else if ("wake_phone_from_notification".equalsIgnoreCase(preference.getKey())) {
                    SharedPrefWrapper.putBoolean(getActivity(), "SYSTEM_PREF", "wake_phone_from_notification", (Boolean) newValue);
                }
            } catch (Exception ex) {
                LogUtils.logError(ex.getMessage());
            }
            // Returning true lets the switch keep its new state even when saving failed and was
            // only logged.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    }
}
