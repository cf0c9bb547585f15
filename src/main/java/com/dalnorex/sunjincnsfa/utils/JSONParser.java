package com.dalnorex.sunjincnsfa.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a URL.
 */
public class JSONParser {

    /**
     * GETs the url and parses the UTF-8 body. Returns null when the request or the parsing fails.
     * This blocks, so it must run off the main thread.
     */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
