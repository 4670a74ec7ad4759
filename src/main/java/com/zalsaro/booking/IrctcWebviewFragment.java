/*
 * Hosts a WebView on the booking site and fills its forms by loading JavaScript URLs once a page
 * passes 85 percent progress. Booking data arrives as JSON in the "data" argument and is parsed
 * with Gson into IrctcDataPojo. On the login page the stored username and password are filled in.
 * On the train list page every passenger's gender, age, berth and name go into numbered form rows.
 * The loginDone and detailsEntered flags make each fill run at most once for the fragment
 * instance. The chrome client and the web view client share one progress dialog, and the back key
 * walks the page history.
 */
package com.zalsaro.booking;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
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

import com.google.gson.Gson;
import com.garrodex.R;

import java.util.ArrayList;

public class IrctcWebviewFragment extends Fragment {

    private WebView webView;
    private ProgressDialog progressDialog;
    private IrctcDataPojo bookingData;
    /**
     * Set after the login fields are filled, so later progress events on the login page do not
     * overwrite what the user types.
     */
    private boolean loginDone=false;
    /**
     * Set after the passenger rows are filled, so a reload of the train list page does not fill
     * them again.
     */
    private boolean detailsEntered = false;

    View  view ;

    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =    inflater.inflate(R.layout.irctc_webview_fragment, container, false);

        webView = (WebView) view.findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Exposes this fragment to page scripts under the name HTMLOUT; only methods marked with
        // JavascriptInterface can be called.
        webView.addJavascriptInterface(this, "HTMLOUT");
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Without a "data" string, bookingData is never assigned.
            if (arguments.getString("data") != null) {
                String data = arguments.getString("data");
                Gson gson = new Gson();
                bookingData = gson.fromJson(data, IrctcDataPojo.class);
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // Above 85 percent the progress dialog is closed, even before onPageFinished runs.
                if (progress > 85) {

                    if ((progressDialog != null)) {
                        if( progressDialog.isShowing())
                         progressDialog.dismiss();
                    }

                    // Puts the cursor in the from-station field on the home page.
                    if (view.getUrl().toLowerCase().contains("eticketing/home")) {
                        webView.loadUrl("javascript:document.getElementById('jpform:fromStation').focus(); ");


                    }
                    if (view.getUrl().toLowerCase().contains("loginhome")) {
                        if (!loginDone) {
                            String loginScript = "javascript:document.getElementById('usernameId').value='#usr#';  javascript:document.getElementsByClassName('loginPassword')[0].value='#pass#'; javascript:$('#usernameId').focus().select();  ";
                            // For example, a password O'k becomes O\'k, so the quote cannot end
                            // the single-quoted literal.
                            loginScript = loginScript.replace("#usr#", escapeJs(bookingData.getUsername())).replace("#pass#", escapeJs(bookingData.getPassword()));
                            webView.loadUrl(loginScript);
                            loginDone = true;
                        }

                    }
                }
                if  (progress > 85) {
                    if (view.getUrl().toLowerCase().contains("trainbetweenstns") && ! detailsEntered) {
                        int count = 0;
                        ArrayList<PassengerDetails>  passDetails = bookingData.getPassDetails() ;
                        for (PassengerDetails passenger : passDetails ) {


                            // #c# is the zero-based row index; for the first passenger it gives
                            // the id addPassengerForm:psdetail:0:psgnAge and class index [0].
                            String passScript = "javascript:document.getElementById('addPassengerForm:psdetail:#c#:psgnGender').selectedIndex = #gen#; "
                            +" javascript:document.getElementById('addPassengerForm:psdetail:#c#:psgnAge').value='#age#';"
                           +" javascript:document.getElementById('addPassengerForm:psdetail:#c#:berthChoice').selectedIndex = #berth#; "
                           +" javascript:document.getElementsByClassName('input-style1 psgn-name')[#c#].setAttribute('value', '#name#'); "
                           +" javascript:$('#addPassengerForm:psdetail:#c#:psgnAge').focus().select(); ";



                            // Gender and berth preference are inserted as selectedIndex numbers,
                            // and age goes inside quotes as the field value.
                            passScript = passScript.replace("#gen#",passenger.getGender()).replace("#age#",passenger.getAge()).replace("#berth#",passenger.getBerthPref());
                            passScript = passScript.replace("#name#",escapeJs(passenger.getName()));
                            // replaceAll swaps every #c#, because the index appears in each of the
                            // five statements.
                            passScript = passScript.replaceAll("#c#",count+"");
                            webView.loadUrl(passScript);
                            count ++;
                        }
                        detailsEntered = true;
                    }
                }


            }


        });

         // Every request from this WebView sends this fixed desktop browser user agent.
         webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");

        // The third-party cookie and mixed content settings exist only from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl("https://www.irctc.co.in/");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                try {

                    // One indeterminate, cancelable dialog is created on the first page start and
                    // shown again for later pages.
                    if (progressDialog == null) {

                        progressDialog = ProgressDialog.show(getActivity(), "Please Wait",
                                "Loading Data..", true, true);

                    }else {
                        progressDialog.show();
                    }

                   }catch (Exception e) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The try also covers the case where no dialog was created, because creation
                    // failed or is caught.
                    progressDialog.dismiss();
                }
                catch (Exception e){

                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back is consumed only while the WebView has history; otherwise false lets the
                // activity handle it.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();

                    return true;
                }
                return false;
             }
        });

        return view;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that those added in front of quotes are not doubled as
        // well; a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    @JavascriptInterface
    public void processHTML(String html){

    }

}
