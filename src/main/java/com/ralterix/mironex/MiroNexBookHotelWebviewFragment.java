/*
 * Hosts an in-app browser screen that loads the URL passed in the fragment arguments under the key
 * "url", with toolbar image buttons for back, forward, stop and reload. The hardware back key goes
 * through the back button while the page has history, so it leaves the screen only when there is
 * no page left to go back to. One progress dialog is shown at each page start and dismissed at
 * each page finish by the WebViewClient. An analytics screen view hit is sent once the view is
 * built.
 */
package com.ralterix.mironex;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;

public class MiroNexBookHotelWebviewFragment extends Fragment {

	private WebView webview;

	private ImageView back, forward, stop, refresh;
	View view, rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hiq_webview_fragment, container, false);
		rootView = view;
		webview = (WebView) view.findViewById(R.id.webView1);
		back = (ImageView) view.findViewById(R.id.imageView1);
		forward = (ImageView) view.findViewById(R.id.imageView2);
		stop = (ImageView) view.findViewById(R.id.imageView3);
		refresh = (ImageView) view.findViewById(R.id.imageView4);
		// Created already showing and cancelable. The client below reuses this one dialog for
		// every page, calling show again at each page start.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Loading page please wait", true, true);

		View.OnKeyListener keyListener = new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webview.canGoBack()) {
						// Reuses the toolbar back button so the key and the button share one code
						// path. Only the key's down goes back, so one press goes back one page.
						if (event.getAction() == KeyEvent.ACTION_DOWN) back.performClick();
						return true;
					}
				}
				// Returning false for other keys, or for back with no history, lets the activity
				// handle the key, so back then leaves this screen.
				return false;
			}
		};
		webview.setOnKeyListener(keyListener);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webview.canGoBack())
					webview.goBack();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webview.canGoForward())
					webview.goForward();
			}
		});
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webview.stopLoading();
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webview.reload();
			}
		});

		// Both calls exist only from Lollipop on. For apps targeting Lollipop or later,
		// third-party cookies and HTTP content inside HTTPS pages are blocked by default, so they
		// are allowed here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Dialog calls are wrapped because a page can start or finish after the activity
				// is gone, when showing or dismissing may throw. Any such exception is ignored.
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
				if (url.contains("goibibo")) {
				}
			}
		});

		((MainActivity) getActivity()).getSupportActionBar().setTitle("Book the Hotel");


		// Without arguments or a url entry nothing is loaded, and the screen stays blank.
		Bundle args = getArguments();
		if (args != null) {
			String url = args.getString("url");
			if (url != null)
				webview.loadUrl(url);
		}
		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();

		tracker.setScreenName("MiroNex redirect to book hotel Webview Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;
	}

	/**
	 * Rewrites a page's viewport so the user can zoom. When the HTML has the title "Hotel Booking"
	 * and turns scaling off, user-scalable becomes yes and maximum-scale goes from 1 to 20. The
	 * HTML is then reloaded in place with the current URL as base, so relative links still
	 * resolve.
	 */
	class MyJavaScriptInterface {

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void processHTML(final String html) {
			if (html.contains("<title>Hotel Booking</title>") && html.contains("user-scalable=no")) {
				final String data = html.replace("user-scalable=no", "user-scalable=yes").replace("maximum-scale=1", "maximum-scale=20");

				// JavaScript bridge calls arrive off the UI thread, so the reload is posted to the
				// WebView's thread.
				webview.post(new Runnable() {
					@Override
					public void run() {
						webview.loadDataWithBaseURL(webview.getUrl(), data, "text/html", "utf-8", null);
					}
				});
			}
		}
	}

}
