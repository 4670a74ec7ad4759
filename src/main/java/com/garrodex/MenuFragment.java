/*
 * Builds the app's home screen: a list of feature rows in an animated ListView plus an options
 * menu, and sends each tap to a fragment, an intent, a dialog or an external browser. onCreateView
 * fills the shared items list through createMenuItems, wraps MyCustomAdapter in the swing-in
 * adapter, sends an analytics screen hit, acts on any deep-link arguments and starts a native ad
 * load. When that ad arrives, createMenuItems rebuilds the same list with an ad row after the
 * seventh entry and the adapter is told to redraw. Row clicks are keyed on each MenuItem's
 * drawable ID. Each click also schedules an interstitial attempt, gated by a persisted counter
 * that lets every second check through.
 */
package com.garrodex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevan.utils.CheckNearByCabs;
import com.mitalia.activity.NewsAndApps;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.garrodex.insights.delay_trend_screen.TrainDelayTrendInsightsFragment;
import com.garrodex.locals_metros.LocalMetrosMainFragment;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.mironex.DestinationDetailsFragment;
import com.ralterix.mironex.MiroNexDestinationsFragment;
import com.ralterix.mironex.HotelsSearchFragment;
import com.ralterix.pnr.manager.PnrManagerFragment;
import com.alvetor.helper.LocalHelperDialog;
import com.alvetor.helper.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment{
	/* for ListView */
	private ListView lvMainMenu;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
	/**
	 * The adapter holds a reference to items, so rebuilding items in place and calling
	 * notifyDataSetChanged on this adapter is how the ad row appears.
	 */
	private MyCustomAdapter menuAdapter;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment;
	 * showEpomInterstitalAds posts its delayed check through it.
	 */
	final Handler interstitialAdsShowHandler = new Handler();

	View view;

	/**
	 * Kept as a field because the single-choice listener in showRateNowDialog must dismiss the
	 * dialog. The dialog is assigned after the listener is created but before it can be clicked.
	 */
	AlertDialog alert;	

	/* ImageViews on Main Screen */
	ImageView ibtnRunningStatus,ibtnSearch,ibtnseatAvailability,ibtnPnr,ibtnTrainsArriving,
	ibtnTrainRoutes,ibtnFareEnquiry,ibnMoreMenu;

	/**
	 * The one list behind the menu. createMenuItems clears and refills it rather than replacing
	 * it, so the adapter's stored reference stays valid.
	 */
	ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_fragment, container,false);

		// findViewbyId reads the view field, so it only works after the inflate above has assigned
		// it.
		lvMainMenu = (ListView) findViewbyId(R.id.listviewMainMenu);
		// Builds the first list without an ad row: 22 feature rows, later replaced in place once
		// an ad loads.
		createMenuItems(null);

		menuAdapter = new MyCustomAdapter(items);

		swingBottomInAnimationAdapter = 
				new SwingBottomInAnimationAdapter(menuAdapter);
		swingBottomInAnimationAdapter.setAbsListView(lvMainMenu);

		lvMainMenu.setAdapter(swingBottomInAnimationAdapter);

		/*
		 * ******* For Google Analytics ********
		 */
		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		// The screen name is set on the shared application tracker before the hit, so this
		// app-view hit is recorded under that name.
		tracker.setScreenName("Main Menu Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Set before the deep link below, so the linked screen's title is not overwritten.
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);

		// May replace this fragment with another screen straight away, based on flags in the
		// fragment arguments.
		checkBundleAndNavigateToOtherScreens();

		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);



		try{
			// The language picker is shown only on first run and only where LocaleHelper reports
			// Indic language support. It is marked done right after being shown, so dismissing it
			// does not bring it back. Any exception is printed and view creation carries on.
			LocalHelperDialog languageDialog=new LocalHelperDialog(getActivity());
			if(languageDialog.isfirstTimeLangDialog() && LocaleHelper.isIndicLanguageSupported(getActivity())){
				languageDialog.showLanguageDialog();
				languageDialog.setfirstTimeLangDialogDone();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Asynchronous; the row list only changes later, when the load listener fires.
		loadMenuNativeAd();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_nui, menu);
		// Uses the same support check as the first-run dialog, so the menu entry is hidden exactly
		// where that dialog would never appear.
		if(!LocaleHelper.isIndicLanguageSupported(getActivity())){
			menu.findItem(R.id.changeLanguage).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		Intent recommendIntent;
		switch (item.getItemId()) {
		
		case R.id.rateus:
			showRateNowDialog();
			return true;
			
		case R.id.recommendedapps:
			recommendIntent=new Intent(getActivity(),NewsAndApps.class);
			// Request code 789 is shared with the alerts deep link and the recommended-apps row.
			startActivityForResult(recommendIntent,789);
			return true;
			
		case R.id.changeLanguage:
			LocalHelperDialog languageDialog=new LocalHelperDialog(getActivity());
			languageDialog.showLanguageDialog();
			return true;

		default:
			// Unhandled items go to the default Fragment handling, which returns false.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Finds a view in the inflated layout.
	 */
	private View findViewbyId(int id){
		return view.findViewById(id);
	}

	private void checkBundleAndNavigateToOtherScreens(){
		// getArguments returns the same Bundle each time, so the removals below persist and a
		// recreated view does not repeat the jump.
		Bundle b=getArguments();
		if(b!=null){
			boolean isFromPnrTrackNotify=b.getBoolean("isFromPnrTrackNotify",false);
			boolean isForDestinations=b.getBoolean("isForDestinations",false);
			boolean isForHotels=b.getBoolean("isForHotels",false);
			boolean isForDestinationPage=b.getBoolean("isForDestinationPage",false);
			boolean isForAlertsPage=b.getBoolean("isForAlertsPage",false);
			boolean isForFlights=b.getBoolean("isForFlights",false);
			boolean isForGames=b.getBoolean("isForGames",false);

			// Only the first set flag is acted on, in this order: PNR, destinations, hotels,
			// flights, destination page, alerts, games. Any other set flag stays in the bundle and
			// is handled the next time onCreateView runs.
			if(isFromPnrTrackNotify){
				b.remove("isFromPnrTrackNotify");
				navigateToOtherScreen("pnrhistory");
			} else if(isForDestinations){
				b.remove("isForDestinations");
				navigateToOtherScreen("destinations");
			} else if(isForHotels){
				b.remove("isForHotels");
				openInExternalBrowser("http://hotels.travel-partner.example/");
			} else if(isForFlights){
				b.remove("isForFlights");
				openInExternalBrowser("http://flights.travel-partner.example/");
			} else if(isForDestinationPage){
				b.remove("isForDestinationPage");
				// Both extras are read before removal. A missing key gives null, which
				// navigateToADestinationPage treats as nothing to open.
				String destId=b.getString("destID");
				String destName=b.getString("destName");
				b.remove("destID");
				b.remove("destName");
				navigateToADestinationPage(destId,destName);	
			} else if(isForAlertsPage){
				b.remove("isForAlertsPage");
				Intent recommendIntent=new Intent(getActivity(),NewsAndApps.class);
				startActivityForResult(recommendIntent,789);
			} else if(isForGames){
				b.remove("isForGames");
				openInExternalBrowser("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID");
			}
		}
	}

	/**
	 * Opens DestinationDetailsFragment only when both id and name are non-empty. The name becomes
	 * the action bar title and the id is passed as "destID". Otherwise the transaction is begun
	 * but never committed, so nothing changes. Exceptions are printed.
	 */
	private void navigateToADestinationPage(String destId,String destName){
		try{
			FragmentManager fm = getFragmentManager();
			if(fm!=null){
			FragmentTransaction ft = fm.beginTransaction();
			if(destId!=null && destId.length()>0 && destName != null && destName.length() > 0){
				((MainActivity) getActivity()).getSupportActionBar()
						.setTitle(destName);

				Fragment f = new DestinationDetailsFragment();
				Bundle b = new Bundle();
				b.putString("destID", destId);
				f.setArguments(b);

				ft.replace(R.id.llFragmentReplace, f);

				ft.addToBackStack(null);
				ft.commit();
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Matches the key case-insensitively against three screens, sets the title and replaces the
	 * content container. An unknown key returns before anything is committed.
	 */
	private void navigateToOtherScreen(String screenTogo){
		try{
			FragmentManager fm = getFragmentManager();
			if(fm!=null){
				FragmentTransaction ft = fm.beginTransaction();

				if(screenTogo.equalsIgnoreCase("pnrhistory")){
					((MainActivity) getActivity()).getSupportActionBar().setTitle("PNR History");
					ft.replace(R.id.llFragmentReplace,new PnrManagerFragment());
				}else  if(screenTogo.equalsIgnoreCase("destinations")){
					((MainActivity) getActivity()).getSupportActionBar().setTitle("Top Destinations to Visit");
					ft.replace(R.id.llFragmentReplace,new MiroNexDestinationsFragment());
				}else  if(screenTogo.equalsIgnoreCase("hotels")){
					((MainActivity) getActivity()).getSupportActionBar().setTitle("Hotels");
					ft.replace(R.id.llFragmentReplace,new HotelsSearchFragment());
				}else{
					return;
				}

				// Putting the replacement on the back stack lets Back return to this menu.
				ft.addToBackStack(null);
				ft.commit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Two row kinds share one adapter: feature rows (type 0) with title, icon and optional badge,
	 * and ad rows (type 1) that host a native ad view.
	 */
	class MyCustomAdapter extends ArrayAdapter<MenuItem> {

		private List<MenuItem> menuItemsArray;

		LayoutInflater inflater;

		MyCustomAdapter(List<MenuItem> items){
			super(items);
			menuItemsArray = items;
		}

		@Override
		public int getCount() {
			return menuItemsArray.size();
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two view types makes ListView recycle convertViews only between rows of
			// the same type, so an ad layout is never handed to a feature row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if(menuItemsArray.get(position).isAdView()){
				return 1;
			}
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);

			// The inflater is taken from the hosting activity on the first getView call and reused
			// after that.
			if(inflater==null){
				inflater = getActivity().getLayoutInflater();
			}

			// Inflation happens only when no recycled view is given. Type-matched recycling
			// guarantees that a reused view already has the layout for this type.
			if (v == null) {
				if(type==0){
					v = inflater.inflate(R.layout.main_menu_list_item_nui, parent, false);
				}else{
					v = inflater.inflate(R.layout.main_menu_ad_item_nui,parent,false);
				}
			}

			if(type==0){
				TextView menuTitle = (TextView) v.findViewById(R.id.textView455);
				ImageView imgV = (ImageView) v.findViewById(R.id.imageView12222);
				ImageView hIQlogo=(ImageView)v.findViewById(R.id.imageViewHiqLogo);
				menuTitle.setText(menuItemsArray.get(position).getMenuItemName());
				imgV.setImageResource(menuItemsArray.get(position)
						.getMenuItemImageID());
				// Both branches set visibility, because a recycled row may carry the previous
				// row's badge state. INVISIBLE keeps the badge's space, so row layout stays the
				// same.
				if(menuItemsArray.get(position).isHiq()){
					hIQlogo.setVisibility(View.VISIBLE);
				}else{
					hIQlogo.setVisibility(View.INVISIBLE);
				}

				// The listener is reset on every bind and captures the current position, so a
				// recycled row never acts for the row it showed before.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						  // Scheduled before navigating. The interstitial check runs about one
						  // second later, over whichever screen is then showing.
						  showEpomInterstitalAds();
						

						FragmentManager fm = getFragmentManager();
						if(fm!=null){
							FragmentTransaction ft = fm
									.beginTransaction();

							/* Adding Fragment Transition Animation */
							ft.setCustomAnimations(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
							// Dispatch is by icon resource, not by position. Reordering
							// createMenuItems does not change behaviour, and two rows sharing an
							// icon would do the same thing.
							switch (menuItemsArray.get(position)
									.getMenuItemImageID()) {
							case R.drawable.pnr_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.pnr_status_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new PnrFragment());
								break;
							case R.drawable.arriving_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.train_arriving_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new TrainsArrivingFragment());
								break;
							case R.drawable.route_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.train_route_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new TrainRoutesFragment());
								break;
							case R.drawable.fare_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.farew_enquiry_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new FareEnquiryFragment());
								break;
							// Opens a web page with ACTION_VIEW and returns, so the transaction is
							// never committed and the menu stays in place.
							case R.drawable.irctc_icon_nui:
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("https://www.irctc.co.in/"));
								startActivity(intent);
								return;
							case R.drawable.running_status_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.running_status_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new RunningStatusFragment());
								break;
							case R.drawable.searchtrains_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.search_trains_screen_title);



								ft.replace(R.id.llFragmentReplace,new SearchTrainsFragment());

								break;
							case R.drawable.seat_avail_icon_nui:
								((MainActivity) getActivity()).getSupportActionBar()
								.setTitle(
										R.string.all_seat_availability_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new SearchAllTrainsSeatAvailabityFragment());
								break;
							case R.drawable.destinations_icon_nui:
								ft.replace(R.id.llFragmentReplace,
										new MiroNexDestinationsFragment());
								break;
							case R.drawable.cancelled_icon_nui:
								openInExternalBrowser("http://enquiry.indianrail.gov.in/mntes/");
								return;
							case R.drawable.resched_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.reschedules_trains_screen_title);
								// Same fragment class as the diverted row; only the "type"
								// argument tells the two apart.
								Bundle b = new Bundle();
								b.putString("type", "ER");
								Fragment f = new DivertedCancelledRescheduledWebviewFragment();
								f.setArguments(b);
								ft.replace(R.id.llFragmentReplace, f);
								break;
							case R.drawable.diverted_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.diverted_trains_screen_title);
								// b and f were declared in the previous case. Java switch cases
								// share one scope, so they are reassigned here rather than
								// redeclared.
								b = new Bundle();
								b.putString("type", "ED");
								f = new DivertedCancelledRescheduledWebviewFragment();
								f.setArguments(b);
								ft.replace(R.id.llFragmentReplace, f);
								break;
							case R.drawable.coachmap_icon_nui:
								((MainActivity) getActivity())
								.getSupportActionBar()
								.setTitle(
										R.string.coach_map_screen_title);
								ft.replace(R.id.llFragmentReplace,
										new CoachMapFragment());
								break;
							case R.drawable.share_icon_nui:
								// A plain-text share intent shown through a chooser, so the user
								// picks the target app.
								Intent sharingIntent = new Intent(
								Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent
								.putExtra(
										Intent.EXTRA_SUBJECT,
										"Indian Railways transit Infos are just a few Clicks Away!!");
								sharingIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"Hey Guys I'm using Indian Railways "+
										"which helps me get any info about Indian Railways in a few Seconds!."+
										"\nGive it a Try!! \n\nDownload here:\nhttp://app-download.example/ ");
								startActivity(Intent.createChooser(
										sharingIntent, "Share Via"));
								return;
							case R.drawable.facebook_icon_nui:
								Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
								facebookIntent.setData(
										Uri.parse("https://www.facebook.com/TrainInfoPage"));
								startActivity(facebookIntent);
								return;
							case R.drawable.locals_icon_nui:
								f = new LocalMetrosMainFragment();
								ft.replace(R.id.llFragmentReplace, f);
								break;
							case R.drawable.insights_icon_nui:
								((MainActivity) getActivity()).getSupportActionBar()
								.setTitle(R.string.train_delay_trend_insights_fragment_title);
								f = new TrainDelayTrendInsightsFragment();
								ft.replace(R.id.llFragmentReplace,f);
								break;
							case R.drawable.coach_position:
								((MainActivity) getActivity()).getSupportActionBar()
								.setTitle(R.string.coach_position_screen_title);
								f = new CoachPositionMainFragment();
								ft.replace(R.id.llFragmentReplace,f);
								break;
								
							// Shows the same dialog as the options menu item and returns without
							// touching the transaction.
							case R.drawable.rate_us_icon_nui:
								showRateNowDialog();
								
								return;
							case R.drawable.recommended_icon_nui:
								Intent recommendIntent=new Intent(getActivity(),NewsAndApps.class);
								startActivityForResult(recommendIntent,789);
								
								return;
							case R.drawable.privacy_policy_icon_nui:
								openInExternalBrowser("http://privacy.app-maker.example/appprivacypolicy.html");
								return;
							case R.drawable.hiq_places:
								((MainActivity) getActivity()).getSupportActionBar()
								.setTitle(R.string.nearby_cabs_screen_title);
								ft.replace(R.id.llFragmentReplace,new CheckNearByCabs());
								break;
							case R.drawable.flights_menu_icon_nui:
								openInExternalBrowser("http://flights.travel-partner.example/");
								return;
							case R.drawable.games_icon_nui:
								openInExternalBrowser("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID");
								return;
							case R.drawable.hotels_nui:
								openInExternalBrowser("http://hotels.travel-partner.example/");
								return;
							default:
								break;
							}

							// Rows that only start an intent, open a browser or show a dialog return
							// above, so no empty transaction is committed.
							ft.addToBackStack(null);
							ft.commit();
						}

					}		
				});
			}else{
				// The ad row's view comes from the ad layout. It is filled only if the item holds
				// an ad, otherwise the container keeps whatever it showed.
				NativeAd ad=menuItemsArray.get(position).getAd();
				RelativeLayout rlAdContainer=(RelativeLayout)v.findViewById(R.id.rlAdContainer);
				if(ad!=null){
					populateAd(rlAdContainer,ad);
				}
				// Removes any click handler from the row view itself, so tapping an ad row
				// triggers none of the navigation above.
				v.setOnClickListener(null);
			}
			return v;
		}

		/**
		 * Returns the hosting activity, not the application object.
		 */
		protected Context getApplicationContext() {

			return getActivity();
		}   

		public void showToast(final String text){
		}

	}

	public static class ViewHolder{
		public TextView menuTitle;
		public ImageView imageView;
		public ImageView hIQlogo;
		public int position;
	}


	/**
	 * Either a feature row (name, icon ID, badge flag) or an ad row (NativeAd with isAdView true).
	 * An ad row has a null name and icon ID 0, which is why getItemViewType checks isAdView before
	 * any feature field is read.
	 */
	class MenuItem{

		private String menuItemName;
		private int menuItemImageID;
		private boolean isHiq;
		private NativeAd ad;
		private boolean isAdView;

		/**
		 * Two-argument feature row; the badge is off.
		 */
		MenuItem(String menuTitle, int menuImageID){
			menuItemName = menuTitle;
			menuItemImageID = menuImageID;
			isHiq=false;
		}


		/**
		 * Ad-row constructor. Only this one sets isAdView, so getItemViewType returns 1 solely for
		 * items built here.
		 */
		MenuItem(NativeAd ad){
			this.ad=ad;
			isAdView=true;
		}

		MenuItem(String menuTitle, int menuImageID,boolean isHiq){
			menuItemName = menuTitle;
			menuItemImageID = menuImageID;
			this.isHiq=isHiq;
		}

		public String getMenuItemName() {
			return menuItemName;
		}

		public void setMenuItemName(String menuItemName) {
			this.menuItemName = menuItemName;
		}

		public int getMenuItemImageID() {
			return menuItemImageID;
		}

		public void setMenuItemImageID(int menuItemImageID) {
			this.menuItemImageID = menuItemImageID;
		}
		public boolean isHiq() {
			return isHiq;
		}
		public void setHiq(boolean hiq) {
			this.isHiq = hiq;
		}

		public NativeAd getAd(){
			return ad;
		}

		public boolean isAdView(){
			return isAdView;
		}
	}


	/**
	 * Delegates to RailwayApiClient.openLink with the current activity as context.
	 */
	private void openInExternalBrowser(String urlToOpen){
		new RailwayApiClient().openLink(urlToOpen,getActivity());
	}


	/**
	 * Shows a three-option single-choice dialog with the first option pre-checked. Pre-checking
	 * does not fire the listener; only a tap does. Option 0 opens this package's store page
	 * through a market URI, option 1 opens a mail chooser with device details, option 2 does
	 * nothing. The dialog is dismissed after any choice.
	 */
	private void showRateNowDialog(){
		CharSequence[] rateOption={"I want to rate it 5 Stars !","I Have a Feedback/Issue to Report","Later! I'm still new to it "};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("What do you think about our App?");
		
		builder.setSingleChoiceItems(rateOption, 0,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item){
				case 0:
					Intent rateIntent = new Intent(Intent.ACTION_VIEW);
					rateIntent.setData(Uri.parse("market://details?id=com.garrodex"));
					startActivity(rateIntent);
					break;
				case 1:

					Intent feedbackMail = new Intent(Intent.ACTION_SEND);
					feedbackMail.setType("plain/text");
					feedbackMail.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mailbox.example"});

					feedbackMail.putExtra(Intent.EXTRA_SUBJECT, "Indian Railways Feedback/Bugs");				 
					// Produces lines such as brand, device, manufacturer and model, then
					// "Version:SDK:code"; with API level 28 and a failed version lookup the last
					// line reads "Version:28:0".
					String deviceDet="My device Info:\n" + Build.BRAND + "\n" +
							Build.DEVICE + "\n" +
							Build.MANUFACTURER + "\n" +
							Build.MODEL+"\nVersion:"+Build.VERSION.SDK_INT+":"+getBuildVersionCode();
					feedbackMail.putExtra(Intent.EXTRA_TEXT, 
							deviceDet+"\n\n");
					startActivity(Intent.createChooser(feedbackMail, "Mail us!"));

					break;

				default:
					break;
				}

				// Safe to reference here because alert is assigned below before show(), so it is
				// set by the time a choice is tapped.
				alert.dismiss();

			}
		});
		alert = builder.create();


		alert.show();
	}


	/**
	 * Reads this package's versionCode from PackageManager. If the package lookup throws
	 * NameNotFoundException, the result stays 0.
	 */
	public int getBuildVersionCode() {
		int versionCode = 0;
		try {
			android.content.pm.PackageInfo packageInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);

			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}


	/**
	 * Inflates a fresh ad view for app-install or content ads, binds headline, body,
	 * call-to-action and icon or image, registers it with setNativeAd and puts it in the row's
	 * container. Any other NativeAd type leaves the container unchanged.
	 */
	private void populateAd(RelativeLayout rlAdContainer,NativeAd ad){
		if (ad instanceof NativeAppInstallAd) {
			NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().
					getLayoutInflater().inflate(R.layout.ad_app_install_new, null);
			NativeAppInstallAd appInstallAd=(NativeAppInstallAd)ad;
			adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline2));
			adView.setBodyView(adView.findViewById(R.id.appinstall_body2));
			adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action2));
			adView.setIconView(adView.findViewById(R.id.appinstall_app_icon2));

			((TextView)adView.getHeadlineView()).setText(appInstallAd.getHeadline());
			((TextView)adView.getBodyView()).setText(appInstallAd.getBody());
			((Button)adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
			((ImageView)adView.getIconView()).setImageDrawable(
					appInstallAd.getIcon().getDrawable());

			// setNativeAd comes after all asset views are assigned, so the SDK associates the
			// registered views with this ad.
			adView.setNativeAd(appInstallAd);

			// Clearing first stops a recycled ad row from stacking a second ad view on top of the
			// old one.
			rlAdContainer.removeAllViews();
			rlAdContainer.addView(adView);

		} else if (ad instanceof NativeContentAd) {
			NativeContentAdView adView = (NativeContentAdView) getActivity().
					getLayoutInflater().inflate(R.layout.ad_content_new, null);

			adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));
			adView.setImageView(adView.findViewById(R.id.contentad_image2));
			adView.setBodyView(adView.findViewById(R.id.contentad_body2));
			adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

			NativeContentAd contentAd=(NativeContentAd)ad;
			((TextView)adView.getHeadlineView()).setText(contentAd.getHeadline());
			((TextView)adView.getBodyView()).setText(contentAd.getBody());
			((TextView)adView.getCallToActionView()).setText(contentAd.getCallToAction());

			List<NativeAd.Image> adImages = contentAd.getImages();
			// The image is set only when the ad supplies at least one image; otherwise the
			// layout's own image stays.
			if (adImages.size() > 0) {
				((ImageView)adView.getImageView()).setImageDrawable(adImages.get(0).getDrawable());
			}

			adView.setNativeAd(contentAd);

			rlAdContainer.removeAllViews();
			rlAdContainer.addView(adView);

		}

	}


	/**
	 * Clears and refills the shared items list in display order and returns that same list. A
	 * non-null ad adds one ad row at index 7, between seat availability and destinations, giving
	 * 23 rows instead of 22.
	 */
	private ArrayList<MenuItem> createMenuItems(NativeAd ad){
		items.clear();
		MenuItem pnr = new MenuItem(getString(R.string.homescreen_main_menu_pnr_label),R.drawable.pnr_icon_nui);
		items.add(pnr);
		MenuItem ta = new MenuItem(getString(R.string.homescreen_main_menu_trains_arriving_label),R.drawable.arriving_icon_nui);
		items.add(ta);
		MenuItem rs = new MenuItem(getString(R.string.homescreen_main_menu_running_status_label),R.drawable.running_status_icon_nui);
		items.add(rs);
		MenuItem tr = new MenuItem(getString(R.string.homescreen_main_menu_train_routes_label),R.drawable.route_icon_nui);
		items.add(tr);
		MenuItem fe = new MenuItem(getString(R.string.homescreen_main_menu_fare_enquiry_label),R.drawable.fare_icon_nui);
		items.add(fe);
		MenuItem st = new MenuItem(getString(R.string.homescreen_main_menu_search_trains_label),R.drawable.searchtrains_icon_nui);
		items.add(st);
		MenuItem sa = new MenuItem(getString(R.string.homescreen_main_menu_seat_availability_label),R.drawable.seat_avail_icon_nui);
		items.add(sa);
		
		if(ad!=null){
			MenuItem mi = new MenuItem(ad);
			items.add(mi);
		}

		// The only row built with the badge flag set, so it is the only one that shows the badge
		// image.
		MenuItem dtv = new MenuItem(getString(R.string.homescreen_main_menu_destination_to_visit_label),R.drawable.destinations_icon_nui,true);
		items.add(dtv);
		
		MenuItem hotels = new MenuItem(getString(R.string.homescreen_main_menu_hotels_label),R.drawable.hotels_nui);
		items.add(hotels);
		
		MenuItem fmi = new MenuItem(getString(R.string.homescreen_main_menu_flights_label),R.drawable.flights_menu_icon_nui);
		items.add(fmi);
		
		MenuItem ct = new MenuItem(getString(R.string.homescreen_main_menu_cancelled_trains_label),R.drawable.cancelled_icon_nui);
		items.add(ct);
		
		MenuItem fg = new MenuItem(getString(R.string.homescreen_main_menu_free_games_label),R.drawable.games_icon_nui);
		items.add(fg);
		
		MenuItem cm = new MenuItem(getString(R.string.homescreen_main_menu_coach_map_label),R.drawable.coachmap_icon_nui);
		items.add(cm);
		
		MenuItem irctc = new MenuItem(getString(R.string.homescreen_main_menu_irctc_label),R.drawable.irctc_icon_nui);
		items.add(irctc);
		
		MenuItem lm = new MenuItem(getString(R.string.homescreen_main_menu_local_metro_label),R.drawable.locals_icon_nui);
		items.add(lm);
		
		MenuItem in = new MenuItem(getString(R.string.homescreen_main_menu_insights_label),R.drawable.insights_icon_nui);
		items.add(in);


		MenuItem ctcp = new MenuItem(getString(R.string.homescreen_main_menu_train_coach_position_label),R.drawable.coach_position);
		items.add(ctcp);

		MenuItem ru = new MenuItem(getString(R.string.homescreen_main_menu_rate_us_label),R.drawable.rate_us_icon_nui);
		items.add(ru);
		MenuItem sha = new MenuItem(getString(R.string.homescreen_main_menu_share_app_label),R.drawable.share_icon_nui);
		items.add(sha);
		MenuItem lf = new MenuItem(getString(R.string.homescreen_main_menu_like_on_fb_label),R.drawable.facebook_icon_nui);
		items.add(lf);
		

		MenuItem nd = new MenuItem(getString(R.string.homescreen_main_menu_news_alerts_label),R.drawable.recommended_icon_nui);
		items.add(nd);

		MenuItem pp = new MenuItem(getString(R.string.homescreen_main_menu_privacy_policy_label),R.drawable.privacy_policy_icon_nui);
		items.add(pp);
		
		return items;
	}
	
	/**
	 * Requests a native ad with videos starting muted. Only an app-install listener is registered,
	 * and a loaded ad rebuilds the menu with an ad row. Failures are ignored, so the menu keeps
	 * its 22 feature rows.
	 */
	private void loadMenuNativeAd(){
		// The native ad unit ID.
		String adUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

		AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adUnitId);
		
		
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				// Show the app install ad.
				try{

					// Rebuilds the shared list in place, then notifies. If the fragment is
					// detached when the ad arrives, getString throws and the catch prints it
					// instead of crashing.
					createMenuItems(appInstallAd);
					menuAdapter.notifyDataSetChanged();
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		VideoOptions videoOptions = new VideoOptions.Builder()
		.setStartMuted(true)
		.build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
		.setVideoOptions(videoOptions)
		.build();

		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Asks the hosting MainActivity to create its interstitials; any exception, including a failed
	 * cast or a null activity, is printed.
	 */
	private void requestNewInterstitialsEpom(){
		try {
			((MainActivity) getActivity()).createInterstitialsEpom();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a check for 1000 ms later. It shows MainActivity's interstitialMain only if it exists,
	 * is loaded and isInterstitialsAdsCanBeShown allows it, then sets isInterstitialShownOnce.
	 */
	private void showEpomInterstitalAds(){
		interstitialAdsShowHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// getActivity() is called again inside the delayed runnable; once the fragment is
				// detached it is null and nothing is shown.
				if(getActivity()==null){
					return;
				}
				if(((MainActivity) getActivity()).interstitialMain!=null){
					if(((MainActivity) getActivity()).interstitialMain.isAdLoaded()){
						// The counter is consulted only once an interstitial is loaded, so taps
						// made while no ad is ready do not advance it.
						if(isInterstitialsAdsCanBeShown()){
							((MainActivity) getActivity()).interstitialMain.show();
							((MainActivity) getActivity()).isInterstitialShownOnce=true;
						}
					}
				}
			}
		},1000);
	}
	
	/**
	 * Alternates using a persisted counter, default 1, that advances on every call. First call: 1
	 * is odd, so false and 2 is stored. Second: 2 is even, so true and 3 is stored. The second,
	 * fourth, sixth calls therefore allow an ad. commit() writes synchronously, so the sequence
	 * carries on across restarts.
	 */
	private boolean isInterstitialsAdsCanBeShown(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean canShow;
		int interstitialClickCount=prefs.getInt("inter_ads_all",1);
		
		if(interstitialClickCount%2==0){
			canShow=true;
			interstitialClickCount++;
			prefs.edit().putInt("inter_ads_all",interstitialClickCount).commit();
			Log.d("epom","randInt: true");
			return canShow;
		}
		
		interstitialClickCount++;
		Log.d("epom","randInt: false");
		prefs.edit().putInt("inter_ads_all",interstitialClickCount).commit();
		return false;
	}

}
