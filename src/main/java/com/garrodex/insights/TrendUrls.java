/*
 * Supplies the delay-trend endpoint URL, percent-encoded so TrendFetcher can place it as a query
 * value in its proxy URL, and decodes Base64 text from that proxy's response.
 */
package com.garrodex.insights;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class TrendUrls {
    private static char[] BASE64_CHARS = new char[64];
    private static byte[] BASE64_INDEX;

    static {
        char idx = 0;
        for(char c = 65; c <= 90; ++c) {
            BASE64_CHARS[idx++] = c;
        }

        char ch;
        for(ch = 97; ch <= 122; ++ch) {
            BASE64_CHARS[idx++] = ch;
        }

        for(ch = 48; ch <= 57; ++ch) {
            BASE64_CHARS[idx++] = ch;
        }

        BASE64_CHARS[idx++] = 43;
        BASE64_CHARS[idx++] = 47;
        BASE64_INDEX = new byte[128];

        for(idx = 0; idx < BASE64_INDEX.length; ++idx) {
            BASE64_INDEX[idx] = -1;
        }

        for(idx = 0; idx < BASE64_CHARS.length; ++idx) {
            BASE64_INDEX[BASE64_CHARS[idx]] = (byte)idx;
        }
    }

    public static String getTrendUrl() {
        String url = getBaseUrl() + "/RailwaysInsightsPNRPredictions/GetTrainDelayTrend?trainNo=";
        try {
            // The whole URL, ending in trainNo=, is encoded, and TrendFetcher appends the train
            // number afterwards, so the number itself stays unencoded. On failure the raw URL is
            // returned.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return url;
    }

    public static String decodeBase64(String str) {
        // The decoded bytes become text in the platform default charset.
        return new String(Base64.decode(str,Base64.DEFAULT));
    }

    private static String getBaseUrl(){
        return "http://insights.example:8088/";
    }
}
