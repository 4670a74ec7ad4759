package com.garrodex.insights;

import com.google.gson.Gson;
import com.garrodex.insights.pojos.TrendPojo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches and unwraps a train's delay trend. Returns "" on any failure, and callers treat a short
 * result as missing data.
 */
public class TrendFetcher {

    public String fetchTrend(String trainNo) {
        // The trend URL is passed through a proxy as its "url" parameter. trainNo is appended
        // unencoded.
        String url = "http://insights.example/proxy/default.aspx?url=" + TrendUrls.getTrendUrl() + trainNo;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpresponse = httpClient.execute(httpGet);
            HttpEntity httpentity = httpresponse.getEntity();
            InputStream stream = httpentity.getContent();

            // The body is expected to be gzip. A non-gzip body returns "", which then decodes to
            // an empty string.
            String data = readGzipText(stream);
            // The payload is Base64 applied twice: it is decoded once here and once again below.
            data = TrendUrls.decodeBase64(data);

            // parsed only to validate the payload; a malformed one ends in the catch
            TrendPojo trendPojo = new Gson().fromJson(TrendUrls.decodeBase64(data),TrendPojo.class);

            // The second decode is repeated rather than reused. It yields the same JSON text that
            // was validated above.
            return TrendUrls.decodeBase64(data);
        } catch (Exception e) {
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Reads the gzip stream as UTF-8 lines, and every line, including the last, ends with "\n".
     * Any read error discards partial text and returns "". The reader, or else the stream, is
     * closed at the end.
     */
    private String readGzipText(InputStream stream){
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }catch (Exception e){
            return "";
        }finally {
            try {
                if (reader != null) reader.close(); else stream.close();
            } catch (Exception e) {}
        }
        return sb.toString();
    }
}
