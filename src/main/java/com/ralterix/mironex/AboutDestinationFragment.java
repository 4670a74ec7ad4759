/*
 * Shows caller-supplied HTML in a WebView, sets the action bar title to "About", and reports a
 * screen view to the analytics tracker. The HTML comes from the "content" argument and is loaded
 * inline as UTF-8 text rather than from a URL.
 */
package com.ralterix.mironex;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;

public class AboutDestinationFragment extends Fragment {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.info_fragment, container, false);
		WebView webview1 = (WebView) view.findViewById(R.id.webView1);

		// setAcceptThirdPartyCookies and setMixedContentMode exist only from API 21, so older
		// devices skip both settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			CookieManager.getInstance().setAcceptThirdPartyCookies(webview1,
					true);
			webview1.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		}

		((MainActivity) this.getActivity()).getSupportActionBar().setTitle(
				"About");

		Bundle bundle = this.getArguments();
		// With no arguments or no "content" string, nothing is loaded and the WebView stays blank.
		if (bundle != null) {
			String content = bundle.getString("content");
			if (content != null)
				webview1.loadData(content, "text/html", "utf-8");
		}

		// The cast requires the application object to be a GlobalClass, which supplies the shared
		// tracker.
		Tracker mTracker = ((GlobalClass) this.getActivity()
				.getApplicationContext()).getTracker();
		mTracker.setScreenName("MiroNex Destination/Attraction About Fragment");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		return view;
	}
}
