/*
 * Lists the coach positions of one train. onCreateView reads the trainCode and json arguments.
 * Only when both are present does it set the action bar title to the screen title followed by the
 * code and call drawRacks, which turns the JSON array into one row per coach.
 */
package com.garrodex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

public class CoachPositionDisplayFragment extends Fragment{
	View view;
	TextView tvTrainClass;
	private LinearLayout llRacks;
	private Tracker tracker;
	private String code="";
	private String json="";
	LayoutInflater inflater;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved so that drawRacks can inflate rows after onCreateView has returned.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.coach_position_fragment_nui, container, false);
		llRacks =(LinearLayout)view.findViewById(R.id.llRacks);

		tracker = ((GlobalClass)getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("Coach Position Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		Bundle bundle = getArguments();
		if(bundle != null){
			code=bundle.getString("trainCode",null);
			json = bundle.getString("json",null);
			if((code!=null) && (json!=null)){
				((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.coach_position_display_screen_title)+code);
				drawRacks(json);
			}
		}

		return view;
	}
	private void drawRacks(String json){
		Gson gson = new Gson();
		// The JSON must be an array of objects with srNo and name; rows are appended to llRacks in
		// array order.
		CoachItem[] racks = gson.fromJson(json,CoachItem[].class);
		for(int i=0;i<racks.length;i++){
			CoachItem rack = racks[i];
			// Inflated with no parent; addView below is what attaches it to llRacks.
			View cell = inflater.inflate(R.layout.coach_position_item_nui,null,false);
			TextView tvSrno =(TextView)cell.findViewById(R.id.tvSrno);
			TextView tvCoach =(TextView)cell.findViewById(R.id.tvCoach);
			tvSrno.setText(rack.getSrNo());
			tvCoach.setText(rack.getName());
			llRacks.addView(cell);
		}
	}

}
