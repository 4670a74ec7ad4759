/*
 * Fetches seat availability for a train as raw text over HTTP through a proxy URL, and builds a
 * short summary string from an already parsed SeatAvailabilityResultPojo. fetchSeatAvailability
 * builds the request, runs it with fixed timeouts and decodes the gzip body with readGzipResponse.
 * The caller gets the text, "Error" when the request fails, or an empty string when decoding
 * fails.
 */
package com.garrodex.services;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SeatAvailabilityClient {


    public String fetchSeatAvailability(String trainCode, String day, String month, String quota, String trainClass, String unusedFirst, String unusedSecond, String unusedThird) {

         String result = "";


        if (result.length() < 30) {
            result = "Error";
            try {

                // Only the train code is URL-encoded inside the inner query; month, day, quota and
                // class are appended as given. The whole inner URL then passes through
                // RailwayApiClient.encodeUrl before going on the proxy's url parameter.
                String remoteUrl = "http://apps.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(new StringBuilder().append("http://apps.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvancedNui?traincode=").append(URLEncoder.encode(trainCode, "UTF-8")).append("&month=").append(month).append("&day=").append(day).append("&isTatkal=").append(quota).append("&&tktclass=").append(trainClass).toString());

                HttpParams httpParameters = new BasicHttpParams();
                // The request throws after 15 seconds without a connection or 20 seconds without
                // read data, which leaves result as "Error".
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet httpget = new HttpGet(remoteUrl);
                try {
                    InputStream is = httpclient.execute(httpget).getEntity().getContent();
                    result = readGzipResponse(is);
                } finally {
                    // Shutting down the connection manager in finally releases the connection
                    // whether reading succeeded or threw.
                    httpclient.getConnectionManager().shutdown();
                }


            } catch (Exception e1) {

            }
        }

        return result;
    }

    /**
     * Treats the body as gzip-compressed UTF-8 and joins it line by line, each line ending in a
     * newline. A body that is not gzip, or any read error, yields an empty string instead of
     * partial text.
     */
    private String readGzipResponse(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {


            BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), "UTF-8"));
            String decodedString;
            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString + "\n");
            }
            in.close();

        } catch (Exception e1) {
            return "";

        }
        return sb.toString();
    }

    /**
     * Uses only the first seat entry. With classes ["SL", "3A"] and a first entry whose class
     * values are "AVL 5" and "WL 3", the result is "SL:AVL 5  3A:WL 3". With three or more
     * classes, or with empty or null lists, the result is an empty string.
     */
    public static String formatSeatSummary(SeatAvailabilityResultPojo result) {
        // Summary of the first seat entry, for one or two classes only
        String ret = "";
        ArrayList<AvailableSeat> col_seats = result.getSeats();
        ArrayList<String> col_classes = result.getClasses();

        if (col_classes == null || col_classes.size() == 0) return ret;

        if (col_seats == null || col_seats.size() == 0) return ret;

        int noOfClasses = col_classes.size();

        if (noOfClasses == 1)
            ret = col_classes.get(0) + ":" + col_seats.get(0).getClass1();
        else if (noOfClasses == 2)
            ret = col_classes.get(0) + ":" + col_seats.get(0).getClass1() + "  " + col_classes.get(1) + ":" + col_seats.get(0).getClass2();

        return ret;
    }


}
