/*
 * Decides on each run whether to show a rate dialog, using launch counts and elapsed days stored
 * as SYSTEM_PREF settings, and records the user's answer. run() counts the launch and stores the
 * first launch time if none is present. Until a remind-later answer sets a last prompt time, it
 * compares against the initial minimums, and after that against the next-prompt minimums. The
 * dialog fragment calls back into this object: rating or declining stops all later prompts, while
 * remind later or cancel restarts the wait.
 */
package com.galverix.notification.stickers.rate;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;

/**
 * Rate prompt shown once enough launches and days have passed. Its counters live in SYSTEM_PREF.
 */
public class RateMeMaybe implements RateMeMaybeFragment.RMMFragInterface {
    private static final String MODULE = "SYSTEM_PREF";
    private static final String KEY_DONT_SHOW_AGAIN = "RMM_DONT_SHOW_AGAIN";
    private static final String KEY_TOTAL_LAUNCH_COUNT = "RMM_TOTAL_LAUNCH_COUNT";
    private static final String KEY_LAUNCHES_SINCE_PROMPT = "RMM_LAUNCHES_SINCE_LAST_PROMPT";
    private static final String KEY_FIRST_LAUNCH_TIME = "RMM_FIRST_LAUNCH_TIME";
    private static final String KEY_LAST_PROMPT_TIME = "RMM_LAST_PROMPT_TIME";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final FragmentActivity activity;
    /**
     * All four minimums default to 0, so without setPromptMinimums the first run that passes the
     * two gates shows the dialog.
     */
    private int minLaunchesUntilInitialPrompt;
    private int minDaysUntilInitialPrompt;
    private int minLaunchesUntilNextPrompt;
    private int minDaysUntilNextPrompt;
    private Boolean runWithoutPlayStore = false;
    private OnRMMUserChoiceListener listener;
    private String dialogMessage;
    private String dialogTitle;
    private String positiveBtn;
    private String negativeBtn;
    private String neutralBtn;

    public RateMeMaybe(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt, int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setRunWithoutPlayStore(Boolean runWithoutPlayStore) {
        this.runWithoutPlayStore = runWithoutPlayStore;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.listener = listener;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public void setNeutralBtn(String neutralBtn) {
        this.neutralBtn = neutralBtn;
    }

    /**
     * Meant to be called once per launch, because each call that gets past the two gates below
     * adds one to both launch counters.
     */
    public void run() {
        if (SharedPrefWrapper.getBoolean(activity, MODULE, KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // Boolean.TRUE.equals treats a null flag as false.
        if (!isPlayStoreInstalled() && !Boolean.TRUE.equals(runWithoutPlayStore)) {
            return;
        }
        // The counts are written before the decision, so the launch that shows the dialog is
        // already included in them.
        int totalLaunches = SharedPrefWrapper.getInt(activity, MODULE, KEY_TOTAL_LAUNCH_COUNT, 0) + 1;
        SharedPrefWrapper.putInt(activity, MODULE, KEY_TOTAL_LAUNCH_COUNT, totalLaunches);
        int launchesSincePrompt = SharedPrefWrapper.getInt(activity, MODULE, KEY_LAUNCHES_SINCE_PROMPT, 0) + 1;
        SharedPrefWrapper.putInt(activity, MODULE, KEY_LAUNCHES_SINCE_PROMPT, launchesSincePrompt);

        long now = System.currentTimeMillis();
        long firstLaunch = getTime(KEY_FIRST_LAUNCH_TIME);
        // Zero means no usable time is stored, which includes an unparseable value, so in that
        // case the first launch time is reset to now.
        if (firstLaunch == 0) {
            firstLaunch = now;
            SharedPrefWrapper.putString(activity, MODULE, KEY_FIRST_LAUNCH_TIME, String.valueOf(now));
        }
        long lastPrompt = getTime(KEY_LAST_PROMPT_TIME);
        // Before any "remind later" the initial minimums apply, afterwards the next-prompt ones.
        boolean show = lastPrompt == 0
                ? totalLaunches >= minLaunchesUntilInitialPrompt && now - firstLaunch >= minDaysUntilInitialPrompt * DAY_MILLIS
                : launchesSincePrompt >= minLaunchesUntilNextPrompt && now - lastPrompt >= minDaysUntilNextPrompt * DAY_MILLIS;
        // Example: with initial minimums of 5 launches and 3 days, the fifth counted run shows the
        // dialog if it comes at least 3 × 86,400,000 ms after the first recorded launch. A fourth
        // run a week later does not show it.
        if (show) {
            // A null message stays null; otherwise each %totalLaunchCount% becomes the count,
            // including this launch.
            String message = dialogMessage == null ? null : dialogMessage.replace("%totalLaunchCount%", String.valueOf(totalLaunches));
            RateMeMaybeFragment fragment = new RateMeMaybeFragment();
            // The app icon and the texts set above go to the fragment, with this object as the
            // callback for the four answers.
            fragment.configure(activity.getApplicationInfo().icon, dialogTitle, message, positiveBtn, neutralBtn, negativeBtn, this);
            fragment.show(activity.getSupportFragmentManager(), "rmmDialog");
        }
    }

    private boolean isPlayStoreInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the store package is absent, which
            // gives the false result.
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private long getTime(String key) {
        try {
            // Times are stored as decimal strings, and a missing key reads as "0".
            return Long.parseLong(SharedPrefWrapper.getString(activity, MODULE, key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onPositive() {
        CommonUtils.openMarketPage(activity, activity.getPackageName());
        SharedPrefWrapper.putBoolean(activity, MODULE, KEY_DONT_SHOW_AGAIN, true);
        if (listener != null) {
            listener.onRMMRateNow();
        }
    }

    @Override
    public void onNeutral() {
        // Setting a last prompt time switches run() to the next-prompt minimums, counted from now
        // and from zero launches.
        SharedPrefWrapper.putString(activity, MODULE, KEY_LAST_PROMPT_TIME, String.valueOf(System.currentTimeMillis()));
        SharedPrefWrapper.putInt(activity, MODULE, KEY_LAUNCHES_SINCE_PROMPT, 0);
        if (listener != null) {
            listener.onRMMRemindLater();
        }
    }

    @Override
    public void onNegative() {
        SharedPrefWrapper.putBoolean(activity, MODULE, KEY_DONT_SHOW_AGAIN, true);
        if (listener != null) {
            listener.onRMMDeclined();
        }
    }

    @Override
    public void onCancelled() {
        // Dismissing the dialog is handled the same as remind later.
        onNeutral();
    }

    public interface OnRMMUserChoiceListener {
        void onRMMRateNow();

        void onRMMRemindLater();

        void onRMMDeclined();
    }
}
