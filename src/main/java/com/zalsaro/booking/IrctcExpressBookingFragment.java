/*
 * Screen where the user enters booking site credentials, keeps a stored list of passengers and
 * ticks up to six of them before booking starts. Passengers come back from CollectPassengerData
 * through an activity result and are appended to shared preferences by
 * IrctcPassengerDataStorageManager. The rows are rebuilt from storage after each add or delete.
 * Ticking a row adds its PassengerDetails to selectedList, which the proceed button checks along
 * with the credentials. startBooking saves the credentials with the stored passengers, encodes
 * gender and berth of the ticked ones as numbers, and swaps in IrctcWebviewFragment with that data
 * as JSON.
 */
package com.zalsaro.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.IrctcWebviewActivity;
import com.garrodex.R;

import java.util.ArrayList;

public class IrctcExpressBookingFragment extends Fragment {
	View view;
	private Button btnProceed, btnAddPassenger;
	private LinearLayout llPassengerList;
	private EditText etUsername, etPassword;
	private ScrollView scrollViewPassengers;
	private ProgressDialog pd;
	private String bookingData ="";
   /**
    * Running position given to each row as it is built, so a row's delete button removes the
    * stored passenger at the same index.
    */
   int itemID= 0;
   private Tracker tracker;
   /**
    * Passengers whose checkboxes are ticked, holding the same objects shown in the rows; cleared
    * whenever the list is rebuilt.
    */
   ArrayList<PassengerDetails> selectedList = new ArrayList<PassengerDetails>();
   /**
    * Kept from onCreateView so rows and dividers can be inflated later, when the list is refreshed
    * after a result or a delete.
    */
   private LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		view = inflater.inflate(R.layout.irctc_data_collection_fragment, container, false);
		btnProceed = (Button) view.findViewById(R.id.btnNext);
		btnAddPassenger=(Button) view.findViewById(R.id.btnAddNew);
		llPassengerList=(LinearLayout) view.findViewById(R.id.llPassengerList);
		etPassword=(EditText)view.findViewById(R.id.etPassword);
		etUsername=(EditText)view.findViewById(R.id.etUsername);
		scrollViewPassengers=(ScrollView) view.findViewById(R.id.ScrollViewPassengers);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		btnAddPassenger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CollectPassengerData.class);
				// Request code 103 is the one onActivityResult waits for to take in the new
				// passenger.
				startActivityForResult(intent, 103);
			}
		});
		btnProceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each failed check opens the error dialog and stops. The passenger count must be
				// from 1 to 6, so 7 ticked rows are refused with the six-passenger message.
				if (etUsername.getText().toString().trim().length()==0){
					showOptionDialogToIgnoreAndOpenWebsite(getActivity(),getString(R.string.irctc_booking_error_toast_fill_user));
					return;
				}
				if (etPassword.getText().toString().trim().length()==0){
					showOptionDialogToIgnoreAndOpenWebsite(getActivity(), getString(R.string.irctc_booking_error_toast_fill_pass));
					return;
				}
				if(selectedList.size()==0){
					showOptionDialogToIgnoreAndOpenWebsite(getActivity(), getString(R.string.irctc_booking_error_toast_select_pass));
					return;
				}
				if(selectedList.size()>6){
					showOptionDialogToIgnoreAndOpenWebsite(getActivity(), getString(R.string.irctc_booking_error_toast_max_six_pass));
					return;
				}
				startBooking();
			}
		});
		 tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
			tracker.setScreenName("Irctc express booking Fragment");
			tracker.send(new HitBuilders.AppViewBuilder().build());
		// Rows are built before the saved username and password are put back; both come from the
		// same stored record.
		refreshPassengerListing();	
		refreshUserCredentials();
		closeKeyboard();
		return view;
	}
	private void refreshUserCredentials(){
		IrctcDataPojo pojo=new IrctcPassengerDataStorageManager().getData(getActivity());
		if(pojo!=null){
			// Credentials are filled in only when both values are present in storage.
			if(pojo.getUsername()!=null && pojo.getPassword()!=null){
				etUsername.setText(pojo.getUsername());
				etPassword.setText(pojo.getPassword());
			}
		}
		
	}
	protected void startBooking() {
		// This first record keeps the passenger list currently in storage and replaces only the
		// credentials, because addNewData overwrites the whole stored JSON.
		IrctcDataPojo pojoToPutInStorage = new IrctcDataPojo();
		pojoToPutInStorage.setUsername(etUsername.getText().toString());
		pojoToPutInStorage.setPassword(etPassword.getText().toString());
		pojoToPutInStorage.setPassDetails(new IrctcPassengerDataStorageManager().getPassengerData(getActivity()));
		new IrctcPassengerDataStorageManager().addNewData(new Gson().toJson(pojoToPutInStorage), getActivity());//save credentials with the stored passengers
		
		// A second record carries only the ticked passengers, coded by formatGenderBerthPref, and
		// is handed to the web view fragment rather than stored.
		IrctcDataPojo pojo = new IrctcDataPojo();
		pojo.setUsername(etUsername.getText().toString());
		pojo.setPassword(etPassword.getText().toString());
		pojo.setPassDetails(formatGenderBerthPref(selectedList));
		
		
		IrctcWebviewFragment webView=new IrctcWebviewFragment();
		FragmentManager fragmentManager = getFragmentManager();
		// With no fragment manager no screen change happens, yet the analytics event below is
		// still sent.
		if(fragmentManager!=null){
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle arguments = new Bundle();
		arguments.putString("data", new Gson().toJson(pojo));
		webView.setArguments(arguments);
		fragmentTransaction.replace(R.id.llFragmentReplace, webView);
		fragmentTransaction.commit();}
		tracker.send(new HitBuilders.EventBuilder().setCategory("Irctc express booking").setAction("Hit start booking").setLabel("Irctc booking").setValue(1).build());
	}
	/**
	 * Maps berth labels to 0 through 5 in the dialog's order and Male to 2, Female to 1, ignoring
	 * case; for example Side lower and female become 4 and 1. Any label not listed passes through
	 * unchanged. The objects are updated in place, and the same references go into the new list.
	 */
	private ArrayList<PassengerDetails> formatGenderBerthPref(ArrayList<PassengerDetails> selectedList) {
		ArrayList<PassengerDetails> listAltered=new ArrayList<PassengerDetails>();
		for(PassengerDetails pojo:selectedList){
			String berthPref = pojo.getBerthPref();
			String gender= pojo.getGender();
			if(berthPref.equalsIgnoreCase("no preference")){
				berthPref="0";
			}else if(berthPref.equalsIgnoreCase("lower")){
				berthPref="1";
			}else if(berthPref.equalsIgnoreCase("middle")){
				berthPref="2";
			}else if(berthPref.equalsIgnoreCase("upper")){
				berthPref="3";
			}else if(berthPref.equalsIgnoreCase("side lower")){
				berthPref="4";
			}else if(berthPref.equalsIgnoreCase("side upper")){
				berthPref="5";
			}
			if(gender.equalsIgnoreCase("male")){
				gender="2";
			}else if(gender.equalsIgnoreCase("female")){
				gender="1";
			}
			pojo.setBerthPref(berthPref);
			pojo.setGender(gender);
			listAltered.add(pojo);
		}
		return listAltered;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 103 is handled. The JSON is appended to storage and
		// the list rebuilt so the new passenger appears as a row.
		if (resultCode == Activity.RESULT_OK && requestCode == 103) {
			String passData = data.getStringExtra("passData");
			if (passData != null) {
				putPassengerDataToLocalJsonDb(passData);
				refreshPassengerListing();
			}
		}
	}
	private void refreshPassengerListing() {
		// Selection is cleared because all rows, and so all checkboxes, are recreated unticked.
		selectedList.clear();
		llPassengerList.removeAllViews();
		// The scroll view stays hidden unless at least one stored passenger adds a row below.
		scrollViewPassengers.setVisibility(View.INVISIBLE);
		ArrayList<PassengerDetails> storedPassengers =new IrctcPassengerDataStorageManager().getPassengerData(getActivity());
		itemID=0;
		for(final PassengerDetails passengerDetails:storedPassengers){
		
			View passengerItem=getPassengerItem();
			// Positions follow storage order: with three stored passengers the rows get 0, 1 and
			// 2, and deleting row 1 removes the second stored entry before the list is rebuilt.
			final int position = itemID++;
			final Button delBtn = (Button)passengerItem.findViewById(R.id.btnDelete);
			final TextView text1=(TextView) passengerItem.findViewById(R.id.text1);
			final TextView text2=(TextView) passengerItem.findViewById(R.id.text2);
			final CheckBox ckSelected = (CheckBox) passengerItem.findViewById(R.id.ckSelected);
			ckSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					if(checked){
						selectedList.add(passengerDetails);
					}else{
						// Removes the entry that equals this row's object.
						selectedList.remove(passengerDetails);
					}
					
				}
			});
			text1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping either text line toggles the checkbox, which in turn updates
					// selectedList through its listener.
					ckSelected.toggle();
				}
			});
			text2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ckSelected.toggle();
				}
			});
			delBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new IrctcPassengerDataStorageManager().deletePassengerData(position,getActivity());
					refreshPassengerListing();
				}
			});
			// Gender and berth show as the stored labels, since coding to numbers happens only
			// when booking starts.
			text1.setText(passengerDetails.getName()+"  ("+passengerDetails.getAge()+"," + passengerDetails.getGender()+")");
			text2.setText("Berth preference: "+passengerDetails.getBerthPref());
			llPassengerList.addView(passengerItem);
			llPassengerList.addView(getDivider());
			scrollViewPassengers.setVisibility(View.VISIBLE);
		}
	}
	private View getPassengerItem() {
		
		return inflater.inflate(R.layout.irctc_passenger_list_item, null);
	}
	private void putPassengerDataToLocalJsonDb(String passData) {
		new IrctcPassengerDataStorageManager().addNewPassenger(passData,getActivity());
	}
	private View getDivider() {
			return inflater.inflate(R.layout.pnr_manager_item_divider,null);
	}
	private void closeKeyboard(){
		try{
			FragmentActivity activity = getActivity();
			// Returns early when the fragment has no activity, since there is then no window to
			// take focus from.
			if (activity==null){
				return;
			}
		    View view = activity.getCurrentFocus();
		    if (view != null) {  
		        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
	}
	public void showOptionDialogToIgnoreAndOpenWebsite(Context context, String msg) {
		// Blank lines are added above and below the message to pad the dialog body.
		msg = "\n\n" + msg + "\n\n";
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.irctc_booking_error_dialog_title);
		// The dialog can't be dismissed by back or outside taps. The positive button just closes
		// it and the negative one opens IrctcWebviewActivity.
		dialog.setMessage(msg).setCancelable(false).setPositiveButton(R.string.irctc_booking_error_dialog_positive_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		}).setNegativeButton(R.string.irctc_booking_error_dialog_neg_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(getActivity(), IrctcWebviewActivity.class));
			}
		});

		final AlertDialog alert = dialog.create();
		// A failure to show the dialog is printed and ignored.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
