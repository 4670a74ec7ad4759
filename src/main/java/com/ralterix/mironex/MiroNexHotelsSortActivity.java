/*
 * Lets the user pick one sort order from four checkboxes and stores it as a short code in the
 * static selectedSortType. onCheckedChanged keeps exactly one box ticked, applySettings restores
 * the saved choice at launch, and Apply saves the code and finishes with RESULT_OK and an empty
 * Intent, so the caller must read the static field.
 */
package com.ralterix.mironex;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.garrodex.R;

import java.util.HashMap;

public class MiroNexHotelsSortActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Holds "rank", "dist", "ph2l" or "pl2h" once applied; an empty or unknown value is treated as
	 * "rank".
	 */
	public static String 	selectedSortType = "";
	private GoogleMap	googleMap;

	private CheckBox	chkranking, chkPriceL2H, chkPriceH2L, chkDistance;
	private TextView	tvApply, tvReset;

	private HashMap<String, String> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiq_sort);
		
		// All four boxes share onCheckedChanged so they work as one choice.
		chkranking = (CheckBox) findViewById(R.id.chkRanking);
		chkranking.setOnCheckedChangeListener(this);
		chkPriceL2H = (CheckBox) findViewById(R.id.chkPriceL2H);
		chkPriceL2H.setOnCheckedChangeListener(this);
		chkPriceH2L = (CheckBox) findViewById(R.id.chkPriceH2L);
		chkPriceH2L.setOnCheckedChangeListener(this);
		chkDistance = (CheckBox) findViewById(R.id.chkDistance);
		chkDistance.setOnCheckedChangeListener(this);

		tvReset = (TextView) findViewById(R.id.tvReset);
		tvApply = (TextView) findViewById(R.id.tvApply);
		
		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does not reach this, so leaving that way keeps the earlier sort.
				selectedSortType = getSortSettings();
								
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only ticks ranking; the static is set on Apply. The onCheckedChanged
				// handler unchecks the other boxes.
				chkranking.setChecked(true);
			}
		});

		applySettings();
	}

	/**
	 * Checks the boxes in a fixed order and falls back to "rank" when none is ticked, so the
	 * result is always one of the four codes.
	 */
	protected String getSortSettings() {
		if( chkranking.isChecked() == true )
			return "rank";
		if( chkDistance.isChecked() == true )
			return "dist";
		if( chkPriceH2L.isChecked() == true )
			return "ph2l";
		if( chkPriceL2H.isChecked() == true )
			return "pl2h";

		return "rank";
	}
	
	/**
	 * Runs after the listeners are set, so ticking the saved box also unticks the others through
	 * onCheckedChanged.
	 */
	private void applySettings() {
		if( selectedSortType.equalsIgnoreCase("rank") )
			chkranking.setChecked(true);
		else if( selectedSortType.equalsIgnoreCase("pl2h") )
			chkPriceL2H.setChecked(true);
		else if( selectedSortType.equalsIgnoreCase("ph2l") )
			chkPriceH2L.setChecked(true);
		else if( selectedSortType.equalsIgnoreCase("dist") )
			chkDistance.setChecked(true);
		else
			chkranking.setChecked(true);
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_up, R.anim.slide_out_to_down);
	}

	/**
	 * Clears every box, then gives the box that fired its new state, so at most one sort order
	 * stays ticked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		chkDistance.setChecked(false);
		chkPriceH2L.setChecked(false);
		chkPriceL2H.setChecked(false);
		chkranking.setChecked(false);
		
		switch( buttonView.getId() ) {
			case R.id.chkDistance:
				chkDistance.setChecked(isChecked);
				break;
			case R.id.chkPriceH2L:
				chkPriceH2L.setChecked(isChecked);
				break;
			case R.id.chkPriceL2H:
				chkPriceL2H.setChecked(isChecked);
				break;
			case R.id.chkRanking:
				chkranking.setChecked(isChecked);
				break;
		}
	}
}
