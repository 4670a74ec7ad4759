/*
 * Shows a full-screen, swipeable pager over the images passed in the arguments, opens it at the
 * chosen index, and titles the action bar "Photos".
 */
package com.ralterix.mironex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrodex.MainActivity;
import com.garrodex.R;
import com.ralterix.mironex.imageslider.FullScreenImageAdapter;

import java.util.ArrayList;

public class FullScreenPhotoGalleryFragment extends Fragment {
	View view;
	private ViewPager mPager;
	private FullScreenImageAdapter mPagerAdapter;
	private int position = 0;
	ArrayList<ImageItem> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.holiday_iq_activity_fullscreen_photos_view, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Photos");
		// With no bundle, data stays null and position stays 0, and the adapter is built with that
		// null list; a missing "position" key also reads as 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
			data = bundle.getParcelableArrayList("images");
		}
		mPagerAdapter = new FullScreenImageAdapter(getActivity(), data);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// This call must come after setAdapter, because the pager needs the adapter to know its
		// pages; position 3, for example, opens on the fourth image.
		mPager.setCurrentItem(position);
		return view;
	}

}
