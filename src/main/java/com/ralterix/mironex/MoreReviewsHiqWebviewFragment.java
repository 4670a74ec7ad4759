/*
 * Shows a web page, passed in as the url argument, in an in-app browser with back, forward, stop
 * and refresh image buttons. A loading dialog appears as soon as the view is built, is shown again
 * whenever a page starts and is dismissed when it finishes, through the WebViewClient callbacks.
 * JavaScript is on, and on Lollipop and later, third-party cookies and mixed content in
 * compatibility mode are allowed. The action bar title is set and a screen view is sent to
 * analytics.
 */
package com.ralterix.mironex;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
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

public class MoreReviewsHiqWebviewFragment extends Fragment{

	View view;
	private WebView webview;
	private ImageView back, forward, stop, refresh;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hiq_webview_fragment, container, false);
		
		webview = (WebView) view.findViewById(R.id.webView1);
		back = (ImageView) view.findViewById(R.id.imageView1);
		forward = (ImageView) view.findViewById(R.id.imageView2);
		stop = (ImageView) view.findViewById(R.id.imageView3);
		refresh = (ImageView) view.findViewById(R.id.imageView4);
		
		// An indeterminate dialog shown immediately; it is final so the WebViewClient below can
		// reach it.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Loading Page Please Wait", true);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no history in that direction, the tap does nothing.
				if(webview.canGoBack())
					webview.goBack();
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webview.canGoForward())
					webview.goForward();
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.stopLoading();
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				webview.reload();
			}
		});
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// setAcceptThirdPartyCookies and setMixedContentMode only exist from API 21, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webview, true);
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webview.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient also keeps link taps inside this WebView instead of handing them
		// to another app.
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pd.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				pd.dismiss();
			}
		});
		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				"More Reviews");
		
		
		Bundle bundles = getArguments();
		
		if(bundles != null){
			String url = bundles.getString("url");
			
			// Without a url argument, no page is loaded.
			if(url != null){
				webview.loadUrl(url);	
			}
		}

		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		tracker.setScreenName("MiroNex More Reviews Webview Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		return view;
	}

}
