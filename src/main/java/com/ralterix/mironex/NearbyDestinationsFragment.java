/*
 * Builds a screen that lists places tied to a station, from a JSON array passed in the fragment
 * arguments, and sorts each entry into an exact-match section or a nearby section. onCreateView
 * does all the work. It logs a screen view, turns the station code into a readable name for the
 * action bar title, and parses the JSON with Gson into NearbyDestination objects. It then inflates
 * one row plus a divider per entry. Tapping a row swaps in DestinationDetailsFragment for that
 * entry's ID and puts it on the back stack.
 */
package com.ralterix.mironex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.ralterix.db.StationsDb;

public class NearbyDestinationsFragment extends Fragment {
	View view;
	LinearLayout exactList, nearbyList;
	RelativeLayout exact;
	RelativeLayout nearby;
	Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hiq_nearby_fragment, container, false);
		
		exact=(RelativeLayout)view.findViewById(R.id.relativeLayout1);
		nearby=(RelativeLayout)view.findViewById(R.id.relativeLayout2);
		// Both section headers start hidden and are shown only once an entry of their type is
		// added, so a section with no entries never shows its header.
		exact.setVisibility(View.GONE);
		nearby.setVisibility(View.GONE);
		
		
		exactList = (LinearLayout) view.findViewById(R.id.destinationArea);
		nearbyList = (LinearLayout) view.findViewById(R.id.nearbyArea);
		tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex nearby destinations list Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		Bundle bundle = getArguments();

		if (bundle != null) {
			String dataJson = bundle.getString("dataJson");
			String destCode = bundle.getString("code");

			// Both the "dataJson" and "code" arguments are required; if either is missing, the
			// view is returned with both sections hidden and the title unchanged.
			if ((dataJson != null) && (destCode != null)) {
				StationsDb db = new StationsDb(getActivity()
						.getApplicationContext());
				try {
					// A failure to create the database is ignored, and opening it is still tried.
					db.createDataBase();
				} catch (Exception ignored) {
				}
				try {
					db.openDataBase();
					String stationName = db.selectByCode(destCode);
					// Lowercases the station name and capitalizes only its first character, so
					// "NEW DELHI" becomes "New delhi". Any failure here, including an empty name,
					// is swallowed and the title falls back to the raw code.
					StringBuilder capitalized = new StringBuilder(stationName.toLowerCase());
					capitalized.setCharAt(0, Character.toUpperCase(capitalized.charAt(0)));

					destCode = capitalized.toString();
				} catch (Exception ignored) {
				}
				Gson gson = new Gson();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						"Places around " + destCode);
				NearbyDestination[] destinations = gson.fromJson(dataJson,
						NearbyDestination[].class);

				for (final NearbyDestination nd : destinations) {
					final View borderLine = inflater.inflate(
							R.layout.mironex_hotel_price_list_item_border,
							null, false);

					final View childView = inflater.inflate(
							R.layout.holiday_iq_cities_list_item, null, false);

					final TextView tv = (TextView) childView
							.findViewById(R.id.textView455);
					tv.setText(nd.getDsName());
					childView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MainActivity) getActivity()).getSupportActionBar()
									.setTitle("");

							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("Hiq Destinations")
									.setAction("Hit on a nearby place")
									.setLabel("HIQ").setValue(1).build());

							// getFragmentManager returns null once the fragment is detached; the
							// tap then only clears the title and sends the event.
							FragmentManager manager = getFragmentManager();
							if (manager != null) {

								FragmentTransaction ft = manager
										.beginTransaction();
								ft.setCustomAnimations(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);

								Bundle args = new Bundle();
								args.putString("destID", nd.getDsID());

								DestinationDetailsFragment frag = new DestinationDetailsFragment();
								frag.setArguments(args);

								ft.replace(R.id.llFragmentReplace, frag);
								// Putting the transaction on the back stack lets Back return to
								// this list.
								ft.addToBackStack(null);
								ft.commit();
							}
						}
					});

					// Rows of type "1" go to the exact section and rows of type "0" to the nearby
					// section; rows of any other type are inflated but never added. Each added row
					// is followed by its own divider.
					if (nd.getDsTyp().equals("1")) {
						
					
						
					exact.setVisibility(View.VISIBLE);
						exactList.addView(childView);
						exactList.addView(borderLine);
					}
					else
						if (nd.getDsTyp().equals("0")) {
							
							nearby.setVisibility(View.VISIBLE);
							nearbyList.addView(childView);
							nearbyList.addView(borderLine);
						}
				}

			}
		}

		return view;
	}


	/**
	 * Holds one parsed entry; Gson fills dsID, dsName and dsTyp from the JSON keys of the same
	 * names, and dsTyp is matched as the string "1" or "0".
	 */
	public class NearbyDestination {
		@Expose
		private String dsID, dsName, dsTyp;

		public String getDsID() {
			return dsID;
		}

		public void setDsID(String dsID) {
			this.dsID = dsID;
		}

		public String getDsName() {
			return dsName;
		}

		public void setDsName(String dsName) {
			this.dsName = dsName;
		}

		public String getDsTyp() {
			return dsTyp;
		}

		public void setDsTyp(String dsTyp) {
			this.dsTyp = dsTyp;
		}


	}

}
