/*
 * Shows the user's notification effect cards in a folding-cell list and lets each card be edited
 * through dialogs, which write per-card shared preferences keyed by the card id and then patch the
 * card's expanded and summary views found through getViewAtPosition. An action-bar switch, kept in
 * step with whether NotificationService is running, sends the user through the overlay-permission
 * and notification-listener settings screens and broadcasts a switch command. The activity also
 * binds the Play Store in-app billing service into a static binder shared by the purchase queries,
 * the purchase flow and the ad logic, and caches purchase state in the SYSTEM_PREF preferences.
 * When the no-ads item is not owned, an interstitial ad is loaded and shown after a random delay.
 * Nearly every step catches Exception and only logs it, so a failed edit leaves the stored value
 * or the view unchanged and nothing is shown to the user.
 */
package com.galverix.notification.stickers.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.ramotion.foldingcell.FoldingCell;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.adapter.FoldingCellListAdapter;
import com.galverix.notification.stickers.bean.CardEffect;
import com.galverix.notification.stickers.bean.CardEffectUtils;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.rate.RateMeMaybe;
import com.galverix.notification.stickers.service.NotificationService;
import com.galverix.notification.stickers.utils.CardEffectComparator;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.Constants;
import com.galverix.notification.stickers.utils.LogUtils;
import com.galverix.notification.stickers.views.DonateView;
import com.galverix.notification.stickers.views.EffectStyleView;
import com.galverix.notification.stickers.views.FeedbackView;
import com.galverix.notification.stickers.views.InputTextView;
import com.galverix.notification.stickers.views.ListAppsView;
import com.galverix.notification.stickers.views.SeekbarView;
import com.galverix.notification.stickers.views.TagsInputView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.originqiu.library.EditTag;

/**
 * Listens for drawer item selection, ad in-app purchase results and rate prompt choices; onCreate
 * builds the screen and onCreateOptionsMenu wires the service switch.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PlayStorePurchaseListener, RateMeMaybe.OnRMMUserChoiceListener {
    /**
     * Holds the result of the last bindService call in the billing setup, and is read only in the
     * branch that unbinds when no billing service resolves.
     */
    private boolean serviceBound = false;
    /**
     * Set from Settings.canDrawOverlays, either directly in the switch listener or in
     * onActivityResult for request 102; starting the service requires it to be true.
     */
    private boolean overlayPermissionGranted = false;

    /**
     * Static, so the binder outlives a single activity instance; it stays null until
     * onServiceConnected runs and is reset by onServiceDisconnected, and getPurchasedItems throws
     * while it is null.
     */
    public static IInAppBillingService billingService;
    /**
     * The latest connection created by initPurchaseService or purchaseItem; onPause, onStop and
     * onDestroy all try to unbind it.
     */
    private ServiceConnection serviceConnection;
    /**
     * Replaced by each requestNewInterstitial call and cleared by hideInterstitial; a pending ad
     * message keeps its own reference in Message.obj.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in showInterstitial; its callback shows the ad carried by the delayed message, and
     * hideInterstitial removes that message from it.
     */
    private Handler adHandler;
    /**
     * Comes from the options menu, so it is null until onCreateOptionsMenu runs; calls to
     * setServiceSwitchChecked before then throw and are only logged.
     */
    private Switch actionBarSwitch;
    /**
     * Cached result of CommonUtils.isServiceRunning, read again in onCreate, onCreateOptionsMenu
     * and onResume and flipped by toggleNotificationService.
     */
    private boolean serviceEnabled;

    /**
     * Loaded and sorted in onCreate; refreshCardList walks it, and addCard takes its last index as
     * the new card's position.
     */
    ArrayList<CardEffect> cardEffects;
    FoldingCellListAdapter cardAdapter;
    ListView listView;
    /**
     * Holds the what of the delayed ad message so hideInterstitial can remove it; a freshly
     * constructed Message has what 0, so the value stored is 0.
     */
    int pendingAdMessageId;

    /**
     * Gives the card one click listener that dispatches on the clicked view's id to the matching
     * editor; ids not listed in the switch are ignored, and the listener captures this effect so
     * each card edits only its own preferences.
     */
    private void setupCardListeners(final CardEffect effect) {
        LogUtils.logDebug("registe event: " + effect.getId());
        effect.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logDebug("clicked event: " + effect.getId() + ": " + v.getId() + "-" + getResources().getResourceName(v.getId()));
                switch (v.getId()) {
                    case R.id.txt_card_name: {
                        editCardName(effect);
                        break;
                    }
                    // The expanded switch and the summary switch (below) both call
                    // toggleCardState, so the stored CARD_STATE is the single value both switches
                    // show.
                    case R.id.switchForActionBar: {
                        toggleCardState(effect);
                        break;
                    }
                    // Label and value views of speed, duration and quantity open the same editor,
                    // so tapping either part of a row behaves the same.
                    case R.id.label_effect_speed: {
                        editEffectSpeed(effect);
                        break;
                    }
                    case R.id.txt_effect_speed: {
                        editEffectSpeed(effect);
                        break;
                    }
                    case R.id.label_effect_duration: {
                        editEffectDuration(effect);
                        break;
                        }
                    case R.id.txt_effect_duration: {
                        editEffectDuration(effect);
                        break;
                        }
                    case R.id.label_effect_quantity: {
                        editEffectQuantity(effect);
                        break;
                        }
                    case R.id.txt_effect_quantity: {
                        editEffectQuantity(effect);
                        break;
                        }
                    case R.id.lay_effect_style: {
                        editEffectStyle(effect);
                        break;
                        }
                    // The tag row and the tag view itself both open the tag editor.
                    case R.id.lay_list_tags: {
                        editTags(effect);
                        break;
                        }
                    case R.id.txt_edit_tag_view: {
                        editTags(effect);
                        break;
                        }
                    case R.id.lay_list_apps: {
                        editListedApps(effect);
                        break;
                    }
                    case R.id.btn_delete: {
                        deleteCard(effect);
                        break;
                    }
                    case R.id.switchSumForActionBar: {
                        toggleCardState(effect);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Posts a notification titled with the app name, at maximum priority and cancelled on tap; any
     * failure in building or posting is logged and swallowed.
     */
    private static void sendNotification(Context ctx, String content) {

        try {
            LogUtils.logDebug("begin sendNotification");
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
                    .setContentTitle(ctx.getResources().getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(content)
                    .setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed notification id 1 means each test notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(1, notificationBuilder.build());
            LogUtils.logDebug("end sendNotification");
        } catch (Exception pe) {
            LogUtils.logError("sendNotification exception: " +
                    pe.getMessage());
        }
    }

    /**
     * Folds the card with its animation first and waits fold_duration milliseconds so the fold
     * finishes before the row leaves the adapter; only then are listeners reinstalled and the
     * stored effect deleted.
     */
    private void deleteCard(final CardEffect effect) {
        try {
            final int position = cardAdapter.getPosition(effect);
            // For a row scrolled off screen this is a new view built by the adapter, not the row
            // the user sees.
            final FoldingCell cell = (FoldingCell) getViewAtPosition(position, listView);
            cell.toggle(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Called with the position while the card is still in the adapter, before
                    // remove shifts later positions down by one.
                    cardAdapter.toggleExpanded(position);
                    cardAdapter.remove(effect);
                    listView.refreshDrawableState();
                    // Reinstalls click listeners on the remaining effects after the list has
                    // changed.
                    refreshCardList();
                    // Stored data is deleted after the card has left the adapter, so the Toast
                    // below follows both steps.
                    CardEffectUtils.deleteEffect(getApplicationContext(), effect);
                    Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                }
            }, getResources().getInteger(R.integer.fold_duration));
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Exceptions, such as the switch not yet existing before the menu is built, are logged.
     * setChecked fires the switch's OnCheckedChangeListener when the state changes, so calls made
     * after onCreateOptionsMenu can run that listener.
     */
    private void setServiceSwitchChecked(boolean serviceRunning) {
        try {
            if (serviceRunning) {
                actionBarSwitch.setChecked(true);
            } else {
                actionBarSwitch.setChecked(false);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Edits CARD_NAME, which defaults to "Template..." when unset; OK stores the typed text and
     * writes it into the card's title view, while Cancel changes nothing.
     */
    private void editCardName(final CardEffect effect) {
        try {
            String cardName = SharedPrefWrapper.getString(this.getApplicationContext(), effect.getId(), "CARD_NAME", "Template...");
            final InputTextView inputView = new InputTextView(this);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.card_name);
            dialogBuilder.setView(inputView);
            inputView.setText(cardName);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String newName = inputView.getText();
                        SharedPrefWrapper.putString(getApplicationContext(), effect.getId(), "CARD_NAME", newName);
                        // The card view is looked up again when OK is pressed, because the list
                        // may have scrolled while the dialog was open.
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        TextView txtCardName = (TextView) currentCard.findViewById(R.id.txt_card_name);
                        txtCardName.setText(newName);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            try {
                LogUtils.logError(e.getMessage());
            } catch (Exception aex) {
                LogUtils.logError(aex.getMessage());
            }
        }
    }

    /**
     * Flips CARD_STATE and sets both switches to the new value. An unset card reads as true, so
     * its first toggle stores false and unchecks both switches.
     */
    private void toggleCardState(CardEffect effect) {
        try {
            String effectId = effect.getId();
            boolean isEnabledCard = SharedPrefWrapper.getBoolean(this.getApplicationContext(), effectId, "CARD_STATE", true);
            SharedPrefWrapper.putBoolean(this.getApplicationContext(), effectId, "CARD_STATE", !isEnabledCard);
            FoldingCell currentCard = (FoldingCell) getCardView(effect);
            Switch switchForActionBar = (Switch) currentCard.findViewById(R.id.switchForActionBar);
            Switch sumSwitchForActionBar = (Switch) currentCard.findViewById(R.id.switchSumForActionBar);
            switchForActionBar.setChecked(!isEnabledCard);
            sumSwitchForActionBar.setChecked(!isEnabledCard);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Tags are stored as one string joined with ";", for example "a;b" becomes the list [a, b]. An
     * unset value is "", and "".split(";") gives a one-element list holding an empty string.
     */
    private void editTags(final CardEffect effect) {
        try {
            final TagsInputView tagsView = new TagsInputView(this, effect.getId());
            String tags = SharedPrefWrapper.getString(this.getApplicationContext(), effect.getId(), "TAGS", "");
            ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(tags.split(";")));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.list_tag);
            dialogBuilder.setView(tagsView);
            tagsView.setTagsList(tagList);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A tag that itself contains ";" comes back as two tags after the split
                        // below.
                        String tags = TextUtils.join(";", tagsView.getTagsList());
                        SharedPrefWrapper.putString(getApplicationContext(), effect.getId(), "TAGS", tags);
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        EditTag tagView = (EditTag) currentCard.findViewById(R.id.txt_edit_tag_view);
                        // A fresh list is built for each tag view so the expanded and summary
                        // views do not share one list instance.
                        ArrayList<String> tags1 = new ArrayList<String>(Arrays.asList(tags.split(";")));
                        CommonUtils.resetTagList(tags1, tagView);
                        EditTag tagSumView = (EditTag) currentCard.findViewById(R.id.txt_sum_tag_view);
                        tags1 = new ArrayList<String>(Arrays.asList(tags.split(";")));
                        CommonUtils.resetTagList(tags1, tagSumView);
                        // FoldingCell.toggle takes a skip-animation flag, so false folds the card
                        // with animation after the tags are saved.
                        currentCard.toggle(false);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Edits EFFECT_STYLE, which defaults to HAHA_POP; OK stores the checked radio button's tag,
     * shows its text, shows or hides the effect settings sections and swaps the preview images.
     */
    private void editEffectStyle(final CardEffect effect) {
        try {
            final EffectStyleView styleView = new EffectStyleView(this, effect.getId());
            String effectStyle = SharedPrefWrapper.getString(this.getApplicationContext(), effect.getId(), "EFFECT_STYLE", "HAHA_POP");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.effect_style);
            dialogBuilder.setView(styleView);
            styleView.setCurrentState(effectStyle);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        RadioGroup rg = (RadioGroup) styleView.findViewById(R.id.radioEffectStyle);
                        int selectedId = rg.getCheckedRadioButtonId();
                        // With no radio button checked, getCheckedRadioButtonId returns -1 and
                        // findViewById returns null; the following call then throws, the catch
                        // logs it and nothing is stored.
                        RadioButton style = (RadioButton) styleView.findViewById(selectedId);
                        SharedPrefWrapper.putString(getApplicationContext(), effect.getId(), "EFFECT_STYLE", style.getTag().toString());
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        TextView txtEffectStyle = (TextView) currentCard.findViewById(R.id.txt_effect_style);
                        txtEffectStyle.setText(style.getText());
                        // The summary and detail effect sections are shown or hidden together, so
                        // the folded and unfolded card agree.
                        if (CommonUtils.isEffectEnabled(style.getTag().toString())) {
                            currentCard.findViewById(R.id.sum_effect).setVisibility(View.VISIBLE);
                            currentCard.findViewById(R.id.detail_effect).setVisibility(View.VISIBLE);
                        } else {
                            currentCard.findViewById(R.id.sum_effect).setVisibility(View.GONE);
                            currentCard.findViewById(R.id.detail_effect).setVisibility(View.GONE);
                        }
                        try {
                            // The style tag doubles as the name of its preview drawable
                            int effectImageId = getApplicationContext().getResources().getIdentifier(style.getTag().toString().toLowerCase(), "drawable", getApplicationContext().getPackageName());

                            // Tracing the lookup: tag HAHA_POP is searched as drawable haha_pop in
                            // this package, and getIdentifier returns 0 when no such drawable
                            // exists.
                            Drawable drawable = CommonUtils.getCompatDrawable(getApplicationContext(), effectImageId);

                            // A null drawable leaves both preview images as they were.
                            if (drawable != null) {
                                ImageView imgEffect = (ImageView) currentCard.findViewById(R.id.head_image);
                                imgEffect.setImageDrawable(drawable);
                                ImageView imgSumEffect = (ImageView) currentCard.findViewById(R.id.head_image_sum);
                                imgSumEffect.setImageDrawable(drawable);
                            }
                        } catch (Exception ex) {
                            LogUtils.logError(ex.getMessage());
                        }
                    }
                    catch(Exception ex){
                        LogUtils.logError(ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * ListAppsView is given the card id; on Close the choice is read back from the KEY_APPS_ALL
     * preference rather than from the view, and both app labels are set to either the all-apps or
     * the custom text.
     */
    private void editListedApps(final CardEffect effect) {
        try {
            final ListAppsView appsView = new ListAppsView(this, effect.getId());
            String effectStyle = SharedPrefWrapper.getString(this.getApplicationContext(), effect.getId(), "EFFECT_STYLE", "HAHA_POP");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.list_apps);
            dialogBuilder.setView(appsView);
            dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        // An unset KEY_APPS_ALL reads as true, so a card never configured shows
                        // the all-apps label.
                        boolean apps_all = SharedPrefWrapper.getBoolean(getApplicationContext(), effect.getId(), "KEY_APPS_ALL", true);
                        if (apps_all) {
                            TextView txtListApps = (TextView) currentCard.findViewById(R.id.txt_list_apps);
                            txtListApps.setText(R.string.check_all);
                            TextView txtPreviewApps = (TextView) currentCard.findViewById(R.id.txt_sum_apps);
                            txtPreviewApps.setText(R.string.check_all);
                        } else {
                            TextView txtListApps = (TextView) currentCard.findViewById(R.id.txt_list_apps);
                            txtListApps.setText(R.string.custom_app);
                            TextView txtPreviewApps = (TextView) currentCard.findViewById(R.id.txt_sum_apps);
                            txtPreviewApps.setText(R.string.custom_app);
                        }
                    }
                    catch(Exception ex){
                        LogUtils.logError(ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Edits EFFECT_QUANTITY on a seekbar from 1 to 20 in steps of 1, defaulting to 5; OK updates
     * both quantity views and then stores the value.
     */
    private void editEffectQuantity(final CardEffect effect) {
        try {
            final SeekbarView seekbar = new SeekbarView(this, effect.getId());
            int effectQuantity = SharedPrefWrapper.getInt(this.getApplicationContext(), effect.getId(), "EFFECT_QUANTITY", 5);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.size);
            dialogBuilder.setView(seekbar);
            seekbar.setMax(20);
            seekbar.setMin(1);
            seekbar.setMulti(1);
            seekbar.setUnit("");
            seekbar.setProgress(effectQuantity);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        int quantity = seekbar.getProgress();
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        TextView txtEffectSize = (TextView) currentCard.findViewById(R.id.txt_effect_quantity);
                        txtEffectSize.setText(String.valueOf(quantity));
                        txtEffectSize = (TextView) currentCard.findViewById(R.id.txt_sum_quantity);
                        txtEffectSize.setText(String.valueOf(quantity));
                        SharedPrefWrapper.putInt(getApplicationContext(), effect.getId(), "EFFECT_QUANTITY", quantity);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Edits EFFECT_SPEED, defaulting to 50. Stored 150 becomes progress 3 and is saved back as
     * 150; a stored 120 becomes progress 2 through integer division and would be saved as 100 on
     * OK.
     */
    private void editEffectSpeed(final CardEffect effect) {
        try {
            final SeekbarView seekbar = new SeekbarView(this, effect.getId());
            int effectSpeed = SharedPrefWrapper.getInt(this.getApplicationContext(), effect.getId(), "EFFECT_SPEED", 50);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.effect_speed);
            dialogBuilder.setView(seekbar);
            seekbar.setMax(5);
            seekbar.setMin(1);
            seekbar.setMulti(50);
            seekbar.setUnit("dp");
            // Speed is stored in dp, the seekbar works in steps of 50dp
            seekbar.setProgress(effectSpeed / 50);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Progress 1 to 5 maps to 50 to 250 dp; the value is stored in dp, not in
                        // seekbar steps.
                        int speed = seekbar.getProgress() * 50;
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        TextView txtEffectSpeed = (TextView) currentCard.findViewById(R.id.txt_effect_speed);
                        txtEffectSpeed.setText(String.valueOf(speed) + "dp");
                        txtEffectSpeed = (TextView) currentCard.findViewById(R.id.txt_sum_speed);
                        txtEffectSpeed.setText(String.valueOf(speed) + "dp");
                        SharedPrefWrapper.putInt(getApplicationContext(), effect.getId(), "EFFECT_SPEED", speed);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Edits KEY_DURATION in seconds on a seekbar from 3 to 25, defaulting to 3; both duration
     * views get the number followed by "s" and two spaces.
     */
    private void editEffectDuration(final CardEffect effect) {
        try {
            final SeekbarView seekbar = new SeekbarView(this, effect.getId());

            int effectDuration = SharedPrefWrapper.getInt(this.getApplicationContext(), effect.getId(), "KEY_DURATION", 3);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.duration);
            dialogBuilder.setView(seekbar);
            seekbar.setMax(25);
            seekbar.setMin(3);
            seekbar.setMulti(1);
            seekbar.setUnit("s");
            seekbar.setProgress(effectDuration);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        int duration = seekbar.getProgress();
                        FoldingCell currentCard = (FoldingCell) getCardView(effect);
                        TextView txtEffectDuration = (TextView) currentCard.findViewById(R.id.txt_effect_duration);
                        txtEffectDuration.setText(String.valueOf(duration) + "s  ");
                        txtEffectDuration = (TextView) currentCard.findViewById(R.id.txt_sum_duration);
                        txtEffectDuration.setText(String.valueOf(duration) + "s  ");
                        SharedPrefWrapper.putInt(getApplicationContext(), effect.getId(), "KEY_DURATION", duration);
                    } catch (Exception e) {
                        LogUtils.logError(e.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Resolves the card's current adapter position and then its row view; an off-screen card gets
     * a detached view from getViewAtPosition.
     */
    private View getCardView(CardEffect effect) {
        return getViewAtPosition(cardAdapter.getPosition(effect), listView);
    }

    /**
     * Runs setupCardListeners for every effect in cardEffects, in list order.
     */
    private void refreshCardList() {
        for (int i = 0; i < cardEffects.size(); i++) {
            CardEffect effect = cardEffects.get(i);
            setupCardListeners(effect);
        }
    }

    /**
     * Posts whatever text the user types as a real notification, through sendNotification, so the
     * configured effects can be tried out.
     */
    private void showTestNotificationDialog() {

        try {
            final InputTextView inputView = new InputTextView(this);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setTitle(R.string.content_notification);
            dialogBuilder.setView(inputView);

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                       String content = inputView.getText();
                       sendNotification(getApplicationContext(), content);
                    }
                    catch(Exception ex){
                        LogUtils.logError(ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            try {
                LogUtils.logError(e.getMessage());
            } catch (Exception aex) {
                LogUtils.logError(aex.getMessage());
            }
        }
    }

    /**
     * Creates and stores a template effect, adds it to the adapter, and waits one second before
     * unfolding it so the list has had time to lay out the new row.
     */
    private void addCard() {
        try {
            final CardEffect newEffect = CardEffectUtils.createTemplateEffect(this.getApplicationContext());
            cardAdapter.add(newEffect);

            listView.refreshDrawableState();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FoldingCell cell = (FoldingCell) getCardView(newEffect);
                    // An off-screen card's cell comes fresh from the adapter; FoldingCell needs its width
                    cell.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                    cell.unfold(true);
                    // Setting the adapter again makes the list rebuild its rows from the adapter,
                    // including the new card.
                    listView.setAdapter(cardAdapter);
                    listView.refreshDrawableState();
                    // Assumes the new card is last in cardEffects; with 4 cards in the list the
                    // new card's position is 3.
                    int position = cardEffects.size() - 1;
                    cardAdapter.toggleExpanded(position);
                    // Scrolls to the new card over 1000 ms, matching the one-second delay that
                    // came before it.
                    listView.smoothScrollToPosition(position, 1000);
                    setupCardListeners(newEffect);
                    Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Opens the notification listener settings and flips the cached flag without checking the real
     * state; onResume later reads isServiceRunning again and corrects the flag and the switch.
     */
    private void toggleNotificationService() {
        openNotificationSettings();
        serviceEnabled = !serviceEnabled;
        setServiceSwitchChecked(serviceEnabled);
    }

    private void openNotificationSettings() {
        Toast.makeText(getApplicationContext(), R.string.notification_alert, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onActivityResult acts only on request code 102, so the return from this screen is picked
        // up by onResume rather than by a result.
        startActivityForResult(intent, 113);
    }

    /**
     * Asks the bound billing service for owned in-app items; it throws when no binder is connected
     * and returns null when the response code is not 0. The null continuation token requests only
     * the first page of results.
     */
    private List<String> getPurchasedItems() throws Exception {

        if (billingService == null) {
            throw new Exception();
        }

        Bundle purchasesBundle = billingService.getPurchases(3, getPackageName(), "inapp", null);
        int response = purchasesBundle.getInt("RESPONSE_CODE");
        LogUtils.logInfoWithTag("Iap-Ad", "Response code of purchased item query: " + response, new Object[0]);
        if (response == 0) {
            List<String> ownedItems = purchasesBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            return ownedItems;
        }

        return null;
    }

    /**
     * Starts an asynchronous bind to the Play Store billing service when no binder exists yet; the
     * binder arrives later in onServiceConnected, so calls made soon after, such as
     * isItemPurchased in onCreate, can still find it null and use the cached state.
     */
    private void initPurchaseService() {
        try {
            LogUtils.logDebug("initPurchaseService begin", new Object[0]);

            if (billingService == null) {

                LogUtils.logDebug("initPurchaseService begin init", new Object[0]);
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        billingService = null;
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        LogUtils.logDebug("initPurchaseService connected", new Object[0]);
                        billingService = IInAppBillingService.Stub.asInterface(service);
                    }
                };

                Intent serviceIntent =
                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // Restricting the intent to the Play Store package makes it explicit, which
                // bindService requires on Android 5.0 and later.
                serviceIntent.setPackage("com.android.vending");
                if (!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                    List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
                    if (intentServices != null && !intentServices.isEmpty()) {
                        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

                    } else {
                        if (serviceConnection != null) {
                            if (this != null) {
                                unbindService(serviceConnection);
                            }
                            if (this != null && serviceBound) {
                                unbindService(serviceConnection);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logError("initPurchaseService: " + ex.getMessage());
        }
    }

    /**
     * Drops the field reference and removes the pending ad message by its what value, so an ad
     * queued by showInterstitial is not shown later; a null handler throws and is only logged.
     */
    private void hideInterstitial() {
        try {
            if (this.interstitialAd != null) {
                this.interstitialAd = null;
            }
            LogUtils.logDebug("hideInterstitial");
            adHandler.removeMessages(this.pendingAdMessageId);
        } catch (Exception ex) {
            LogUtils.logDebug("hideInterstitial exception ");
        }
    }

    /**
     * Does nothing when the no-ads item counts as owned; otherwise it starts a new ad load and
     * posts a delayed message carrying the ad, and when the message arrives the ad is shown only
     * if it has finished loading by then, with no retry.
     */
    private void showInterstitial() {
        try {
            LogUtils.logDebug("showInterstitial");
            if (!isItemPurchased("com.galverix.notify.stickers.noads")) {
                requestNewInterstitial();
                // Show the ad after a random delay of 3 to 7 seconds
                Random rand = new Random();
                // nextInt(4000) yields 0 to 3999, so the delay runs from 3000 to 6999 ms.
                int delay = rand.nextInt(4000) + 3000;
                final Message m = new Message();
                // The message captures the ad instance created just above, so a later replacement
                // of the field does not change which ad this message shows.
                m.obj = this.interstitialAd;
                this.pendingAdMessageId = m.what;
                // A Handler built with only a callback uses the current thread's Looper; this runs
                // from onCreate on the main thread, so show() is called on the UI thread.
                adHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            InterstitialAd interstitial = (InterstitialAd) msg.obj;
                            if (interstitial != null && interstitial.isLoaded()) {
                                LogUtils.logDebug("begin show ads");
                                interstitial.show();
                            } else {
                                LogUtils.logDebug("begin show ads null");

                            }
                        } catch (Exception ex) {
                            LogUtils.logError("exception handleMessage " + ex.getMessage());
                        }
                        return true;
                    }
                });
                adHandler.sendMessageDelayed(m, delay);
            }
        } catch (Exception ex) {
            LogUtils.logError("exception showInterstitial " + ex.getMessage());
        }
    }

    /**
     * Creates a new interstitial each time and attaches a listener that only logs when loading
     * finishes; the load starts only when the instance is neither loading nor loaded.
     */
    private void requestNewInterstitial() {
        try {
            LogUtils.logDebug("begin requestNewInterstitial");
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            this.interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    try {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            LogUtils.logDebug("begin show ads onAdLoaded");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            boolean isAdLoading = interstitialAd.isLoading();
            boolean isAdLoaded = interstitialAd.isLoaded();
            if (!isAdLoading && !isAdLoaded) {
                LogUtils.logDebug("start requestNewInterstitial");
                AdRequest adRequest = new AdRequest.Builder().build();
                this.interstitialAd.loadAd(adRequest);
            }
        } catch (Exception ex) {
            LogUtils.logError("exception requestNewInterstitial " + ex.getMessage());
        }
    }

    /**
     * Maps an adapter position to a visible child. With first visible position 5 and 4 children
     * the visible range is 5 to 8, so position 7 is child 2, while position 9 gets a new view from
     * the adapter that is not attached to the list.
     */
    public View getViewAtPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // Rows outside the visible range are built by the adapter
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Only a result code of -1 counts as a purchase: the purchase is then finished and, when the
     * response code is 0, the product id is cached as owned under SYSTEM_PREF. A missing
     * RESPONSE_CODE extra defaults to 0, so it is also cached as owned.
     */
    @Override
    public void onInAppPurchaseFinished(InAppPurchaseResult result) {
        try {

            LogUtils.logInfoWithTag("Iap-Ad", "onInAppPurchaseFinished Start", new Object[0]);

            int responseCode = result.getResultCode();
            LogUtils.logInfoWithTag("Iap-Ad", "result code: " + responseCode, new Object[0]);
            String productId = result.getProductId();

            if (responseCode == -1) {

                LogUtils.logInfoWithTag("Iap-Ad", "purchased product id: " + productId, new Object[0]);

                int response = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");
                LogUtils.logInfoWithTag("Iap-Ad", "response code: " + response, new Object[0]);
                LogUtils.logInfoWithTag("Iap-Ad", "purchase data received: " + (purchaseData != null), new Object[0]);
                result.finishPurchase();
                if (response == 0)
                    SharedPrefWrapper.putBoolean(this.getApplicationContext(), "SYSTEM_PREF", productId, true);
            } else {
                LogUtils.logWarningWithTag("Iap-Ad", "Failed to purchase product: " + productId, new Object[0]);
            }
            LogUtils.logInfoWithTag("Iap-Ad", "onInAppPurchaseFinished End", new Object[0]);
        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
        }
    }

    /**
     * Puts recipients, subject and text into a send intent and lets the user pick the mail app
     * from a chooser titled with the given title.
     */
    public void sendFeedbackEmail(String[] recipient, String subject, String title, String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(emailIntent, title));
    }

    /**
     * Runs the action for the chosen drawer item, then always closes the drawer and returns true,
     * so the item shows as selected; ids not matched here only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        boolean result = true;

        if (id == R.id.nav_donate) {
            showDonateDialog();
        } else if (id == R.id.nav_feedback) {
            showFeedbackDialog();
        }  else if (id == R.id.nav_remove_ads) {
            // Starts the purchase flow for the no-ads product; owning it hides this item on the
            // next onCreate and stops interstitials.
            purchaseItem("com.galverix.notify.stickers.noads");
        } else if (id == R.id.nav_glance) {
            // The next three items open store pages by package name through CommonUtils.
            CommonUtils.openMarketPage(getApplicationContext(), "com.galverix.glance");
        }  else if (id == R.id.nav_beatwave) {
            CommonUtils.openMarketPage(getApplicationContext(), "com.galverix.tonematrix");
        } else if (id == R.id.nav_rounded) {
            CommonUtils.openMarketPage(getApplicationContext(), "com.galverix.rounded.corner");
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_guide) {
            Intent intent = new Intent(getApplicationContext(), GuidesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return result;
    }

    /**
     * Returns false for every product id it is given.
     */
    @Override
    public boolean isValidPurchase(String fromWhat) {
        return false;
    }

    /**
     * With a bound binder, it gets a buy intent for the product and sends its PendingIntent at
     * once. Without one, it binds first and runs the same steps inside onServiceConnected, so the
     * purchase screen opens only after the connection arrives. Failures are logged.
     */
    void purchaseItem(final String constant) {

        try {
            if (billingService == null) {
                try {

                    // Replaces the shared connection field, so the lifecycle methods unbind this
                    // connection rather than the one made by initPurchaseService.
                    serviceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            billingService = null;
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            try {
                                billingService = IInAppBillingService.Stub.asInterface(service);

                                // Billing API version 3, in-app item type, and no developer
                                // payload.
                                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), constant, "inapp", null);
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                pendingIntent.send(0);
                            } catch (RemoteException re) {
                                LogUtils.logError(re.getMessage());
                            } catch (android.app.PendingIntent.CanceledException pex) {
                                LogUtils.logError(pex.getMessage());
                            } catch (Exception ex) {
                                LogUtils.logError(ex.getMessage());
                            }
                        }
                    };
                    Intent serviceIntent =
                            new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    serviceIntent.setPackage("com.android.vending");
                    if (!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                        List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
                        if (intentServices != null && !intentServices.isEmpty()) {
                            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                            serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

                        } else {
                            if (serviceConnection != null) {
                                if (this != null) {
                                    unbindService(serviceConnection);
                                }
                                if (this != null && serviceBound) {
                                    unbindService(serviceConnection);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logError(ex.getMessage());
                }
            } else {
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), constant, "inapp", null);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                pendingIntent.send(0);
            }
        } catch (RemoteException re) {
            LogUtils.logError(re.getMessage());
        } catch (android.app.PendingIntent.CanceledException pex) {
            LogUtils.logError(pex.getMessage());
        }

    }

    /**
     * Answers whether an item is owned and caches the answer in SYSTEM_PREF under the product id.
     * Owning any donation product counts as owning every item, the extended donation list counts
     * only for the no-ads item, and an exact match counts for itself. When the query fails or
     * returns nothing, the cached value is returned, defaulting to false.
     */
    public boolean isItemPurchased(final String constant) {

        try {
            LogUtils.logDebug("check " + constant, new Object[0]);
            List<String> listPurchase = getPurchasedItems();
            LogUtils.logDebug(listPurchase.toString(), new Object[0]);
            if (listPurchase != null && listPurchase.size() != 0) {
                // Some purchases unlock every item
                for (int i = 0; i < Constants.donationProductIds.length; i++) {
                    LogUtils.logDebug("constant: " + Constants.donationProductIds[i], new Object[0]);
                    if (listPurchase.contains(Constants.donationProductIds[i])) {
                        SharedPrefWrapper.putBoolean(this.getApplicationContext(), "SYSTEM_PREF", constant, true);
                        return true;
                    }
                }
                // The extended donation list unlocks only the no-ads item; for other items it is
                // not checked.
                if (constant.equals("com.galverix.notify.stickers.noads")) {
                    for (int i = 0; i < Constants.extendedDonationProductIds.length; i++) {
                        LogUtils.logDebug("constant: " + Constants.extendedDonationProductIds[i], new Object[0]);
                        if (listPurchase.contains(Constants.extendedDonationProductIds[i])) {
                            SharedPrefWrapper.putBoolean(this.getApplicationContext(), "SYSTEM_PREF", constant, true);
                            return true;
                        }
                    }
                }
            } else {
                LogUtils.logDebug("listPurchased null", new Object[0]);
            }

            // Reached with a non-empty list that held no donation product, or with an empty list.
            if ((listPurchase != null) && listPurchase.contains(constant)) {
                SharedPrefWrapper.putBoolean(this.getApplicationContext(), "SYSTEM_PREF", constant, true);
                return true;
            }

            // A non-empty owned list without the item overwrites the cache with false, so an
            // earlier cached true is cleared.
            if ((listPurchase != null) && listPurchase.size() > 0) {
                SharedPrefWrapper.putBoolean(this.getApplicationContext(), "SYSTEM_PREF", constant, false);
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logError("Item not purchase " + ex.getMessage());
        }

        // Fall back to the last known purchase state
        return SharedPrefWrapper.getBoolean(this.getApplicationContext(), "SYSTEM_PREF", constant, false);
    }

    /**
     * Builds a rate prompt with this activity's strings and itself as the choice listener. The
     * dialog message has the word totalLaunchCount rewritten as %totalLaunchCount%; failures are
     * logged.
     */
    public void showRatePrompt() {

        try {
            RateMeMaybe rmm = new RateMeMaybe(this);
            rmm.setPromptMinimums(5, 0, 15, 10);

            rmm.setRunWithoutPlayStore(true);
            rmm.setAdditionalListener(this);

            //Modify the Alert Dialog texts that appear
            rmm.setDialogMessage(getString(R.string.rate_content).replace("totalLaunchCount", "%totalLaunchCount%"));
            rmm.setDialogTitle(getString(R.string.rate_title));
            rmm.setPositiveBtn(getString(R.string.rate_positive));
            rmm.setNegativeBtn(getString(R.string.rate_negative));
            rmm.setNeutralBtn(getString(R.string.rate_neutral));

            rmm.run();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * The three rate prompt callbacks take no action here.
     */
    @Override
    public void onRMMRateNow() {
    }

    @Override
    public void onRMMRemindLater() {
    }

    @Override
    public void onRMMDeclined() {
    }


    /**
     * Collects feedback text and, when the attach-log box is checked, appends the stored KEY_LOG
     * service log and the in-memory LogUtils.logBuffer before handing the message to
     * sendFeedbackEmail.
     */
    public void showFeedbackDialog() {

        try {
            final FeedbackView feedbackView = new FeedbackView(this);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setTitle(R.string.feedback_subject);
            dialogBuilder.setView(feedbackView);

            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        CheckBox chkCopyLog = (CheckBox) feedbackView.findViewById(R.id.attach_log);
                        EditText editFeedbackContent = (EditText) feedbackView.findViewById(R.id.feedback_content);

                        String toMail = getString(R.string.feedback_mail);
                        String content = editFeedbackContent.getText().toString();
                        if (chkCopyLog.isChecked()) {

                            content += "\n\n\n\n\n\n\n\n LogService===================\n";

                            content += SharedPrefWrapper.getString(getApplicationContext(), "SYSTEM_PREF", "KEY_LOG", "");
                            content += "\n\n\n\n\n\n\n\nLog============================\n";

                            content += LogUtils.logBuffer;
                        }
                        // The feedback_mail string may hold several addresses separated by ";",
                        // which become separate recipients.
                        sendFeedbackEmail(toMail.split(";"), getString(R.string.feedback_subject),
                                getString(R.string.feedback_title), content);

                    } catch (Exception ex) {
                        LogUtils.logError(ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Handles only request 102, the overlay permission screen started by the switch listener; a
     * granted permission goes on to the listener settings through toggleNotificationService, and a
     * denial turns the switch back off. Request 102 is started only on Android 6.0 and later,
     * where canDrawOverlays exists.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            try {
                if (Settings.canDrawOverlays(this)) {
                    this.overlayPermissionGranted = true;
                    toggleNotificationService();
                } else {
                    this.overlayPermissionGranted = false;
                    setServiceSwitchChecked(false);
                }
            } catch (Exception ex) {
                LogUtils.logError(ex.getMessage());
            }
        }
    }

    /**
     * Sets up the toolbar, drawer and buttons, starts the billing bind, loads and sorts the cards,
     * reads the service state, then starts the ad and rate prompt and decides whether the
     * remove-ads item is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setPadding(0, 0, 20, 0);
        setSupportActionBar(toolbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Binding this early gives the billing connection time to arrive before a purchase or
        // query needs it.
        initPurchaseService();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });

        FloatingActionButton prev = (FloatingActionButton) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTestNotificationDialog();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Cards are sorted before the adapter is built, so adapter positions follow
        // CardEffectComparator order.
        cardEffects = CardEffectUtils.loadEffects(this.getApplicationContext());
        Collections.sort(cardEffects, new CardEffectComparator());
        cardAdapter = new FoldingCellListAdapter(this, cardEffects);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(cardAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
                // An unset enable_animation reads as true; toggle takes a skip-animation flag, so
                // enabled animation passes false.
                boolean animationEnabled = SharedPrefWrapper.getBoolean(getApplicationContext(), "SYSTEM_PREF", "enable_animation", true);
                FoldingCell fc = (FoldingCell) view;
                fc.toggle(!animationEnabled);
                // Mirrors the fold in the adapter's state for this position.
                cardAdapter.toggleExpanded(pos);
            }
        });

        refreshCardList();
        serviceEnabled = CommonUtils.isServiceRunning(this, NotificationService.class);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        showInterstitial();
        showRatePrompt();

        MenuItem nav_remove_ads = navigationView.getMenu().findItem(R.id.nav_remove_ads);
        // The billing binder may not be connected yet here, in which case the cached SYSTEM_PREF
        // value decides whether the item is visible.
        if (isItemPurchased("com.galverix.notify.stickers.noads")) {
            nav_remove_ads.setVisible(false);
        } else {
            nav_remove_ads.setVisible(true);
        }
    }

    /**
     * Takes the switch from the menu item's action view and sets it to the real service state
     * before attaching the listener, so that first setChecked does not run the listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.settings_menu, menu);
            MenuItem item = menu.findItem(R.id.myswitch);
            actionBarSwitch = (Switch) MenuItemCompat.getActionView(item).findViewById(R.id.switchForActionBar);

            serviceEnabled = CommonUtils.isServiceRunning(this, NotificationService.class);
            setServiceSwitchChecked(serviceEnabled);
            actionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SuppressLint("NewApi")
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the switch on while the service is off checks the overlay permission
                    // on Android 6.0 and later; without it the user is sent to the grant screen
                    // with request 102 and the rest waits for onActivityResult.
                    if (!serviceEnabled && isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), R.string.draw_over_others_alert, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 102);
                            } else {
                                overlayPermissionGranted = true;
                            }
                        } else {
                            overlayPermissionGranted = true;
                        }
                    }
                    // The service is started only when permission is granted, the switch is on and
                    // the service is off; turning the switch off skips this block and only the
                    // preference below is written.
                    if ((overlayPermissionGranted) && isChecked && !serviceEnabled) {
                        toggleNotificationService();
                        // Broadcasts a custom action carrying the SWITCH_SERVICE command and the
                        // new checked state.
                        Intent intent = new Intent("com.galverix.notification.stickers.custom");
                        intent.putExtra("CUSTOM_ACTION_KEY", "SWITCH_SERVICE");
                        intent.putExtra("SWITCH_SERVICE", isChecked);
                        getApplicationContext().sendBroadcast(intent);
                    }
                    // SERVICE_STARTING is written on every change, on or off, including changes
                    // made by setChecked after the listener is attached.
                    SharedPrefWrapper.putBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", isChecked);
                }
            });

            MenuItem help = menu.findItem(R.id.help);
            help.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent(getApplicationContext(), GuidesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Returning false lets the menu system continue its default handling after the
                    // guides screen is started.
                    return false;
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        return true;
    }

    /**
     * Cancels any pending ad and unbinds the billing connection; unbindService throws when the
     * connection is no longer bound, such as after onPause or onStop already unbound it, and the
     * empty catch absorbs that.
     */
    @Override
    protected void onDestroy() {

        try {

            hideInterstitial();

            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * Unbinds the billing connection whenever the activity is paused; a failed unbind is ignored.
     */
    @Override
    protected void onPause() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
        }
        super.onPause();
    }

    /**
     * Re-reads whether NotificationService is running, which also brings the switch up to date
     * when the user returns from a settings screen.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            serviceEnabled = CommonUtils.isServiceRunning(this, NotificationService.class);
            setServiceSwitchChecked(serviceEnabled);
        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
        }
    }

    /**
     * Cancels the pending interstitial so it cannot appear after the activity is hidden, and
     * unbinds the billing connection.
     */
    @Override
    protected void onStop() {
        try {

            hideInterstitial();

            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
        }
        super.onStop();
    }

    /**
     * Lets the user pick a donation product and starts its purchase through purchaseItem; with no
     * option picked, the checked id is -1, findViewById returns null and the resulting exception
     * is only logged.
     */
    public void showDonateDialog() {

        try {
            final DonateView donateView = new DonateView(this);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setTitle(R.string.donate);
            dialogBuilder.setView(donateView);

            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        RadioGroup rg = (RadioGroup) donateView.findViewById(R.id.radioDonate);
                        int selectedId = rg.getCheckedRadioButtonId();
                        RadioButton selectedRadio = (RadioButton) donateView.findViewById(selectedId);
                        int donateId = selectedRadio.getId();
                        // The radio button's resource name is the product id
                        String donateItem = getResources().getResourceEntryName(donateId);
                        purchaseItem(donateItem);
                    }
                    catch(Exception ex){
                        LogUtils.logError(ex.getMessage());
                    }
                    dialog.dismiss();
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();

        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
        }

    }
}
