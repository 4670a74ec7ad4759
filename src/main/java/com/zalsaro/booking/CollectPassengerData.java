/*
 * Collects one passenger's name, age, gender and berth preference and returns them to the calling
 * screen as JSON. Name and age are typed into length-limited fields. Gender and berth are picked
 * from single-choice dialogs that write the chosen label into their TextViews. The save button
 * reads all four views and checks name, age and gender length. On success it puts the
 * Gson-serialised PassengerDetails in the "passData" result extra with RESULT_OK and finishes.
 */
package com.zalsaro.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrodex.R;

import java.util.Arrays;
import java.util.List;

public class CollectPassengerData extends FragmentActivity {
	private EditText etName, etAge;
	private TextView tvGender, tvBerthPref;
	private Button btnSave;
	/**
	 * Held as fields so each dialog's item listener can dismiss the dialog it belongs to; each is
	 * assigned right after create(), before any click can reach the listener.
	 */
	AlertDialog genderDialog, berthPrefDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.irctc_passenger_data_collect);
		etAge = (EditText) findViewById(R.id.etAge);
		etName = (EditText) findViewById(R.id.etName);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvBerthPref = (TextView) findViewById(R.id.tvBerthPref);
		btnSave = (Button) findViewById(R.id.btnSave);
		// These filters cap only length: age at two characters and name at sixteen.
		etAge.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		etName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });

		tvGender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSwitchGender(tvGender);
			}
		});
		tvBerthPref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSwitchBerthPref(tvBerthPref);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				String age = etAge.getText().toString().trim();
				String gender = tvGender.getText().toString().trim();
				String berthPref = tvBerthPref.getText().toString().trim();
				// Checks run in order name, age, gender. The first failure shows its toast and
				// returns without setting a result, so the activity stays open.
				if (name.length() == 0) {
					Toast.makeText(CollectPassengerData.this, R.string.irctc_data_screen_toast_error_fill_name,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (age.length() == 0) {
					Toast.makeText(CollectPassengerData.this, R.string.irctc_data_screen_toast_error_fill_age,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only gender text longer than 10 characters is rejected, so the dialog choices
				// Male (4 characters) and Female (6) both pass.
				if (gender.length() > 10) {
					Toast.makeText(CollectPassengerData.this, R.string.irctc_data_screen_toast_error_fill_gender,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// A berth label still holding the unselected prompt is stored as No
					// preference, which the booking screen later encodes as 0.
					if (berthPref.contains("Click to select")) {
						berthPref = "No preference";
					}
					Intent intent = new Intent();
					// The fragment that started this activity reads this extra under the same key
					// in its request-103 result handler.
					intent.putExtra("passData", getPassengerData(name, age, gender, berthPref));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}

			private String getPassengerData(String name, String age, String gender, String berthPref) {
				PassengerDetails details = new PassengerDetails();
				details.setAge(age);
				details.setBerthPref(berthPref);
				details.setGender(gender);
				details.setName(name);
				Gson gson = new Gson();
				return gson.toJson(details);
			}
		});
		// Hides any soft keyboard already open for the focused view when the form appears.
		closeKeyboard();
	}

	private void showSwitchGender(final TextView tvGender) {
		List<String> strings = Arrays.asList("Male", "Female");
		final CharSequence[] items = strings.toArray(new CharSequence[strings.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select gender");
		// Index 0 is pre-checked only inside the dialog; the TextView changes only when an item is
		// clicked.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				CharSequence selectedName = items[item];
				tvGender.setText(selectedName);
				genderDialog.dismiss();
			}
		});
		genderDialog = builder.create();
		genderDialog.show();
	}

	private void showSwitchBerthPref(final TextView tvBerthPref) {
		List<String> strings = Arrays.asList("No preference", "Lower", "Middle", "Upper", "Side lower", "Side upper");
		final CharSequence[] items = strings.toArray(new CharSequence[strings.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select berth preference");
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				CharSequence selected = items[item];
				tvBerthPref.setText(selected);
				berthPrefDialog.dismiss();
			}
		});
		berthPrefDialog = builder.create();
		berthPrefDialog.show();
	}
	private void closeKeyboard(){
		try{
		    View view = this.getCurrentFocus();
		    if (view != null) {  
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        // The hide request is sent twice, first with no flags and then with
		        // HIDE_IMPLICIT_ONLY; a failure is printed and otherwise ignored.
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
