/*
 * Fetches rail data (seat availability, trains between two stations, passenger trains, PNR status
 * and fares) and returns it as JSON or raw text. It gets the data either by posting HTML forms to
 * a public web site and scraping the replies with regular expressions and HtmlCleaner XPath, or by
 * sending GET requests through a proxy URL. Public getters build a request, read the reply through
 * readGzipResponse, map what they parsed into pojo objects and serialise those with Gson. The
 * train-list getters try the scraper first and fall back to the proxy service when the scraper's
 * JSON is shorter than 30 characters. Each request builds its own HttpClient with fixed timeouts,
 * so calls share no state beyond the emptyString constant, and most failures come back as "" or
 * "Error" rather than being thrown.
 */
package com.garrodex.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.Gson;
import com.ralterix.pojo.AvailabileTrainsResult;
import com.ralterix.pojo.SeatAvailResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.xml.sax.SAXException;

/**
 * Holds no per-call state, so its methods can be called in any order, but each network method
 * blocks the calling thread until the reply arrives or a timeout fires.
 */
public class RailwayApiClient {

    /**
     * Shared "" returned by joinObjectsRange for a null separator and for an empty index range.
     */
    private static String            emptyString = "";

    /**
     * Percent-encodes a whole URL so it can travel as a single query value of the proxy URL;
     * "a?b=c&&d=e" becomes "a%3Fb%3Dc%26%26d%3De", so the inner "&&" pairs are not read as proxy
     * parameters.
     */
    public static String encodeUrl(final String url) {
        // Starts as the raw input so that, if encoding ever threw, the unencoded URL would be
        // returned; every Java platform must support UTF-8, so that path is not expected to run.
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
        }
        return encodedUrl;
    }

    /*
    ** Parameters : trainCode, day, month, quota(true/false), classCode, searchMode ("2" queries with source and destination), sourceCode, destCode
    */
    public String getSeatAvailability(String trainCode, String day, String month, String quota, String classCode, String searchMode, String src, String dest) {
        // Produces Gson JSON of SeatAvailResults, or "Error" when any step throws, for example a
        // null quota or a status cell with no child node inside parseSeatStatus.
        String response = "";
        try {

            // A null class becomes "", which the post helpers treat like "3A"; this also keeps
            // their equals calls from throwing.
            classCode = ((classCode == null || classCode.equals("")) ? "" : classCode);
            // Null becomes "" so equalsIgnoreCase below cannot throw; "" then takes the
            // train-detail branch.
            searchMode = ((searchMode == null) ? "" : searchMode);

            final SeatAvailResults oObj = new SeatAvailResults();
            String html = "";
            String trainCodeFinal = "";

            // Mode "2" posts the station-pair form and keeps trainCode exactly as given; any other
            // value posts the train-detail form.
            if (searchMode.equalsIgnoreCase("2")) {
                html = postSeatAvailQuery(trainCode, day, month, src, dest, quota.equalsIgnoreCase("true") ? true : false, classCode);
                trainCodeFinal = trainCode;
            } else {
                html = postTrainDetailQuery(trainCode, day, month, quota.equalsIgnoreCase("true") ? true : false, classCode);
                // Keeps the last run of two or more digits, because each find overwrites
                // trainCodeFinal: "12345 Express" gives "12345", "AB 12 34" gives "34", and a code
                // without such a run leaves "".
                final Matcher matcher = Pattern.compile("(\\d\\d+)").matcher(trainCode);
                while (matcher.find()) {
                    trainCodeFinal = matcher.group(1);
                }
            }
            // outStr[0] holds the comma-joined status texts and outStr[1] the comma-joined extra
            // rows.
            final String[] outStr = parseSeatStatus(html);
            // The train code is appended as the last comma field so the field count below tells
            // one status from two: "AVL 10,12345" has two fields, "AVL 10,RAC 5,12345" has three;
            // a comma inside a status text shifts these counts.
            String result = outStr[0] + "," + trainCodeFinal;

            // result always contains the comma added above, so this branch runs even when parsing
            // found nothing; an empty status with train 12345 gives ",12345", two fields, and an
            // empty SL_STATUS.
            if (!result.isEmpty()) {
                String ac3Status = "";

                // Two fields mean outStr[0] held a single status, which happens when the fourth
                // cell was found but the third was not; EXTRA_DATA then stays unset.
                if (result.split(",").length == 2) {
                    oObj.SL_STATUS = result.split(",")[0];
                    oObj.AC3_STATUS = "NotAvailable";
                    oObj.TRAINCODE = result.split(",")[1];
                } else {

                    // The inner try only guards reading field 1; AC3_STATUS is assigned again from
                    // ac3Status below, so the value kept is whatever this block left in that
                    // variable.
                    try {
                        if (!result.split(",")[1].isEmpty()) {
                            ac3Status = result.split(",")[1];
                            oObj.AC3_STATUS = result.split(",")[1];
                        }
                    } catch (final Exception e) {
                        ac3Status = "";
                        oObj.AC3_STATUS = "";
                        e.printStackTrace();
                    }

                    // With three or more fields, field 0 is the first status and field 2 the train
                    // code; any fields after index 2 are ignored.
                    oObj.SL_STATUS = result.split(",")[0];
                    oObj.AC3_STATUS = ac3Status;
                    oObj.TRAINCODE = result.split(",")[2];
                    // outStr[1] is split back on commas, so each "#"-joined row from
                    // parseSeatStatus becomes one list entry; an empty outStr[1] gives a
                    // one-element list holding "".
                    oObj.EXTRA_DATA = new ArrayList<>(Arrays.asList(outStr[1].split(",")));
                }

                final Gson gson = new Gson();
                result = gson.toJson(oObj);
            }
            response = result;
        } catch (final Exception e) {
            response = "Error";
        }

        return response;
    }

    /**
     * Posts the station-pair availability form and returns the reply body as text. Only "", "3A",
     * "CC", "1A" and "2A" add the seven lccp_class fields, with the chosen code in lccp_class1 and
     * "ZZ" in the rest; "" sends the same set as "3A", and any other code sends no lccp_class
     * field at all.
     */
    private String postSeatAvailQuery(final String trainCode, final String day, final String month, final String src, final String dest, final boolean quota, final String classCode) throws UnsupportedEncodingException, IOException, ClientProtocolException, XPatherException, ParserConfigurationException, SAXException {
        final BasicHttpParams httpParameters = new BasicHttpParams();
        // 15 s to connect and 20 s of socket inactivity before a read fails; every request method
        // uses this pair except getPnrStatus.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        final HttpClient client = new DefaultHttpClient(httpParameters);
        // A desktop browser user agent goes with each scraping post; the proxy GETs send the
        // client's default agent.
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lccp_conc", "ZZZZZZ"));

        // true selects "TQ" and false "GN" for lccp_quota.
        if (quota == true) {
            params.add(new BasicNameValuePair("lccp_quota", "TQ"));
        } else {
            params.add(new BasicNameValuePair("lccp_quota", "GN"));
        }

        params.add(new BasicNameValuePair("lccp_day", day));
        params.add(new BasicNameValuePair("lccp_month", month));
        params.add(new BasicNameValuePair("lccp_classopt", "ZZ"));

        if (classCode.equals("")) {
            params.add(new BasicNameValuePair("lccp_class1", "3A"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
        }

        if (classCode.equals("3A")) {
            params.add(new BasicNameValuePair("lccp_class1", "3A"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
        }

        if (classCode.equals("CC")) {
            params.add(new BasicNameValuePair("lccp_class1", "CC"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
        }

        if (classCode.equals("1A")) {
            params.add(new BasicNameValuePair("lccp_class1", "1A"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
        }

        if (classCode.equals("2A")) {
            params.add(new BasicNameValuePair("lccp_class1", "2A"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
        }

        params.add(new BasicNameValuePair("lccp_srccode", src));
        params.add(new BasicNameValuePair("lccp_dstncode", dest));
        params.add(new BasicNameValuePair("submit", "Please Wait..."));
        params.add(new BasicNameValuePair("lccp_trnno", trainCode));

        // The form body is URL-encoded as UTF-8, so src, dest and trainCode are escaped here and
        // need no encoding by the caller.
        final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

        final HttpPost post = new HttpPost("http://www.indianrail.gov.in/cgi_bin/inet_accavl_cgi.cgi");
        post.setEntity(entity);

        // The request offers gzip, but the server may answer uncompressed, which is why the reply
        // is buffered and may be read twice below.
        post.setHeader("Accept-Encoding", "gzip, deflate, sdch");
        post.setHeader("Origin", "http://www.indianrail.gov.in");
        post.setHeader("Referer", "http://www.indianrail.gov.in/seat_Avail.html");

        final HttpResponse response = client.execute(post);

        // BufferedHttpEntity holds the whole body in memory, so getContent can be called again
        // after readGzipResponse has consumed one stream; without it the plain-text fallback would
        // find nothing left to read.
        final HttpEntity responseEntity = new BufferedHttpEntity(response.getEntity());
        String html = readGzipResponse(responseEntity.getContent());
        // An empty string means the gzip read failed or the body was empty, so the body is decoded
        // again as plain text with the charset the entity declares.
        if (html.length() == 0) {
            html = EntityUtils.toString(responseEntity);
        }

        return html;
    }

    /**
     * Returns the scraper's train-list JSON for a station pair when it is at least 30 characters
     * long. Otherwise it returns the proxy service reply as text, or "" if that request fails too.
     * getTrainsWithoutDateJson returns "" on any failure, which is always under this limit.
     */
    public String getAvailableTrainsWithoutDate(final String src, final String dest, final String classCode) {

        String jsonResult = "";

        jsonResult = getTrainsWithoutDateJson(src, dest, classCode);

        /*
        ** If scraping gave no usable data, use the web service
        */
        if (jsonResult == null || jsonResult.length() < 30) {
            jsonResult = "";
            try {
                // The inner query pairs are joined with "&&" and the arguments are concatenated
                // raw; encodeUrl then escapes the whole inner URL once, and the proxy receives it
                // as its url parameter.
                final String url = "http://backend.example/proxy/default.aspx?url=" + encodeUrl("http://backend.example:8080/RailwayUtilsPNR/RailAvailableTrainsWithoutDateNui?origin=" + src + "&&destination=" + dest + "&&tktclass=" + classCode);
                final BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                final HttpClient client = new DefaultHttpClient(httpParameters);
                final HttpResponse response = client.execute(new HttpGet(url));
                // This reply is not buffered and has no plain-text retry, so a reply that is not
                // gzip comes back as "".
                jsonResult = readGzipResponse(response.getEntity().getContent());
            } catch (final Exception e) {
            }
        }

        return jsonResult;
    }

    /**
     * Runs the no-date scraper and turns its four parallel lists into ResultData entries,
     * returning "" if the scrape or the mapping throws.
     */
    public String getTrainsWithoutDateJson(final String src, final String dest, final String classCode) {

        String result = "";
        try {
            // A null or empty class becomes "ZZ" for the form's lccp_classopt field.
            final String cls = ((classCode == null || classCode.equals("")) ? "ZZ" : classCode);

            final ArrayList<String>[] out = scrapeTrainsWithoutDate(src, dest, cls);

            final AvailabileTrainsResult oObj = new AvailabileTrainsResult();
            // The array is sized by out[0], so out[1], out[2] and out[3] must each hold at least
            // as many entries; a shorter list throws IndexOutOfBoundsException, which the catch
            // turns into "".
            oObj.data = new AvailabileTrainsResult.ResultData[out[0].size()];

            for (int i = 0; i < out[0].size(); i++) {
                final AvailabileTrainsResult.ResultData oData = new AvailabileTrainsResult.ResultData();
                oData.setTrainCode(out[0].get(i));
                // Each times entry has the form "a,b,c": field 0 becomes the arrival, 1 the
                // departure and 2 the total journey time, so "23:50,06:15,00:00" sets those three
                // in that order; fewer than three fields throws.
                oData.setTrainArrivalTime(out[1].get(i).split(",")[0]);
                oData.setTrainDeptTime(out[1].get(i).split(",")[1]);
                oData.setTrainTotalJourneyTime(out[1].get(i).split(",")[2]);
                oData.setTrainName(out[2].get(i));
                oData.setRunsOn(out[3].get(i));
                oObj.data[i] = oData;
            }

            final Gson gson = new Gson();
            result = gson.toJson(oObj);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches passenger trains between two stations from the proxy service, parses the reply as
     * AvailabileTrainsResult and serialises it again, so the returned JSON carries only what that
     * class maps. Returns "" for an empty reply or any failure, such as malformed JSON or a null
     * date part.
     */
    public String getPassengerTrainsBetween(final String src, final String dest, final String day, final String month, final String year) {

        AvailabileTrainsResult oObj;
        String response = "";
        try {
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            final HttpClient client = new DefaultHttpClient(httpParameters);

            String url = "http://backend.example:8080/RailwayPassengerTrains/GetPassengerTrainsBetweenStations?src=#4#&dest=#5#";
            // src and dest replace the placeholders without escaping; encodeUrl escapes the whole
            // URL afterwards.
            url = url.replace("#4#", src);
            url = url.replace("#5#", dest);

            // The date is added only when day, month and year are all non-empty; day "5", month
            // "7" and year "" send no date at all.
            if (day.length() > 0 && month.length() > 0 && year.length() > 0) {
                url += "&day=#1#&month=#2#&year=#3#".replace("#1#", day).replace("#2#", month).replace("#3#", year);
            }

            url = "http://backend.example/proxy/default.aspx?url=" + encodeUrl(url);

            final HttpResponse httpresponse = client.execute(new HttpGet(url));

            final HttpEntity responseEntity = new BufferedHttpEntity(httpresponse.getEntity());
            // Same buffered read as the scraping posts: gzip first, then plain text if that gave
            // nothing.
            String html = readGzipResponse(responseEntity.getContent());
            if (html.length() == 0) {
                html = EntityUtils.toString(responseEntity);
            }

            final Gson gson = new Gson();

            if (html.length() > 0) {
                oObj = new AvailabileTrainsResult();
                // fromJson throws on malformed JSON, and the outer catch turns that into "".
                oObj = gson.fromJson(html, AvailabileTrainsResult.class);

                response = gson.toJson(oObj);
            }
        } catch (final Exception ee) {
            response = "";
        }

        return response;
    }

    /**
     * Dated counterpart of getAvailableTrainsWithoutDate: uses getTrainsForDateJson first, then
     * the proxy service when that JSON is null or under 30 characters, and returns "" if both
     * fail.
     */
    public String getTrainsForDateRaw(final String src, final String dest, final String day, final String month, final String classCode) {
        String jsonResult = "";

        jsonResult = getTrainsForDateJson(src, dest, day, month, classCode);

        /*
        ** If scraping gave no usable data, use the web service
        */
        if (jsonResult == null || jsonResult.length() < 30) {
            jsonResult = "";
            try {
                final String url = "http://backend.example/proxy/default.aspx?url=" + encodeUrl("http://backend.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDateNui?origin=" + src + "&&destination=" + dest + "&&day=" + day + "&&month=" + month + "&&tktclass=" + classCode);
                final BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);

                final HttpClient client = new DefaultHttpClient(httpParameters);
                final HttpResponse response = client.execute(new HttpGet(url));
                // As in the no-date fallback, the reply is read only as gzip, so a plain reply
                // gives "".
                jsonResult = readGzipResponse(response.getEntity().getContent());
            } catch (final Exception ee) {
            }
        }

        return jsonResult;
    }

    /**
     * Applies the same ResultData mapping to the dated scraper's lists. There, out[0] holds every
     * matched link, so the lists line up only when the page yields one name, one time group and
     * one runs-on group per link.
     */
    public String getTrainsForDateJson(final String src, final String dest, final String day, final String month, final String classCode) {
        String result = "";
        try {
            final String cls = ((classCode == null || classCode.equals("")) ? "ZZ" : classCode);

            final ArrayList<String>[] out = scrapeTrainsForDate(src, dest, day, month, cls);

            final AvailabileTrainsResult oObj = new AvailabileTrainsResult();
            oObj.data = new AvailabileTrainsResult.ResultData[out[0].size()];

            for (int i = 0; i < out[0].size(); i++) {
                final AvailabileTrainsResult.ResultData oData = new AvailabileTrainsResult.ResultData();
                oData.setTrainCode(out[0].get(i));
                oData.setTrainArrivalTime(out[1].get(i).split(",")[0]);
                oData.setTrainDeptTime(out[1].get(i).split(",")[1]);
                oData.setTrainTotalJourneyTime(out[1].get(i).split(",")[2]);
                oData.setTrainName(out[2].get(i));
                oData.setRunsOn(out[3].get(i));
                oObj.data[i] = oData;
            }

            final Gson gson = new Gson();
            result = gson.toJson(oObj);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the station-pair search form and extracts four parallel lists: matched link values,
     * comma-joined times, train names and runs-on letters. Exceptions are printed and rethrown
     * unchanged, so callers see the original failure.
     */
    private ArrayList<String>[] scrapeTrainsWithoutDate(final String src, final String dest, final String classCode) throws Exception {

        try {
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            final HttpClient client = new DefaultHttpClient(httpParameters);
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lccp_src_stncode_dis", src));
            params.add(new BasicNameValuePair("lccp_dstn_stncode_dis", dest));
            params.add(new BasicNameValuePair("lccp_src_stncode", src));
            params.add(new BasicNameValuePair("lccp_dstn_stncode", dest));
            params.add(new BasicNameValuePair("lccp_classopt", classCode));
            // The CurrentMonth, CurrentDate and CurrentYear fields are fixed values sent with
            // every request, whatever the day of the call.
            params.add(new BasicNameValuePair("CurrentMonth", "4"));
            params.add(new BasicNameValuePair("CurrentDate", "19"));
            params.add(new BasicNameValuePair("CurrentYear", "2006"));

            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            final HttpPost post = new HttpPost("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi");
            post.setEntity(entity);

            post.setHeader("Accept-Encoding", "gzip, deflate, sdch");
            post.setHeader("Referer", "http://www.indianrail.gov.in/inet_Srcdest.html");

            final HttpResponse response = client.execute(post);

            final HttpEntity responseEntity = new BufferedHttpEntity(response.getEntity());
            String html = readGzipResponse(responseEntity.getContent());
            if (html.length() == 0) {
                html = EntityUtils.toString(responseEntity);
            }

            final ArrayList<String> links = new ArrayList<String>();
            final ArrayList<String> types = new ArrayList<String>();
            final ArrayList<String> name = new ArrayList<String>();
            final ArrayList<String> times = new ArrayList<String>();
            final ArrayList<String> runsOnList = new ArrayList<String>();

            // Slot 0 holds the links, 1 the times, 2 the names and 3 the runs-on strings; both
            // JSON builders index by these positions.
            final ArrayList<String>[] out = new ArrayList[4];

            /*
            ** Link+Number
            */
            final Pattern pattern = Pattern.compile("VALUE=\"(.*)\"ONCLICK");
            // The pattern is case-sensitive and ".*" is greedy within a line, so two
            // VALUE...ONCLICK pairs on one line give a single capture running from the first VALUE
            // to the last ONCLICK.
            final Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                links.add(matcher.group(1));
            }

            /*
            ** Extract Data From the HTML Page
            */
            final HtmlCleaner cleaner = new HtmlCleaner();
            final CleanerProperties props = cleaner.getProperties();

            /* set some fine-tuning properties for cleaner */
            props.setAllowHtmlInsideAttributes(true);
            props.setAllowMultiWordAttributes(true);
            props.setRecognizeUnicodeChars(true);
            props.setOmitComments(true);

            // Cleaning turns the loose HTML into a tag tree that the XPath query below can walk.
            final TagNode rootNode = cleaner.clean(html);

            final ArrayList<String> strdata = new ArrayList<String>();

            Object[] resultList = null;

            // Each row of the table with class table_border_both_left becomes one "$"-separated
            // string of its cell text nodes.
            resultList = rootNode.evaluateXPath("//table[@class='table_border_both_left']/tbody/tr");

            if (resultList.length > 0) {
                for (final Object resultNode : resultList) {
                    final TagNode tagNode = (TagNode) resultNode;
                    // Rows without any cell text add nothing, so strdata can hold fewer entries
                    // than the table has rows.
                    final Object[] itemLinks = tagNode.evaluateXPath("/td//text()");
                    if (itemLinks.length > 0) {
                        strdata.add(joinTextNodes(itemLinks));
                    }
                }
            }

            /*
            ** Extract information from the data by correlating
            */
            String narrowResult = null;
            // For every link, each qualifying row that contains the link's leading digits adds one
            // entry to each list filled below.
            for (final String link : links) {

                // Takes the link's leading digits: "12345-ABC" yields "12345", and a link that
                // starts with a non-digit makes find fail, so it adds nothing.
                final Pattern p = Pattern.compile("^(\\d+)");
                final Matcher m = p.matcher(link);
                while (m.find()) {
                    narrowResult = m.group(1);
                    for (final String data : strdata) {
                        final String trimmedData = data.trim();
                        // Counts the "$" marks, which equals the number of text nodes joined for
                        // the row; rows with fewer than 12 are skipped.
                        final int occurrences = trimmedData.length() - trimmedData.replace("$", "").length();
                        if (occurrences >= 12) // Data has atleast 12 fields
                        {
                            // contains matches the digits anywhere in the row, so "123" also
                            // matches a row holding "12345", and one link can add entries for
                            // several rows.
                            if (trimmedData.contains(narrowResult)) {
                                types.add(link);

                                /*
                                ** Read timings
                                ** Ex: 23:50 00:00
                                */
                                final Pattern pattern2 = Pattern.compile("\\$(\\d\\d:\\d\\d)");
                                final Matcher matcher2 = pattern2.matcher(trimmedData);
                                String time = "";
                                while (matcher2.find()) {
                                    time = time + "," + matcher2.group(1);
                                }
                                // Times are kept in row order with "00:00" appended:
                                // "$23:50$06:15$" gives "23:50,06:15,00:00"; a qualifying row with
                                // no time makes substring(1) throw on "" and aborts the whole
                                // scrape.
                                times.add(time.substring(1) + "," + "00:00");

                                /*
                                ** Read train names
                                */
                                final Pattern pattern3 = Pattern.compile("\\$\\+([\\w*\\s*]+)");
                                // Every "$+" followed by word, space or '*' characters adds a
                                // name, so a row with two such fields adds two names and shifts
                                // the name list against the other lists.
                                final Matcher matcher3 = pattern3.matcher(trimmedData);
                                while (matcher3.find()) {
                                    name.add(matcher3.group(1));
                                }

                                // Each "$Y" or "$N" field adds one letter; because (N|Y)+ keeps
                                // only the last repetition, "$YN" contributes "N".
                                final Pattern pattern4 = Pattern.compile("\\$(N|Y)+");
                                final Matcher matcher4 = pattern4.matcher(trimmedData);
                                String runsOn = "";
                                while (matcher4.find()) {
                                    runsOn = runsOn + matcher4.group(1);
                                }

                                // Eight letters lose the first one so seven remain, e.g.
                                // "NYYNYYNY" becomes "YYNYYNY"; any other length is kept as is.
                                if (runsOn.length() == 8) {
                                    runsOn = runsOn.substring(1);
                                }
                                runsOnList.add(runsOn);

                            }
                        }
                    }
                }
            }

            out[0] = types;
            out[1] = times;
            out[2] = name;
            out[3] = runsOnList;

            return out;

        } catch (final Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Appends each node's trimmed text followed by "$": nodes "A", " 12:00 " and "Y" give
     * "A$12:00$Y$", so the "$" count equals the node count.
     */
    private String joinTextNodes(final Object[] nodes) {
        final StringBuffer sb = new StringBuffer();
        for (final Object node : nodes) {
            sb.append(node.toString().trim() + "$");
        }
        return sb.toString();
    }

    /**
     * Posts the train-detail availability form for one train and returns the reply text, read the
     * same way as postSeatAvailQuery. Each known class code goes into its own lccp_class slot (1A
     * in 1, 2A in 2, 3A in 4, CC in 5, SL in 6) with "ZZ" in the others; "" sends the 3A set and
     * any other code sends no lccp_class field.
     */
    private String postTrainDetailQuery(final String trainCode, final String day, final String month, final boolean quota, final String classCode) throws UnsupportedEncodingException, IOException, ClientProtocolException, XPatherException, ParserConfigurationException, SAXException {
        final BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        final HttpClient client = new DefaultHttpClient(httpParameters);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lccp_conc", "ZZZZZZ"));

        // Same quota mapping as the station-pair form: true sends "TQ", false "GN".
        if (quota == true) {
            params.add(new BasicNameValuePair("lccp_quota", "TQ"));
        } else {
            params.add(new BasicNameValuePair("lccp_quota", "GN"));
        }

        params.add(new BasicNameValuePair("lccp_day", day));
        params.add(new BasicNameValuePair("lccp_month", month));
        params.add(new BasicNameValuePair("lccp_classopt", "ZZ"));

        if (classCode.equals("")) {
            params.add(new BasicNameValuePair("lccp_class1", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "3A"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        if (classCode.equals("3A")) {
            params.add(new BasicNameValuePair("lccp_class1", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "3A"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        if (classCode.equals("CC")) {
            params.add(new BasicNameValuePair("lccp_class1", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "CC"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        if (classCode.equals("1A")) {
            params.add(new BasicNameValuePair("lccp_class1", "1A"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        if (classCode.equals("2A")) {
            params.add(new BasicNameValuePair("lccp_class1", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class2", "2A"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        if (classCode.equals("SL")) {
            params.add(new BasicNameValuePair("lccp_class1", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class2", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class3", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class4", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class5", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class6", "SL"));
            params.add(new BasicNameValuePair("lccp_class7", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class8", "ZZ"));
            params.add(new BasicNameValuePair("lccp_class9", "ZZ"));
            params.add(new BasicNameValuePair("lccp_cls10", "ZZ"));
        }

        params.add(new BasicNameValuePair("lccp_age", "ADULT_AGE"));
        // The whole trainCode is sent here; only getSeatAvailability reduces it to its digits for
        // the returned TRAINCODE.
        params.add(new BasicNameValuePair("lccp_trndtl", trainCode));

        final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

        final HttpPost post = new HttpPost("http://www.indianrail.gov.in/cgi_bin/inet_accavl_cgi1.cgi");
        post.setEntity(entity);

        post.setHeader("Accept-Encoding", "gzip, deflate, sdch");
        post.setHeader("Referer", "http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_time.cgi");

        final HttpResponse response = client.execute(post);

        final HttpEntity responseEntity = new BufferedHttpEntity(response.getEntity());
        String html = readGzipResponse(responseEntity.getContent());
        if (html.length() == 0) {
            html = EntityUtils.toString(responseEntity);
        }

        return html;
    }

    /**
     * Reads the availability reply into two strings: [0] the comma-joined status texts and [1] the
     * comma-joined "#"-separated rows of the status table. Both stay "" when neither status column
     * is found. A matched cell with no child node makes iterator().next() throw
     * NoSuchElementException, which reaches the caller.
     */
    private String[] parseSeatStatus(final String htmlString) throws XPatherException, ParserConfigurationException, SAXException, IOException, XPatherException {

        final HtmlCleaner cleaner = new HtmlCleaner();
        final CleanerProperties props = cleaner.getProperties();

        /* set some fine-tuning properties for cleaner */
        props.setAllowHtmlInsideAttributes(true);
        props.setAllowMultiWordAttributes(true);
        props.setRecognizeUnicodeChars(true);
        props.setOmitComments(true);

        /* finally parse page */
        final TagNode rootNode = cleaner.clean(htmlString);

        Object[] resultList;
        // 0: four cells per status row, 1: three cells per status row
        int state = 0;

        // Each XPath tries row 7 of the outer table first and row 8 as a fallback, covering pages
        // where the status table sits one row lower.
        resultList = rootNode.evaluateXPath("//tbody/tr[7]/td/table/tbody/tr[2]/td[4]");// first status column

        if (resultList.length == 0) {
            resultList = rootNode.evaluateXPath("//tbody/tr[8]/td/table/tbody/tr[2]/td[4]");
        }

        Object[] resultList2;

        resultList2 = rootNode.evaluateXPath("//tbody/tr[7]/td/table/tbody/tr[2]/td[3]");// second status column

        if (resultList2.length == 0) {
            resultList2 = rootNode.evaluateXPath("//tbody/tr[8]/td/table/tbody/tr[2]/td[3]");
        }

        Object[] resultList3;

        resultList3 = rootNode.evaluateXPath("//tbody/tr[7]/td/table/tbody/tr/td");// all cells of the status table

        if (resultList3.length == 0) {
            resultList3 = rootNode.evaluateXPath("//tbody/tr[8]/td/table/tbody/tr/td");
        }

        String Output = "";
        final String outputArr[] = new String[] { "", "" };

        // Without a fourth cell the page is taken to have three cells per row: the third cell
        // stands in for the first status and state switches to 1.
        if (resultList.length == 0) {
            resultList = resultList2;
            state = 1;
        }

        if (resultList.length > 0) {

            // Only the last matched node's text survives, since each pass overwrites outputArr[0].
            for (final Object resultNode : resultList) {
                final TagNode tagNode = (TagNode) resultNode;

                Output = tagNode.getChildren().iterator().next().toString().trim();

                System.out.println("SL:  " + Output);

                outputArr[0] = Output;
            }

            // Each third-cell text is appended after a comma; in state 1 resultList is
            // resultList2, so the same text appears twice, e.g. "RAC 5,RAC 5".
            if (resultList2.length > 0) {

                for (final Object resultNode : resultList2) {
                    final TagNode tagNode = (TagNode) resultNode;

                    Output = tagNode.getChildren().iterator().next().toString().trim();

                    System.out.println("AC3:  " + Output);

                    outputArr[0] = outputArr[0] + "," + Output;
                }
            }

            final ArrayList<String> arr = new ArrayList<String>();

            if (resultList3.length > 0) {

                // i counts every cell of the table from 1 across row boundaries, so the grouping
                // below relies on all rows having the same cell count.
                int i = 1, rem = 1;
                String split = "";

                if (state == 0) {

                    for (final Object resultNode : resultList3) {
                        final TagNode tagNode = (TagNode) resultNode;

                        Output = tagNode.getChildren().iterator().next().toString().trim();

                        // In four-cell mode the first cell of each group is skipped and cells 2 to
                        // 4 are joined with "#": "1", "5-7", "AVL 10", "AVL 20" give "5-7#AVL
                        // 10#AVL 20"; a trailing partial group is dropped.
                        rem = i % 4;

                        if (rem == 2) {
                            split = Output;
                        }

                        if (rem == 3) {
                            split = split + "#" + Output;
                        }

                        if (rem == 0) {
                            split = split + "#" + Output;
                            arr.add(split);
                        }

                        i++;
                    }
                }

                else {
                    for (final Object resultNode : resultList3) {
                        final TagNode tagNode = (TagNode) resultNode;

                        Output = tagNode.getChildren().iterator().next().toString().trim();

                        // In three-cell mode cell 1 is skipped, cell 2 starts the entry and cell 3
                        // is appended twice, giving three "#" fields as in the four-cell case:
                        // "1", "5-7", "RAC 5" give "5-7#RAC 5#RAC 5".
                        rem = i % 3;

                        if (rem == 2) {
                            split = Output;
                        }

                        if (rem == 0) {
                            split = split + "#" + Output;
                            split += ("#" + Output);
                            arr.add(split);
                        }

                        i++;
                    }
                }
            }

            // Rows are joined with ",", which getSeatAvailability splits again, so a comma inside
            // a cell text would turn one row into two entries.
            final String extraData = joinObjects(arr.toArray(), ",");
            System.out.println(extraData);
            outputArr[1] = extraData;

        }
        return outputArr;
    }

    /**
     * Joins the whole array, returning null for a null array.
     */
    private String joinObjects(final Object[] array, final String separator) {
        if (array == null) {
            return null;
        }
        return joinObjectsRange(array, separator, 0, array.length);
    }

    /**
     * Joins array[startIndex..endIndex) with the separator. A null separator acts as "", an empty
     * or reversed range returns "", and a null element adds nothing but keeps its separators, so
     * {"a", null, "b"} with "," gives "a,,b". Indices outside the array throw.
     */
    private String joinObjectsRange(final Object[] array, String separator, final int startIndex, final int endIndex) {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = emptyString;
        }
        final int bufSize = (endIndex - startIndex);
        if (bufSize <= 0) {
            return emptyString;
        }

        // The capacity is only a starting estimate of 16 characters per element; the builder grows
        // as needed.
        final StringBuilder buf = new StringBuilder(bufSize * 16);
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Posts the dated station-pair form and fills the same four slots as scrapeTrainsWithoutDate.
     * It collects names by XPath, and times and runs-on letters by regex over the whole page
     * rather than row by row. Exceptions are printed and rethrown.
     */
    private ArrayList<String>[] scrapeTrainsForDate(final String src, final String dest, final String day, final String month, final String classCode) throws Exception {

        try {
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            final HttpClient client = new DefaultHttpClient(httpParameters);
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lccp_src_stncode_dis", src));
            params.add(new BasicNameValuePair("lccp_dstn_stncode_dis", dest));
            params.add(new BasicNameValuePair("lccp_src_stncode", src));
            params.add(new BasicNameValuePair("lccp_dstn_stncode", dest));
            params.add(new BasicNameValuePair("lccp_classopt", classCode));
            params.add(new BasicNameValuePair("lccp_day", day));
            params.add(new BasicNameValuePair("lccp_month", month));

            // The time-window, train-type, return-date and current-date fields are fixed and do
            // not depend on the arguments.
            params.add(new BasicNameValuePair("lccp_dep_time", "0"));
            params.add(new BasicNameValuePair("lccp_depb_time", "24"));
            params.add(new BasicNameValuePair("lccp_ari_time", "0"));
            params.add(new BasicNameValuePair("lccp_arib_time", "24"));

            params.add(new BasicNameValuePair("lccp_trn_type", "Z"));
            params.add(new BasicNameValuePair("monitor", "ON"));
            params.add(new BasicNameValuePair("lccp_ret_day", "20"));
            params.add(new BasicNameValuePair("lccp_ret_month", "12"));
            params.add(new BasicNameValuePair("CurrentMonth", "4"));
            params.add(new BasicNameValuePair("CurrentDate", "19"));
            params.add(new BasicNameValuePair("CurrentYear", "2006"));

            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            final HttpPost post = new HttpPost("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi");
            post.setEntity(entity);

            post.setHeader("Accept-Encoding", "gzip, deflate, sdch");
            post.setHeader("Referer", "http://www.indianrail.gov.in/dont_Know_Station_Code.html");

            final HttpResponse response = client.execute(post);

            final HttpEntity responseEntity = new BufferedHttpEntity(response.getEntity());
            String html = readGzipResponse(responseEntity.getContent());
            if (html.length() == 0) {
                html = EntityUtils.toString(responseEntity);
            }

            final ArrayList<String> links = new ArrayList<String>();
            final ArrayList<String> name = new ArrayList<String>();
            final ArrayList<String> times = new ArrayList<String>();
            final ArrayList<String> runsOnList = new ArrayList<String>();

            final ArrayList<String>[] out = new ArrayList[4];

            final Pattern pattern = Pattern.compile("VALUE=\"(.*)\"ONCLICK");
            final Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                links.add(matcher.group(1));
            }

            final HtmlCleaner cleaner = new HtmlCleaner();
            final CleanerProperties props = cleaner.getProperties();

            /* set some fine-tuning properties for cleaner */
            props.setAllowHtmlInsideAttributes(true);
            props.setAllowMultiWordAttributes(true);
            props.setRecognizeUnicodeChars(true);
            props.setOmitComments(true);

            final TagNode rootNode = cleaner.clean(html);

            Object[] resultList;

            // Names are the first child text of the first link in each style2 span, taken from the
            // second cell of the rows under the sixth outer row; a link with no child makes next()
            // throw.
            resultList = rootNode.evaluateXPath("//tr[6]/td/table/tbody/tr/td[2]/span[@class='style2']/a[1]");

            if (resultList.length > 0) {

                for (final Object resultNode : resultList) {
                    final TagNode tagNode = (TagNode) resultNode;

                    final String ln = tagNode.getChildren().iterator().next().toString();
                    name.add(ln.trim());
                }
            }
            // Every "<TD>HH:MM</TD>" on the page is collected in groups of three: iter reaches 4
            // after three matches, so the fourth match first flushes the group; 10:00, 12:00,
            // 02:00, 14:00 give "10:00,12:00,02:00" and then start a new group with "14:00".
            final Pattern pattern2 = Pattern.compile("<TD>(\\d\\d:\\d\\d)</TD>");
            final Matcher matcher2 = pattern2.matcher(html);
            int iter = 1;
            String time = "";
            while (matcher2.find()) {
                if (iter > 3) {
                    times.add(time.substring(1));
                    time = "";
                    iter = 1;
                }
                time = time + "," + matcher2.group(1);
                iter++;
            }

            // The last group is added even with fewer than three times, which later breaks the
            // split index 2 in getTrainsForDateJson; with no match at all, time is "" and
            // substring(1) throws.
            times.add(time.substring(1));

            // Greedy ".*" lets a line yield at most one match, the last single word character
            // between ">" and "<" on it; letters are grouped seven per entry the same way as the
            // times.
            final Pattern pattern4 = Pattern.compile("<TD>.*>(\\w)<.*</TD>");
            final Matcher matcher4 = pattern4.matcher(html);
            iter = 1;
            String runsOn = "";
            while (matcher4.find()) {
                if (iter > 7) {
                    runsOnList.add(runsOn);
                    runsOn = "";
                    iter = 1;
                }
                runsOn = runsOn + matcher4.group(1);
                iter++;
            }

            // The final group is added even if it is shorter than seven letters, and as "" when
            // nothing matched.
            runsOnList.add(runsOn);

            out[0] = links;
            out[1] = times;
            out[2] = name;
            out[3] = runsOnList;

            return out;
        } catch (final Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Asks the proxy service for a PNR status and returns its gzip-decoded text, or "" on any
     * failure. res starts empty, so the request is always made. The socket timeout here is 60 s
     * rather than the 20 s used elsewhere.
     */
    public String getPnrStatus(final String PNR) {

        String res = "";

        if ((res.isEmpty()) || (res.length() < 65)) {
            try {
                // PNR is concatenated raw into the inner URL, which encodeUrl then escapes as a
                // whole.
                final String url = "http://backend.example/proxy/default.aspx?url=" + encodeUrl("http://backend.example:8088/RailwayUtilsPNR/RailInfoPNRStatusNui?servicecode=getPnr&&pnr=" + PNR);
                final BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
                HttpConnectionParams.setSoTimeout(httpParameters, 60000);
                final HttpClient client = new DefaultHttpClient(httpParameters);
                final HttpResponse response = client.execute(new HttpGet(url));
                final HttpEntity entity = response.getEntity();
                res = readGzipResponse(entity.getContent());
            } catch (final Exception e) {
            }
        }
        return res;
    }

    /**
     * Turns a null or empty isTatkal into "false" before delegating, so fetchFareEnquiry can call
     * equals on it safely.
     */
    public String getFareEnquiry(final String trainNo, final String day, final String month, final String classCode, final String sourceCode, final String destinationCode, String isTatkal) {

        isTatkal = ((isTatkal == null) || (isTatkal.length() == 0)) ? "false" : isTatkal;
        return fetchFareEnquiry(trainNo, day, month, classCode, sourceCode, destinationCode, isTatkal);
    }

    /**
     * Sends quota "TQ" only when isTatkal is exactly "true", and "GN" for any other value
     * including "TRUE", unlike getSeatAvailability, which ignores case. It then GETs the fare
     * through the proxy and returns "" when the request or the gzip read fails.
     */
    private String fetchFareEnquiry(final String trainNo, final String day, final String month, final String classCode, final String sourceCode, final String destinationCode, final String isTatkal) {

        String out = "";
        String quota = "GN";

        quota = isTatkal.equals("true") ? "TQ" : "GN";

        try {
            final String url = "http://backend.example/proxy/default.aspx?url=" + encodeUrl("http://backend.example:8080/RailwayUtilsPNR/RailInfoFareEnquiryNui?servicecode=getFare&&traincode=" + trainNo + "&&day=" + day + "&&month=" + month + "&&tktclass=" + classCode + "&&quota=" + quota + "&&src=" + sourceCode + "&&dest=" + destinationCode);
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); // 15 second timeout
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            final HttpClient client = new DefaultHttpClient(httpParameters);
            final HttpResponse response = client.execute(new HttpGet(url));

            final HttpEntity entity = response.getEntity();
            out = readGzipResponse(entity.getContent());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Decompresses the stream as gzip and decodes it as UTF-8 line by line, ending every line with
     * "\n", so "\r\n" endings become "\n" and the last line gains one. Any failure, such as a body
     * that is not gzip, returns "" and discards text already read.
     */
    private String readGzipResponse(final InputStream stream) {
        final StringBuilder response = new StringBuilder();
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream), "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line + "\n");
            }
        } catch (final Exception e) {
            return "";
        }

        return response.toString();
    }

    /*
        Open the link in a Custom Tab; if that fails, fall back to the default web browser
     */
    public void openLink(String rawURL, Context applicationContext) {

        // Tries a Custom Tab first; if building or launching it throws, an ACTION_VIEW intent
        // opens the same URI, and any exception from that fallback reaches the caller.
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(applicationContext, Uri.parse(rawURL));
        } catch (Exception ee) {
            ee.printStackTrace();
            Intent customTabs = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(rawURL));
            applicationContext.startActivity(customTabs);
        }
    }
}
