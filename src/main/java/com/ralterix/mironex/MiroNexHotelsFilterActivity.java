/*
 * Lets the user pick hotel price slabs, hotel classes and one preferred group, and stores the
 * choices as strings in public static fields that outlive the activity. Price boxes are driven
 * through onClick and setPriceCheckboxChecked, which keep the ticked slabs as one unbroken range
 * held in checkedList, startID and endID. On Apply the three strings are rebuilt from the boxes,
 * and the activity finishes with RESULT_OK and an empty Intent, so the caller must read the static
 * fields. On the next launch loadSettings ticks the boxes again from those strings, and
 * getPriceFilterUrlParams turns the stored price string into tariff query parameters.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiroNexHotelsFilterActivity extends AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Slab numbers 1 to 6 of the ticked price boxes; after each click it is rebuilt as every
	 * number from the lowest to the highest.
	 */
	ArrayList<Integer> checkedList = new ArrayList<Integer>();

	/**
	 * Static so the last applied filters survive finish() and are restored by loadSettings; an
	 * empty string means no filter of that kind.
	 */
	public static String 	priceFilter = "", classFilter = "", groupFilter = "";

	private CheckBox chkPrice1, chkPrice2, chkPrice3, chkPrice4,
			chkPrice5, chkPrice6;

	private CheckBox chkClass1, chkClass2, chkClass3, chkClass4;
	private CheckBox chkGroup1, chkGroup2, chkGroup3, chkGroup4;

	private GoogleMap	googleMap;

	private TextView	tvApply, tvReset;

	private HashMap<String, String> data;

	/**
	 * Bounds of the ticked price range; startID stays null until a price box is first ticked or a
	 * saved range is loaded.
	 */
	Integer startID, endID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiq_filter);

		chkPrice1 = (CheckBox) findViewById(R.id.chboxp1);
		chkPrice1.setOnClickListener(this);
		chkPrice2 = (CheckBox) findViewById(R.id.chboxp2);
		chkPrice2.setOnClickListener(this);
		chkPrice3 = (CheckBox) findViewById(R.id.chboxp3);
		chkPrice3.setOnClickListener(this);
		chkPrice4 = (CheckBox) findViewById(R.id.chboxp4);
		chkPrice4.setOnClickListener(this);
		chkPrice5 = (CheckBox) findViewById(R.id.chboxp5);
		chkPrice5.setOnClickListener(this);
		chkPrice6 = (CheckBox) findViewById(R.id.chboxp6);
		chkPrice6.setOnClickListener(this);

		chkClass1 = (CheckBox) findViewById(R.id.chkClass1);
		chkClass2 = (CheckBox) findViewById(R.id.chkClass2);
		chkClass3 = (CheckBox) findViewById(R.id.chkClass3);
		chkClass4 = (CheckBox) findViewById(R.id.chkClass4);
		
		chkGroup1 = (CheckBox) findViewById(R.id.chkprefered1);
		chkGroup2 = (CheckBox) findViewById(R.id.chkprefered2);
		chkGroup3 = (CheckBox) findViewById(R.id.chkprefered3);
		chkGroup4 = (CheckBox) findViewById(R.id.chkprefered4);
		

		// Group boxes use onCheckedChanged to act as a single choice; class boxes have no listener
		// and are read only on Apply.
		chkGroup1.setOnCheckedChangeListener(this);
		chkGroup2.setOnCheckedChangeListener(this);
		chkGroup3.setOnCheckedChangeListener(this);
		chkGroup4.setOnCheckedChangeListener(this);
		
		tvReset = (TextView) findViewById(R.id.textView1);
		tvApply = (TextView) findViewById(R.id.textView2);

		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static fields change only here and in Reset, so leaving with Back keeps the
				// earlier filters.
				priceFilter = getHotelPriceFilter();
				classFilter = getHotelClassFilter();
				groupFilter = getGroupPreference();
				
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears the static fields at once and does not finish the activity.
				checkedList.clear();
				
				priceFilter = "";
				uncheckAllPriceCheckBoxes();
				
				classFilter = "";
				
				chkClass1.setChecked(false);
				chkClass1.setChecked(false);
				chkClass2.setChecked(false);
				chkClass3.setChecked(false);
				chkClass4.setChecked(false);
				
				groupFilter = "";
				chkGroup1.setChecked(false);
				chkGroup2.setChecked(false);
				chkGroup3.setChecked(false);
				chkGroup4.setChecked(false);
			}
		});

		// Runs last, because it needs every checkbox field to be found first.
		loadSettings();
	}
	
	private void loadSettings() {
		// Select class checkboxes
		if( classFilter.contains("1") )
			chkClass1.setChecked(true);
		// chkClass1 stands for classes 1 and 2 together, matching the "1,2" written by
		// getHotelClassFilter, so each later box covers the next class number.
		if( classFilter.contains("2") )
			chkClass1.setChecked(true);
		if( classFilter.contains("3") )
			chkClass2.setChecked(true);
		if( classFilter.contains("4") )
			chkClass3.setChecked(true);
		if( classFilter.contains("5") )
			chkClass4.setChecked(true);
		
		// Select preferred group checkbox
		if( groupFilter.equalsIgnoreCase("1") )
			chkGroup1.setChecked(true);
		else if( groupFilter.equalsIgnoreCase("2") )
			chkGroup2.setChecked(true);
		else if( groupFilter.equalsIgnoreCase("3") )
			chkGroup3.setChecked(true);
		else if( groupFilter.equalsIgnoreCase("4") )
			chkGroup4.setChecked(true);		
		
		// Select price slabs checkbox
		if( priceFilter.contains("startslab") && priceFilter.contains("endslab") ) {
			int		startSlab, endSlab;
			String  regEx = "startslab=(\\d+)#endslab=(\\d+)";
	
			Pattern		p = Pattern.compile(regEx);
			Matcher 	m = p.matcher(priceFilter);
	
			// With a string such as "startslab=2#endslab=4", groups 1 and 2 give 2 and 4, and
			// boxes 2 to 4 are ticked.
			if ( m.find() ){
				startSlab = new Integer(m.group(1)).intValue();
				endSlab = new Integer(m.group(2)).intValue();
	
				startID = new Integer(startSlab);
				endID = new Integer(endSlab);
				markStartAndEndIDPriceCheckBox(startID, endID);
			}
		}
	}

	private String getHotelPriceFilter() {
		String 		result = "";
		Integer		startSlab = getLowestID();
		Integer		endSlab = getHighestID();
		
		// With no box ticked, getLowestID gives 999 and getHighestID gives -1, so the test fails
		// and the result stays empty.
		if( (startSlab <= 20) && (endSlab >= 0) ) {
			result = "startslab=" + startSlab + "#endslab=" + endSlab;
		}
			
		return result;
	}

	/**
	 * Builds a comma list of class numbers; for example, ticking only class boxes 2 and 4 gives
	 * ",3,5", and the leading comma is then dropped to give "3,5".
	 */
	private String getHotelClassFilter() {
		String result = "";
		
		if( chkClass1.isChecked() )
			result = "1,2";
		
		if( chkClass2.isChecked() )
			result += ",3";
		
		if( chkClass3.isChecked() )
			result += ",4";
		
		if( chkClass4.isChecked() )
			result += ",5";
		
		if( result.startsWith(",") ) 
			result = result.substring(1);
		
		return result;
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_up, R.anim.slide_out_to_down);
	}

	@Override
	public void onClick(View v) {
		// Each price box passes its slab number, 1 to 6, on to setPriceCheckboxChecked.
		if (v == chkPrice1)
			setPriceCheckboxChecked(chkPrice1, 1);
		if (v == chkPrice2)
			setPriceCheckboxChecked(chkPrice2, 2);
		if (v == chkPrice3)
			setPriceCheckboxChecked(chkPrice3, 3);
		if (v == chkPrice4)
			setPriceCheckboxChecked(chkPrice4, 4);
		if (v == chkPrice5)
			setPriceCheckboxChecked(chkPrice5, 5);
		if (v == chkPrice6)
			setPriceCheckboxChecked(chkPrice6, 6);
	}

	/**
	 * The box has already toggled when this runs, so an unchecked box means a removal. Example:
	 * with 2 to 5 ticked, unticking 4 leaves {2,3,5}; since startID 2 is below 4, endID becomes 3
	 * and only 2 and 3 stay ticked. Ticking 5 while only 2 is ticked fills the range 2 to 5.
	 */
	private void setPriceCheckboxChecked(CheckBox cb, Integer markerID) {
		boolean removed = false;

		if (!cb.isChecked()) {
			removed = true;
			cb.setChecked(false);
			checkedList.remove(markerID);
		} else {
			checkedList.add(markerID);
		}

		endID = getHighestID();

		if ((removed) && (checkedList.size() > 1)
				&& startID.intValue() < markerID)
			endID = markerID - 1;

		// Unticking the lowest box of a range of two or more clears every price box instead of
		// shrinking the range.
		if (removed && (checkedList.size() > 1) && startID == markerID) {
			checkedList.clear();
			uncheckAllPriceCheckBoxes();
			return;
		}

		startID = getLowestID();
		uncheckAllPriceCheckBoxes();
		markStartAndEndIDPriceCheckBox(startID, endID);
	}

	/**
	 * Replaces checkedList with every number from startID to endID; numbers outside 1 to 6 go into
	 * the list but tick no box.
	 */
	private void markStartAndEndIDPriceCheckBox(Integer startID, Integer endID) {
		checkedList.clear();

		for (int i = startID; i <= endID.intValue(); i++) {
			checkedList.add(new Integer(i));

			switch (i) {
			case 1:
				chkPrice1.setChecked(true);
				break;
			case 2:
				chkPrice2.setChecked(true);
				break;
			case 3:
				chkPrice3.setChecked(true);
				break;
			case 4:
				chkPrice4.setChecked(true);
				break;
			case 5:
				chkPrice5.setChecked(true);
				break;
			case 6:
				chkPrice6.setChecked(true);
				break;
			}
		}
	}

	/**
	 * Gives 999 for an empty list, which getHotelPriceFilter treats as no range.
	 */
	private Integer getLowestID() {
		int lowest = 999;

		Iterator<Integer> i = checkedList.iterator();

		while (i.hasNext()) {
			int value = i.next().intValue();
			if (value < lowest) {
				lowest = value;
			}
		}

		return lowest;
	}

	/**
	 * Gives -1 for an empty list.
	 */
	private Integer getHighestID() {
		int highest = -1;

		Iterator<Integer> i = checkedList.iterator();

		while (i.hasNext()) {
			int value = i.next().intValue();
			if (value > highest) {
				highest = value;
			}
		}

		return highest;
	}

	private void uncheckAllPriceCheckBoxes() {
		chkPrice1.setChecked(false);
		chkPrice2.setChecked(false);
		chkPrice3.setChecked(false);
		chkPrice4.setChecked(false);
		chkPrice5.setChecked(false);
		chkPrice6.setChecked(false);
	}
	
	/**
	 * Turns the saved range into tariff bounds; for example, "startslab=2#endslab=4" gives
	 * "&min_trf=1500&max_trf=10000". A slab outside 1 to 6 maps to 0, and then the result stays
	 * empty.
	 */
	public static String getPriceFilterUrlParams() {
		String  priceFilterUrlParams = "";
		
		if( priceFilter.contains("startslab") && priceFilter.contains("endslab") ) {
			int		startSlab, endSlab;
			String  regEx = "startslab=(\\d+)#endslab=(\\d+)";
	
			Pattern		p = Pattern.compile(regEx);
			Matcher 	m = p.matcher(priceFilter);
	
			if ( m.find() ){
				startSlab = new Integer(m.group(1)).intValue();
				endSlab = new Integer(m.group(2)).intValue();
	
				int startTariff = getTariffFromSlab(startSlab, true);
				int endTariff = getTariffFromSlab(endSlab, false);
				
				if( (startTariff > 0) && (endTariff > 0) ) {
					priceFilterUrlParams = "&min_trf="+startTariff+"&max_trf="+endTariff;
				}
			}
		}

		return priceFilterUrlParams;
	}
	
	/**
	 * Gives the number of the first ticked group box, or an empty string when none is ticked.
	 */
	protected String getGroupPreference() {
		String 	group = "";

		if( chkGroup1.isChecked() )
			group = "1";
		else if( chkGroup2.isChecked() )
			group = "2";
		else if( chkGroup3.isChecked() )
			group = "3";
		else if( chkGroup4.isChecked() )
			group = "4";

		return group;
	}

	/**
	 * Clears all four group boxes, then gives the box that fired its new state, so at most one
	 * group stays ticked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		chkGroup1.setChecked(false); 	
		chkGroup2.setChecked(false); 	
		chkGroup3.setChecked(false); 	
		chkGroup4.setChecked(false); 	

		switch(buttonView.getId() ) {
			case R.id.chkprefered1:
				chkGroup1.setChecked(isChecked); 	
				break;
			case R.id.chkprefered2:
				chkGroup2.setChecked(isChecked);
				break;
			case R.id.chkprefered3:
				chkGroup3.setChecked(isChecked);
				break;
			case R.id.chkprefered4:
				chkGroup4.setChecked(isChecked);
				break;
		}
	}
	
	/**
	 * Slab 1 runs from 1 to 1500, and each later slab starts where the one before ends; any other
	 * slab gives 0.
	 */
	private static int getTariffFromSlab( int slab, boolean isLowerEnd ) {
		int tariff = 0;
		
		switch(slab) {
			case 1:
				if( isLowerEnd == true )
					tariff = 1;
				else
					tariff = 1500;
				break;
			case 2:
				if( isLowerEnd == true )
					tariff = 1500;
				else
					tariff = 3000;
				break;
			case 3:
				if( isLowerEnd == true )
					tariff = 3000;
				else
					tariff = 5000;
				break;
			case 4:
				if( isLowerEnd == true )
					tariff = 5000;
				else
					tariff = 10000;
				break;
			case 5:
				if( isLowerEnd == true )
					tariff = 10000;
				else
					tariff = 15000;
				break;
			case 6:
				if( isLowerEnd == true )
					tariff = 15000;
				else
					tariff = 25000;
				break;
		}
		
		return tariff;
	}
}
