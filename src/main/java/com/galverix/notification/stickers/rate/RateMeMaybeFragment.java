/*
 * Shows a three-button alert dialog and passes each button press or cancellation to an
 * RMMFragInterface callback. The icon, title, message, button labels and listener come from
 * configure, which must be called before the dialog is created because onCreateDialog reads those
 * fields. The fragment retains its instance, so the configured values are kept across recreation
 * without being saved in the bundle.
 */
package com.galverix.notification.stickers.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RateMeMaybeFragment extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private int iconId;
    private RMMFragInterface listener;

    public void configure(int icon, String title, String msg, String pos, String neu, String neg, RMMFragInterface listener) {
        this.iconId = icon;
        this.title = title;
        this.message = msg;
        this.positiveText = pos;
        this.neutralText = neu;
        this.negativeText = neg;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields set by configure when the activity is recreated,
        // because they are never written to the saved state.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An icon id of zero means no icon, so setIcon is skipped.
        if (this.iconId != 0) {
            builder.setIcon(this.iconId);
        }
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setPositiveButton(this.positiveText, this);
        builder.setNeutralButton(this.neutralText, this);
        builder.setNegativeButton(this.negativeText, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is torn down during recreation.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancelled();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any which value other than the three button constants is ignored.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                this.listener.onNeutral();
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                this.listener.onNegative();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.listener.onPositive();
                return;
            default:
                return;
        }
    }

    /**
     * Callbacks supplied through configure: each button press calls exactly one of the three
     * button methods, and a cancel calls onCancelled.
     */
    public interface RMMFragInterface {
        void onCancelled();

        void onNegative();

        void onNeutral();

        void onPositive();
    }
}
