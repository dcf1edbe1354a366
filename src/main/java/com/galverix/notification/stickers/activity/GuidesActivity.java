/*
 * Shows a guide screen whose preference entries are fitted to the device's system build. The
 * activity inflates its layout, tints the navigation bar on Lollipop and later, and turns on the
 * up arrow. The nested fragment loads the guide preferences and probes the build through RomUtils.
 * From the first match it picks a category title and two red summaries, and it removes entries
 * that do not apply. Both listener methods in the fragment accept every change or click without
 * acting on it.
 */
package com.galverix.notification.stickers.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.utils.LogUtils;
import com.galverix.notification.stickers.utils.RomUtils;

public class GuidesActivity extends AppCompatActivity {

    /**
     * Any exception during setup is logged and printed, so the activity still starts; a null
     * action bar makes the up-arrow call throw and also ends here.
     */
    public void initView(Bundle savedInstanceState) {

        try {
            // styleable
            setContentView(R.layout.activity_guides);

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

        // Layout setup runs right after the superclass call; savedInstanceState is passed along
        // but initView does not read it.
        initView(savedInstanceState);
    }

    public static class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            // The whole setup sits in one try with an empty catch, so a missing key or a failed
            // cast silently leaves the screen partly configured.
            try {
                super.onCreate(savedInstanceState);

                // set pref content view
                addPreferencesFromResource(R.xml.guides);

                //find all preferences
                PreferenceScreen main = (PreferenceScreen) findPreference("main_setting_pref");
                PreferenceCategory guide = (PreferenceCategory) findPreference("guide");
                final Preference guide_mui = findPreference("miui");
                final Preference guide_mui_1 = findPreference("miui_1");
                boolean isMiui = RomUtils.isMiui();
                CharSequence sum = "";
                CharSequence sum_1 = "";

                // From Android M on, the miui entry is taken out of the guide category, but the
                // object stays in hand and is still given a title and summary below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    guide.removePreference(guide_mui);
                }

                // Checks run in order and the first match wins: MIUI, then Huawei, Meizu, OPPO,
                // then Samsung. Each branch blanks the first entry's title and renames the
                // category. Meizu also drops the second entry and fills only the first summary,
                // while Samsung fills only the second.
                if (isMiui) {
                    guide_mui.setTitle("");
                    guide.setTitle(R.string.miui);
                    sum = getText(R.string.miui_sum);
                    sum_1 = getText(R.string.miui_sum_1);
                } else if (RomUtils.isHuawei()) {
                    guide_mui.setTitle("");
                    guide.setTitle(R.string.emui);
                    sum = getText(R.string.emui_sum);
                    sum_1 = getText(R.string.emui_sum_1);
                } else if (RomUtils.isMeizu()) {
                    main.removePreference(guide_mui_1);
                    guide_mui.setTitle("");
                    guide.setTitle(R.string.flyme);
                    sum = getText(R.string.flyme_sum);
                } else if (RomUtils.isOppoDevice()) {
                    guide_mui.setTitle("");
                    guide.setTitle(R.string.coloros);
                    sum = getText(R.string.coloros_sum);
                    sum_1 = getText(R.string.coloros_sum_1);
                } else if (RomUtils.isSamsung(getActivity())) {
                    guide_mui.setTitle("");
                    guide.setTitle(R.string.samsung);
                    sum_1 = getText(R.string.samsung_sum);
                } else {
                    main.removePreference(guide_mui_1);
                    main.removePreference(guide);
                }

                // Each summary is wrapped so that one red span covers its full length; for an
                // empty summary the span covers nothing.
                Spannable pSummary = new SpannableString(sum);
                pSummary.setSpan(new ForegroundColorSpan(Color.RED), 0, pSummary.length(), 0);
                guide_mui.setSummary(pSummary);

                Spannable pSummary_1 = new SpannableString(sum_1);
                pSummary_1.setSpan(new ForegroundColorSpan(Color.RED), 0, pSummary_1.length(), 0);
                guide_mui_1.setSummary(pSummary_1);

            } catch (Exception ignored) {
            }
        }

        /**
         * Accepts every change without storing anything.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }

        /**
         * Reports every click as handled without doing anything.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    }
}
