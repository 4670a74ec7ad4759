/*
 * Shows a zoomable image of one coach layout and lets the user switch layouts. onCreateView
 * inflates the view, labels the class as SL-Sleeper and loads SL.png into the WebView. It also
 * wires a tap on that label to showSwitchClassDialog. The dialog's choice rewrites the label and
 * reloads the WebView with another bundled image, so both methods share the webViewImage and
 * tvTrainClass fields. An analytics screen view is sent each time the view is created.
 */
package com.garrodex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CoachMapFragment extends Fragment{

	ImageButton btnPnrSearch;
	TableLayout resultTable;
	ImageView imageDetail;
	TextView tvTrainClass;
	/**
	 * Holds the label last picked in the class dialog; null until the first pick.
	 */
	protected CharSequence selectedClass;
	/**
	 * Kept as a field so the item click listener, which is built before the dialog exists, can
	 * dismiss it after a pick.
	 */
	protected Dialog alert;
	WebView webViewImage;
	View view;
	private Spinner spinner1;
	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.coach_map_fragment_nui, container, false);

		imageDetail = (ImageView) view.findViewById(R.id.imageView123);
		spinner1 = (Spinner) view.findViewById(R.id.spinner1);
		webViewImage = (WebView) view.findViewById(R.id.webViewImage);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		tvTrainClass.setText("SL-Sleeper");

		webViewImage.getSettings().setBuiltInZoomControls(
				true);
		// The base URL lets the relative img src resolve to a file in the app's assets folder; the
		// width style scales the image to the view's width.
		webViewImage
				.loadDataWithBaseURL(
						"file:///android_asset/",
						"<body><img src=\"SL.png\"  style=\"width:100%\"/></body>",
						"text/html", "utf-8", null);
		tvTrainClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSwitchClassDialog(tvTrainClass);
			}
		});

		tracker = ((GlobalClass)getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("Coach Map Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;
	}



	/**
	 * Offers the labels from the coach_map_classes array; index 0 is always shown as checked,
	 * whatever class is currently displayed.
	 */
	private void showSwitchClassDialog(final TextView trainClassView) {
		final CharSequence[] items=getResources().getTextArray(R.array.coach_map_classes);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.coach_map_screen_dialog_class_title);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				selectedClass=items[item];
				trainClassView.setText(selectedClass);
				// Fallback image for a label that matches none of the codes tested below.
				String imageHtml="<body><img src=\"2S_nui.png\"  style=\"width:100%\"/></body>";
				//Find out the selected coach layout from assets.
				String className= selectedClass.toString();
				try {

					// Codes are tested in this order and the first substring match wins, so a
					// label containing both 2A and SL loads 2A.png.
					if (className.contains("1A")) {
						imageHtml = "<body><img src=\"1A.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("2A")) {
						imageHtml = "<body><img src=\"2A.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("2S")) {
						imageHtml = "<body><img src=\"2S.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("3A")) {
						imageHtml = "<body><img src=\"3A.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("CC")) {
						imageHtml = "<body><img src=\"CC.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("DD")) {
						imageHtml = "<body><img src=\"DD.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("FC")) {
						imageHtml = "<body><img src=\"FC.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("GR")) {
						imageHtml = "<body><img src=\"GR.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("SL")) {
						imageHtml = "<body><img src=\"SL.png\"  style=\"width:100%\"/></body>";
					} else if (className.contains("EC")) {
						imageHtml = "<body><img src=\"EC.png\"  style=\"width:100%\"/></body>";
					}
					// Any exception while loading is swallowed, and the dialog is still dismissed
					// below.
					webViewImage.loadDataWithBaseURL("file:///android_asset/", imageHtml, "text/html", "utf-8", null);
				}catch (Exception e){

				}
				alert.dismiss();
			}
		});
		alert = builder.create();
		alert.show();

	}
}
