/*
 * Lists a hotel's photo sources, admin and user, each with its photo count, then opens
 * MiroNexHotelPhotoGallery for the tapped source. The arguments give the name, the hotel id and
 * the counts "u" and "a", and an entry whose count is zero is left out. The gallery receives the
 * name, the hotel id and a type, where 1 means admin photos and 2 means user photos.
 */
package com.ralterix.mironex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;

public class MiroNexHotelPhotoSelectFragment extends Fragment {

	View view;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.simple_list_view, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Photos");

		ListView listView = (ListView) view.findViewById(R.id.hiqlistView);
		Bundle bundle = this.getArguments();
		if (bundle != null) {


			final String name = bundle.getString("name");
			final String hotelID = bundle.getString("destID");
			final int userPhotoCount = bundle.getInt("u");
			final int adminPhotoCount = bundle.getInt("a");

			String[] allValues = new String[]{
					"Photos by Admin\t(" + adminPhotoCount + " Photos)",
					"Photos by Users\t(" + userPhotoCount + " Photos)"
			};

			final String[] valuesallvisible = allValues;
			final String[] valuesnoadmin = new String[]{"Photos by Users\t(" + userPhotoCount + " Photos)"};
			final String[] valuesnouser = new String[]{"Photos by Admin\t(" + adminPhotoCount + " Photos)"};

			String[] values = valuesallvisible;

			// Both checks run in order. With both counts zero, the admin check runs last and only
			// the user entry is listed; with only the user count zero, only the admin entry is
			// listed.
			if (userPhotoCount == 0) {
				values = valuesnouser;
			}

			if (adminPhotoCount == 0) {
				values = valuesnoadmin;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_1, values);

			listView.setAdapter(adapter);

			// ListView Item Click Listener
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
										int position, long id) {

					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager != null) {
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						Bundle bundle = new Bundle();

						fragmentTransaction.setCustomAnimations(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
						MiroNexHotelPhotoGallery photoGallery = new MiroNexHotelPhotoGallery();
						// With both entries listed, position 0 gives type 1 (admin) and position 1
						// gives type 2 (users). With only the admin entry listed, position 0 also
						// gives 1.
						bundle.putString("name", name);
						bundle.putString("destID", hotelID);
						// Only the user photos entry is listed when there are no admin photos
						bundle.putInt("type", adminPhotoCount == 0 ? 2 : position + 1);

						photoGallery.setArguments(bundle);
						fragmentTransaction.replace(R.id.llFragmentReplace, photoGallery);
						// The back-stack entry lets Back return from the gallery to this list.
						fragmentTransaction.addToBackStack("xyz");
						fragmentTransaction.commit();
					}

				}

			});
		}

		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Hotels Photo select Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build()); // Send and Analytics Event For Trascking

		return view;
	}
}
