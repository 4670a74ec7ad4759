package com.ralterix.shareme.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The three-button prompt dialog used by ShareMeMaybe (and RateMeMaybe). Each button, and a cancel,
 * is reported to the listener given in setData.
 */
public class ShareMeMaybeFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private int icon;
    private String title;
    private String message;
    private String positiveBtn;
    private String neutralBtn;
    private String negativeBtn;
    private SMMFragInterface listener;

    public ShareMeMaybeFragment() {
    }

    /**
     * An icon of 0 shows no icon.
     */
    public void setData(int icon, String title, String message, String positiveBtn,
                        String neutralBtn, String negativeBtn, SMMFragInterface listener) {
        // Call before show(). The values live only in fields, not in the arguments Bundle.
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveBtn = positiveBtn;
        this.neutralBtn = neutralBtn;
        this.negativeBtn = negativeBtn;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The data and listener are plain fields, so the fragment is kept across a rotation.
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 0 means no icon.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // All three buttons report to onClick below, and the dialog is dismissed after the click.
        builder.setPositiveButton(positiveBtn, this);
        builder.setNeutralButton(neutralBtn, this);
        builder.setNegativeButton(negativeBtn, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener._handlePositiveChoice();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener._handleNeutralChoice();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener._handleNegativeChoice();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back press or a touch outside, not on a button click, so a choice is reported
        // once.
        super.onCancel(dialog);
        listener._handleCancel();
    }

    /**
     * Implemented by the class that shows the dialog.
     */
    public interface SMMFragInterface {
        void _handleCancel();

        void _handleNegativeChoice();

        void _handleNeutralChoice();

        void _handlePositiveChoice();
    }
}
