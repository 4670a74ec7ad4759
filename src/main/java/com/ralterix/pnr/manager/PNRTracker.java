/*
 * Checks saved PNR bookings that have tracking switched on and raises a notification when a
 * booking's status changes. checkPNRsforChanges stores the caller's Context in a field that
 * getData and showNotification later rely on. It then loads every stored record and starts one
 * GetDataWorker per tracked record. Each worker fetches the fresh status in the background through
 * getData, which also overwrites the stored record, and then, on the UI thread, compares the first
 * passenger's status against the snapshot it was built with. A change triggers a notification and
 * a DumpToAnalytics post of the new data.
 */
package com.ralterix.pnr.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.garrodex.MainActivity;
import com.garrodex.PnrFragment;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.PnrResult;
import com.ralterix.storage.utils.GenericStorageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PNRTracker {
	public static final int NOTIFICATION_ID = 1;
	private static final long LAST_RUN_NANO_SECS_THRESHOLD =60000000000L;
	Context context;

	/**
	 * Must run before getData or showNotification is used, since both read the context field set
	 * here.
	 */
	public void checkPNRsforChanges(Context context) {
		this.context = context;
		long startTime = System.currentTimeMillis();
		System.out.println("Checking for pnr changes..."); 
		
		// isLastRunNotRepeatedInTimeThreshold returns true, so the tracked records are processed
		// on every call. The logged time is in whole seconds, from integer division, and covers
		// only starting the workers, not their network calls.
		if (isLastRunNotRepeatedInTimeThreshold()) {
			processMarkedPNRs();
			System.out.println("PNR tracker process took: "
					+ (System.currentTimeMillis() - startTime) / 1000 + " secs");
		} else {
			System.out.println("PNR tracker process Skipped: "
					+ (System.currentTimeMillis() - startTime) / 1000 + " secs");
		}

	}

	private SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("pnrTracker", Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	private void processMarkedPNRs() {
		GenericStorageManager storageManager = new GenericStorageManager();
		ArrayList<String> allData = storageManager.getAllData(context);
		if (allData.size() == 0) {
			return;
		}
		Gson gson = new Gson();
		// Any exception while reading a record ends the method, so the records after it in the
		// list are not checked in that run.
		for (String json : allData) {
			try {
				PnrResultStoragePojo rawStoredData = gson.fromJson(json,
						PnrResultStoragePojo.class);
				if (rawStoredData != null) {
					// Tracking is stored as a string and matched case-insensitively against
					// "true".
					if (rawStoredData.getTrackerOn().equalsIgnoreCase("true")) {
						// Releases up to API 12 use execute(); later ones run each worker on the
						// shared thread pool, so records are checked in parallel.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
							GetDataWorker dataWorker = new GetDataWorker("true",
									rawStoredData);
							dataWorker.execute("");
						} else {
							GetDataWorker dataWorker = new GetDataWorker("true",
									rawStoredData);
							dataWorker
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, "");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

	}

	private class DumpToAnalytics extends AsyncTask<String, Void, Boolean> {
		String stationCode, pnrData, pnrNo;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Posts the station code, the fixed source "pnr", the PNR number and the JSON status data
		 * as a UTF-8 form, allowing 15 s to connect and 20 s per read. Returns true when the
		 * response parses to an array, and false on a null parse, such as an empty body, or on any
		 * exception.
		 */
		private Boolean getDestinations(String code, String pnrNo, String data) {
			String url = "http://api.example/proxy/default.aspx?url=http://api.example:8080/HIQApi/GetMappingByCode?code="
					+ code;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 15);
				HttpConnectionParams.setSoTimeout(httpParams, 1000 * 20);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpPost request =

				new HttpPost("http://api.example:8080/HIQApi/GetMappingByCode");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("code", code));
				nameValuePairs.add(new BasicNameValuePair("s", "pnr"));
				nameValuePairs.add(new BasicNameValuePair("num", pnrNo));
				nameValuePairs.add(new BasicNameValuePair("data", data));

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse result = client.execute(request);

				String responseText = EntityUtils.toString(result.getEntity());
				Gson gson = new Gson();
				PnrFragment.NearbyDestination[] destinations = gson.fromJson(responseText,
						PnrFragment.NearbyDestination[].class);
				if (destinations == null) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}

		DumpToAnalytics(String code, String pnrNo, String data) {
			this.stationCode = code;
			this.pnrNo = pnrNo;
			this.pnrData = data;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			return getDestinations(this.stationCode, this.pnrNo, this.pnrData);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * The constructor keeps the stored record as the old snapshot. getData overwrites storage in
	 * the background, so the comparison in onPostExecute depends on this in-memory copy.
	 */
	private class GetDataWorker extends
			AsyncTask<String, Void, PnrResultStoragePojo> {
		String trackerOn = "";
		String pnrNo = "";
		PnrResultStoragePojo pnrInfoOldResult = null;

		GetDataWorker(String trackerOn, PnrResultStoragePojo oldRawStoredData) {
			this.trackerOn = trackerOn;
			this.pnrNo = oldRawStoredData.getPnrNo();
			pnrInfoOldResult = oldRawStoredData;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PnrResultStoragePojo doInBackground(String... params) {
			return getData(pnrNo, trackerOn);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(PnrResultStoragePojo result) {
			if (result == null) {
				return;
			}
			try {
				// Only the first passenger's current status is compared. Runs of whitespace
				// collapse to one space and case is ignored, so "CNF  B2 " and "cnf B2" count as
				// unchanged. Missing passenger data throws, and the exception is printed with no
				// notification.
				String oldStatus = pnrInfoOldResult
						.getPnrData().pnrPassengerData[0]
						.getCurrentStatus().replaceAll("\\s+", " ").trim();

				String currentStatus = result.getPnrData().pnrPassengerData[0]
						.getCurrentStatus().replaceAll("\\s+", " ").trim();
				
				boolean changed=false;
				if (currentStatus.equalsIgnoreCase(oldStatus)) {
					System.out.println("Pnr number " + pnrNo + " not changed : "
							+ currentStatus);
					changed=false;
				} else {
					changed=true;
					showNotification("Pnr number " + pnrNo + " changed: "
							+ currentStatus, "");
				}
				// The last-run time is written after every successful comparison, whether or not
				// the status changed, as a System.nanoTime reading.
				getPreference(context).edit()
						.putLong("pnrTrackerLastRun", System.nanoTime())
						.commit();
				// Only a changed status is posted, along with the station the booking is reserved
				// up to and the new data serialized to JSON.
				if (changed){
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
						DumpToAnalytics dumpToAnalytics = new DumpToAnalytics(result
								.getPnrData().reservedUptoStationCode, pnrNo,
								new Gson().toJson(result.getPnrData()));
						dumpToAnalytics.execute("");
					} else {
						DumpToAnalytics dumpToAnalytics = new DumpToAnalytics(result
								.getPnrData().reservedUptoStationCode, pnrNo,
								new Gson().toJson(result.getPnrData()));
						dumpToAnalytics
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches the status through RailwayApiClient, wraps it in a new storage record, saves it
	 * under the PNR as key and returns it. The first-checked and last-checked times are both set
	 * to now, so each save also replaces the earlier first-checked time.
	 */
	public PnrResultStoragePojo getData(String pnr, String trackerOn) {
		Gson gson = new Gson();
		PnrResult result = null;
		try {
			RailwayApiClient railwayApiClient = new RailwayApiClient();
			String pnrInfo = railwayApiClient.getPnrStatus(pnr);
			// Responses shorter than 65 characters are treated as no result and return null
			// without touching storage. A failed fetch or parse leaves result null, which also
			// returns null.
			if (pnrInfo.length() < 65) {
				return null;
			} else {
				result = gson.fromJson(pnrInfo, PnrResult.class);
			}
		} catch (Exception e) {
		}

		if (result != null) {
			try {
				PnrResultStoragePojo pnrStorageObject = new PnrResultStoragePojo();
				pnrStorageObject.setPnrData(result);
				pnrStorageObject.setPnrNo(pnr);
				pnrStorageObject.setFirstCheckedOn(GenericStorageManager
						.getCurrentTime());
				pnrStorageObject.setLastCheckedOn(GenericStorageManager
						.getCurrentTime());
				pnrStorageObject.setTrackerOn(trackerOn);
				GenericStorageManager storageManager = new GenericStorageManager();
				storageManager.addData(pnr, gson.toJson(pnrStorageObject),
						context);
				return pnrStorageObject;

			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * A url that is null or shorter than five characters is treated as absent, and the
	 * notification then opens MainActivity with the isFromPnrTrackNotify extra; otherwise the url
	 * is opened with ACTION_VIEW. The callers in this class always pass "".
	 */
	private void showNotification(String message, String url) {
		if (url == null) {
			url = "";
		} else {
			if (url.length() < 5) {
				url = "";
			}
		}

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		if (url.length() != 0) {
			notificationIntent.setData(Uri.parse(url));
		} else {
			notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("isFromPnrTrackNotify", true);
		}
		// The millisecond clock cast to int keeps its low 32 bits, giving each notification its
		// own request code, so FLAG_UPDATE_CURRENT does not rewrite an earlier notification's
		// intent. The notification ID is that value plus one.
		int uniquePendingIntentID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				uniquePendingIntentID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Indian Railways")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);

		builder.setAutoCancel(true);

		builder.setContentIntent(contentIntent);

		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(uniquePendingIntentID + 1, builder.build());

	}

	/**
	 * Posts the action, token, pnr and doj fields as a UTF-8 form and returns the response body,
	 * or the string "error" on any exception. The call blocks the calling thread, so it must not
	 * run on the UI thread.
	 */
	public String manageAutoPNRServerRegistration(String mode, String gcmId,
			String pnr, String date) {
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 15);
			HttpConnectionParams.setSoTimeout(httpParams, 1000 * 20);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(
					"http://tracker.example/AutoPnr/default.aspx");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", mode));

			nameValuePairs.add(new BasicNameValuePair("token", gcmId));
			nameValuePairs.add(new BasicNameValuePair("pnr", pnr));
			nameValuePairs.add(new BasicNameValuePair("doj", date));

			request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse result = client.execute(request);

			return EntityUtils.toString(result.getEntity());
		} catch (Exception e) {
			return "error";
		}

	}

	private boolean isLastRunNotRepeatedInTimeThreshold() {
		return true;
	}

}
