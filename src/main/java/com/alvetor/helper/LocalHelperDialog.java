/*
 * Shows a language picker dialog with English and Hindi choices and stores whether it has been
 * shown before in the default shared preferences. showLanguageDialog preselects the radio button
 * that matches the current locale and keeps newLanguage in step with the selection. On Done it
 * applies a changed choice through LocaleHelper and restarts the activity; an unchanged choice or
 * Cancel just closes the dialog. Analytics events are sent when the dialog opens and when a choice
 * is confirmed, and any failure while sending them is ignored.
 */
package com.alvetor.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;
import com.garrodex.R;

public class LocalHelperDialog {

    /**
     * The activity supplies preferences, the layout inflater and the intent used to restart itself
     * after a language change.
     */
    Activity context;
    /**
     * Holds the language code the user has picked so far; the Done handler reads it later.
     */
    String  newLanguage = "";
    Tracker tracker ;
    public LocalHelperDialog(Activity context) {
        this.context = context;


    }

    /**
     * Returns true until setfirstTimeLangDialogDone has stored false under this key, because the
     * lookup defaults to true.
     */
    public boolean isfirstTimeLangDialog() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isLangFirstTime", true);
    }

    public void setfirstTimeLangDialogDone() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the flag is stored before this method returns.
        sharedPreferences.edit().putBoolean("isLangFirstTime", false).commit();

    }

    public void showLanguageDialog() {
        try {
            // Errors from the application tracker are swallowed so analytics can never stop the
            // dialog from appearing.
            tracker = ((GlobalClass) context.getApplicationContext()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Language selection events")  // category
                    .setAction("Language dialog shown") // action
                    .setLabel("OK")   // label
                    .setValue(1)
                    .build());
        }catch(Exception e){}
        // Reset because the same helper instance can open the dialog more than once.
        newLanguage = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
         LayoutInflater inflater = context.getLayoutInflater();
        final View dialogView =  inflater.inflate(R.layout.language_change_dialog_view, null);
        RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.myRadioGroup);
        RadioButton rdEng = (RadioButton) dialogView.findViewById(R.id.rdEng);
        RadioButton rdHindi = (RadioButton) dialogView.findViewById(R.id.rdHindi);
        final String lang = LocaleHelper.getLanguage(context);


        // Any code other than "hi", for example "fr", preselects English and sets newLanguage to
        // "en".
        if(lang.equalsIgnoreCase("hi")) {
            rdHindi.setChecked(true);
            newLanguage = "hi";
        } else {
            rdEng.setChecked(true);
            newLanguage = "en";
        }


        // Every selection change overwrites newLanguage, so Done acts on the last button checked.
        rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
               if (id == R.id.rdHindi) {
                   newLanguage ="hi";
               } else {
                   newLanguage = "en";
               }

            }
        });

        builder.setTitle(R.string.language_choice_dialog_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.language_choice_dialog_btn_done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Language selection events")  // category
                            .setAction("Language selected") // action
                            .setLabel(newLanguage)   // label
                            .setValue(1)
                            .build());
                }catch(Exception e){}

                // If the locale was "en" and Hindi was picked, the locale is set to "hi" and the
                // activity is relaunched with its own intent so its views are rebuilt in the new
                // language.
                if (!lang.equalsIgnoreCase(newLanguage)) {
                    LocaleHelper.setLocale(context, newLanguage);
                    Intent refresh = context.getIntent();
                    context.startActivity(refresh);
                    // Finishing after the restart removes the old instance, which still shows the
                    // previous language, from the back stack.
                    context.finish();
                } else {
                    dialog.dismiss();
                }

            }
        });

        builder.setNegativeButton(R.string.language_choice_dialog_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog  = builder.create();
        alertDialog.show();
    }

}
