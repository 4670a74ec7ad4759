/*
 * Shows the enquiry website in a WebView and, after the first page finishes loading, runs a script
 * that opens the menu named by the "type" argument. A cancelable progress dialog is shown on every
 * page start and dismissed on every finish. Four image buttons drive back, forward, stop and
 * reload on the same WebView. The analytics screen name is picked from type with the same
 * running/arriving split as the script.
 */
package com.garrodex;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DivertedCancelledRescheduledWebviewFragment extends Fragment {
	View view;
	private ImageView back, forward, stop, refresh;
	private WebView webView;

	private String type;

	private Tracker tracker;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.hiq_webview_fragment, container,
				false);
		webView = (WebView) view.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);// make it to enable
														// java script
		webView.getSettings().setBuiltInZoomControls(true);
		back = (ImageView) view.findViewById(R.id.imageView1);
		forward = (ImageView) view.findViewById(R.id.imageView2);
		stop = (ImageView) view.findViewById(R.id.imageView3);
		refresh = (ImageView) view.findViewById(R.id.imageView4);
		// Replaced below by the client that manages the dialog and the one-time menu script.
		webView.setWebViewClient(new WebViewClient());
		// Third-party cookie and mixed-content settings are only available from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			WebSettings webSettings = webView.getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	      webView.loadUrl("http://enquiry.indianrail.gov.in/mntes/");
	      // Stored in a field because the client's callbacks read it after onCreateView has
	      // returned.
	      Bundle bundle = this.getArguments();
	      if (bundle != null) {
	         type = bundle.getString("type");
	      }
		final ProgressDialog pd = ProgressDialog.show(getActivity(),
				"", "Loading Page Please Wait", true, true);
		webView.setWebViewClient(new WebViewClient() {

			// Per-client flag so the menu script is injected only on the first finished load;
			// later navigations leave the page alone.
			private boolean loggedIn;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					pd.show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				// Open the requested menu once, after the first page load
				if (!loggedIn) {
					// type "running" opens spotTrain, "arriving" opens liveStation; any other
					// value, including null (concatenated as the text null), is passed to the
					// excep menu.
					String goTo = "javascript: { onMainMenu('excep','"+type+"'); };";
					if (type != null && type.equalsIgnoreCase("running")) {
						goTo = "javascript: { onMainMenu('spotTrain',''); };";
					}if (type != null && type.equalsIgnoreCase("arriving")) {
						goTo = "javascript: { onMainMenu('liveStation',''); };";
					}
					view.loadUrl(goTo);
					loggedIn = true;
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and forward move only when the WebView's history allows it; otherwise the
				// tap does nothing.
				if (webView.canGoBack())
					webView.goBack();
			}
		});

		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward())
					webView.goForward();
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.stopLoading();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
		tracker = application.getTracker();
		// Default name, overridden for running or arriving; one view hit is sent per view
		// creation.
		tracker.setScreenName("Diverted Rescheduled Cancelled Webview Fragment");
		if (type != null && type.equalsIgnoreCase("running")) {
			tracker.setScreenName("Running status failover Webview Fragment");
		}if (type != null && type.equalsIgnoreCase("arriving")) {
			tracker.setScreenName("Train Arrivals failover Webview Fragment");
		}
		tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;

	}



}
