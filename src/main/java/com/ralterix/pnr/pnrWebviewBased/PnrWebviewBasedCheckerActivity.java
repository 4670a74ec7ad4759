/*
 * Runs a PNR status lookup in a WebView: it opens the public enquiry page, fills in the PNR from
 * the "pnr" intent extra, opens the captcha prompt for the user, and hooks the page's
 * XMLHttpRequest so each response body reaches xhrResponse. Timed runnables on the main-thread
 * handler do the page work in order: fill at 2 s, open and hook at 6 s, hide the progress dialog
 * at 10 s. When a response with journey data arrives, extractTrainPNRInfo turns it into PnrResult
 * JSON and the activity finishes with it as its result.
 */
package com.ralterix.pnr.pnrWebviewBased;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.garrodex.R;
import com.ralterix.pnr.pnrWebviewBased.pojos.PassengerList;
import com.ralterix.pnr.pnrWebviewBased.pojos.RailwaysResultPojo;
import com.ralterix.pojo.PnrResult;
import com.zalsaro.booking.IrctcDataPojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PnrWebviewBasedCheckerActivity extends FragmentActivity {


    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread,
     * which lets xhrResponse call loadUrl from the JavaScript bridge thread.
     */
    final Handler handler = new Handler();
    private WebView webView;
    private boolean loginDone = false;
    private boolean detailsEntered = false;

    private IrctcDataPojo bookingData;
    private ProgressDialog progressDialog;

    /**
     * Only text starting with "{" after trimming is examined; a body containing "invalid request"
     * in any case reloads the page after 500 ms, and one containing "dateofjourney" finishes with
     * RESULT_OK, the converted JSON under "data" and the PNR under "pnrNo". The invalid-request
     * test comes first, so a body matching both reloads; anything else is ignored.
     */
    @JavascriptInterface
    public void xhrResponse(String data) {
        if (data != null && data.trim().startsWith("{")) {
            if (data.toLowerCase().contains("invalid request")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("https://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en");
                    }
                }, 500);
            } else if (data.toLowerCase().contains("dateofjourney")) {

                Intent retIntent = new Intent();
                retIntent.putExtra("data", extractTrainPNRInfo(data));
                retIntent.putExtra("pnrNo", getIntent().getStringExtra("pnr"));
                setResult(RESULT_OK, retIntent);
                finish();

            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pnr_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // Both names expose this same activity; the injected hook calls
        // INTERCEPTORAJAX.xhrResponse, so that name must match the script string below.
        webView.addJavascriptInterface(this, "HTMLOUT");
        // Receives intercepted XHR responses from the injected script
        webView.addJavascriptInterface(this, "INTERCEPTORAJAX");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d("WebviewLoading", "Progress: " + progress);
                // Only progress 99 or 100 on the enquiry page schedules the timed sequence, and
                // each callback that passes this test schedules a full new set of timers.
                if (progress > 98) {
                    if (view != null && view.getUrl() != null && view.getUrl().toLowerCase().contains("pnrenquiry.html")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The PNR extra replaces #pnr# in the script text and is written
                                // into the inputPnrNo field.
                                String js =
                                        "document.getElementById('inputPnrNo').value='#pnr#';"
                                                .replace("#pnr#", getIntent().getStringExtra("pnr"));
                                callJS(webView, js);
                            }
                        }, 2000);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callJS(webView,
                                        "document.getElementById('modal1').click();   ");
                                callJS(webView,
                                        "$('#inputCaptcha').focus().select();");

                                // The wrapper keeps the original open, adds a load listener that
                                // forwards responseText to xhrResponse, then calls the original
                                // with the same arguments; only requests opened after this runs
                                // are seen, so it must be in place before the form is submitted.
                                callJS(webView,
                                        "let oldXHROpen = window.XMLHttpRequest.prototype.open;" +
                                                " window.XMLHttpRequest.prototype.open = function(method, url, async, user, password) {  " +
                                                " this.addEventListener('load', function() {   " +
                                                " INTERCEPTORAJAX.xhrResponse(this.responseText);  });              " +
                                                "    return oldXHROpen.apply(this, arguments); }; ");

                            }
                        }, 6000);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed at 10 s whether or not the page work has finished; the
                                // checks cover a dialog never created or already closed.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 10000);

                    }
                }
            }
        });
        // Both calls need API 21: third-party cookies are accepted for this WebView and HTTP
        // content on the HTTPS page is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.loadUrl("https://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                try {

                    // One indeterminate, cancelable dialog is created on the first page start and
                    // reshown on later ones; any exception from showing it is caught and ignored.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(PnrWebviewBasedCheckerActivity.this, "Please Wait", "Loading Data..", true, true);
                    } else {
                        progressDialog.show();
                    }
                } catch (Exception ex) {

                }
            }

            public void onPageFinished(WebView view, String url) {


            }
        });


        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the WebView history while there is any; otherwise false lets
                // the activity handle back, which finishes it with the default RESULT_CANCELED.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * evaluateJavascript needs API 19 and its return value is ignored; older versions run the same
     * code as a javascript: URL.
     */
    private void callJS(WebView webView, String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        else {
            webView.loadUrl("javascript:" + js);
        }
    }

    @JavascriptInterface
    public void processHTML(String html) {

    }

    /**
     * The passenger array is sized from numberOfpassenger while the loop walks passengerList; any
     * exception, such as a list longer than that count, a null list or a null chart status, is
     * printed and the result becomes "{}".
     */
    private String extractTrainPNRInfo(String pnrJson) {
        PnrResult pnrInfo = new PnrResult();

        try {
            RailwaysResultPojo resultPojo = new Gson().fromJson(pnrJson, RailwaysResultPojo.class);


            pnrInfo.pnrPassengerData = new PnrResult.PnrStatus[resultPojo.getNumberOfpassenger()];

            pnrInfo.trainNo = resultPojo.getTrainNumber();
            pnrInfo.trainName = resultPojo.getTrainName();
            pnrInfo.boardingDate = getFormatedDateFromString(resultPojo.getDateOfJourney());
            pnrInfo.fromStationCode = resultPojo.getSourceStation();
            pnrInfo.toStationCode = resultPojo.getDestinationStation();
            pnrInfo.reservedUptoStationCode = resultPojo.getReservationUpto();
            pnrInfo.boardingPoint = resultPojo.getBoardingPoint();
            pnrInfo.ticketClass = resultPojo.getJourneyClass();

            int passengerCount = 0;

            for (PassengerList passenger : resultPojo.getPassengerList()) {

                pnrInfo.pnrPassengerData[passengerCount] = new PnrResult.PnrStatus();

                // Status, then optional coach, then berth: CNF, B2 and 34 give "CNF B2 34", while
                // an empty coach gives "CNF 34".
                pnrInfo.pnrPassengerData[passengerCount].setBookingStatus(passenger.getBookingStatus() + showIfnotEmpty(passenger.getBookingCoachId()) + " " + passenger.getBookingBerthNo());
                pnrInfo.pnrPassengerData[passengerCount].setCurrentStatus(passenger.getCurrentStatus() + showIfnotEmpty(passenger.getCurrentCoachId()) + " " + passenger.getCurrentBerthNo());
                // The index is read before the increment, so slot 0 gets passenger number 1, slot
                // 1 gets 2, and so on.
                pnrInfo.pnrPassengerData[passengerCount].setPassengerNo(++passengerCount);

            }

            // Only this text, ignoring case, counts as not prepared; every other value is reported
            // as CHART PREPARED.
            if (resultPojo.getChartStatus().equalsIgnoreCase("Chart Not Prepared")) {
                pnrInfo.chartingStatus = "CHART NOT PREPARED";
            } else {
                pnrInfo.chartingStatus = "CHART PREPARED";
            }

        } catch (Exception ex) {
            System.out.println(ex);
            return "{}";
        }

        return new Gson().toJson(pnrInfo);
    }

    /**
     * "B2" becomes " B2"; null or empty yields "", so no extra space enters the status text.
     */
    private String showIfnotEmpty(String coachId) {
        if (coachId != null && coachId.length() > 0) {
            return " " + coachId;
        } else {
            return "";
        }
    }


    private String getFormatedDateFromString(String inputString) {
        // Month name and AM/PM are parsed in the default locale and the result is written as
        // two-digit day and month with a four-digit year; on ParseException the input is returned
        // unchanged.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MMM d, yyyy HH:mm:ss a");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date d = inputFormat.parse(inputString);
            inputString = outputFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inputString;
    }
}
