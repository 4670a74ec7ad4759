/*
 * Keeps one JSON record under the key irctc in a private shared preferences file, holding a
 * username, a password and a list of PassengerDetails as an IrctcDataPojo. Each call opens the
 * preferences, parses the whole record with Gson, changes it and writes it back with a synchronous
 * commit, so nothing is cached between calls.
 */
package com.zalsaro.booking;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class IrctcPassengerDataStorageManager {
	private SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("myirctcdata", Context.MODE_PRIVATE);
	}
	public IrctcDataPojo getData(Context context) {
		String jsonString = getPreference(context).getString("irctc", "");
		// Stored text of 20 characters or fewer, including the empty default, counts as no record;
		// parse errors also give null.
		if (jsonString.length() > 20) {
			try {
				IrctcDataPojo pojo = new Gson().fromJson(jsonString, IrctcDataPojo.class);
				if(pojo!=null){
					return pojo;
				}else{
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	public ArrayList<PassengerDetails> getPassengerData(Context context) {
		String jsonString = getPreference(context).getString("irctc", "");
		Gson gson = new Gson();
		if (jsonString.length() > 20) {
			try {
				IrctcDataPojo pojo = gson.fromJson(jsonString, IrctcDataPojo.class);
				// A record that parses to null throws here and lands in the catch, so callers
				// always get a list, empty when there is nothing usable.
				ArrayList<PassengerDetails> list=pojo.getPassDetails();
				if(list!=null){
					return list;
				}else{
					return new ArrayList<PassengerDetails>();
				}
			} catch (Exception e) {
				return new ArrayList<PassengerDetails>();
			}
		} else {
			return new ArrayList<PassengerDetails>();
		}
	}

	public void addNewPassenger(String passData, Context context) {
		Gson gson = new Gson();
		String jsonString = getPreference(context).getString("irctc", "");
		IrctcDataPojo irctcData = null;
		// If the stored JSON fails to parse, a new record holding only the new passenger replaces
		// it, so stored credentials are lost in that case.
		if (jsonString.length() > 20) {
			try {
				irctcData = gson.fromJson(jsonString, IrctcDataPojo.class);
				ArrayList<PassengerDetails> list=irctcData.getPassDetails();
				if(list!=null){
					list.add(new Gson().fromJson(passData, PassengerDetails.class));
					irctcData.setPassDetails(list);
				}else{
					ArrayList<PassengerDetails> newList=new ArrayList<PassengerDetails>();
					newList.add(new Gson().fromJson(passData, PassengerDetails.class));
					irctcData.setPassDetails(newList);
				}
			} catch (Exception e) {
				ArrayList<PassengerDetails> newList=new ArrayList<PassengerDetails>();
				newList.add(new Gson().fromJson(passData, PassengerDetails.class));
				irctcData=new IrctcDataPojo();
				irctcData.setPassDetails(newList);
			}
		} else {
			ArrayList<PassengerDetails> newList=new ArrayList<PassengerDetails>();
			newList.add(new Gson().fromJson(passData, PassengerDetails.class));
			irctcData=new IrctcDataPojo();
			irctcData.setPassDetails(newList);
		}
		getPreference(context).edit().putString("irctc", new Gson().toJson(irctcData)).commit();
	}

	public void addNewData(String data, Context context) {
		// Overwrites the whole record with the given JSON, so callers must include any passengers
		// they want to keep.
		getPreference(context).edit().putString("irctc", data).commit();
	}
	public void deletePassengerData(int removeIndex, Context context) {
		Gson gson = new Gson();
		String jsonString = getPreference(context).getString("irctc", "");
		if (jsonString.length() > 20) {
			try {
				IrctcDataPojo pojo = gson.fromJson(jsonString, IrctcDataPojo.class);
				ArrayList<PassengerDetails> list=pojo.getPassDetails();
				if(list!=null){
					// An index outside the list throws and the catch swallows it, leaving storage
					// unchanged.
					list.remove(removeIndex);
					pojo.setPassDetails(list);
					getPreference(context).edit().putString("irctc", new Gson().toJson(pojo)).commit();
				}
				
			} catch (Exception e) {
			}
		}
	}
}
