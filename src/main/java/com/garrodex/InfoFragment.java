/*
 * Shows the info_fragment layout and nothing else: there are no listeners and no state beyond the
 * inflated view.
 */
package com.garrodex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InfoFragment extends Fragment {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.info_fragment, container, false);
		return view;
	}
}
