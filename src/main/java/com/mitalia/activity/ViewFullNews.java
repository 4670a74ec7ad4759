package com.mitalia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.garrodex.GlobalClass;
import com.garrodex.R;

public class ViewFullNews extends AppCompatActivity {

	private String content;
	private String title;

	private ImageView ivShareResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomendedapps_news_full_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("News & Alerts");
		
		ivShareResult = (ImageView) findViewById(R.id.ivShareResult);
		
		// A missing "content" extra makes replace throw. The catch then resets both fields to "",
		// and the share icon has no listener, so it does nothing.
		try{
			content = getIntent().getStringExtra("content");
			title = getIntent().getStringExtra("title");

			//Remove noise text content
			content = content.replace("#html", "").replace("html#", "");

			((TextView) findViewById(R.id.tvAppName)).setText(title);

			WebView myWebView = (WebView) findViewById(R.id.webviewContent);

			// Returning true stops the WebView from navigating. Every tapped link opens in an
			// external app instead, or does nothing when no installed app handles it.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//Open links outside of the web view
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}

					return true;
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptThirdPartyCookies(myWebView, true);
				WebSettings ws = myWebView.getSettings();
				// Mixed content is always allowed, so http resources inside the content still
				// load. Before Lollipop, the WebView allowed mixed content anyway.
				ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}

			// loadData needs the charset in the MIME type so non-ASCII text displays correctly, and
			// the HTML base64-encoded so "#" and "%" in it are not read as URL syntax.
			myWebView.loadData(Base64.encodeToString(content.getBytes("UTF-8"), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
			
			//Handle share result here
			ivShareResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareNews(title, content);
				}
			});
			
		}catch(Exception e){
			content = "";
			title = "";
		}
		
	}

	private void shareNews(String title, String content) {
		try{
			//Handling no results from caller
			if(content==null || content.length()==0){
				return;
			}
			
			//Compose send result message
			String message = "Title : "+title;

			StringBuilder sb = new StringBuilder();
			// Both break-tag spellings become newlines, because the share target receives plain
			// text. Any other tags are sent as they are.
			sb.append(message).append("\n\n").append(content.replace("</br>", "\n")
					.replace("<br/>", "\n")).append("\nDownload Indian Railways App from https://short-link.example/app");

			//Share news pass empty message
			shareResultsMessage(sb.toString(), "");

			//Sending event to server
			((GlobalClass)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Share results")
			.setAction("Hit share icon")
			.setLabel("News item share").setValue(1).build());
		}catch(Exception e){

		}
	}

	private void shareResultsMessage(String messageBody, String cancelMsgId){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:finish();// User hit home or back button close current activity
		return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
