/*
 * Sends a JSON body by HTTP POST and reads the reply as UTF-8 text. post writes the body, checks
 * the status and hands the response stream to readStream. It then closes the stream and
 * disconnects in its finally block. Every failure path returns null rather than throwing.
 */
package com.zaldanix.flynife.http;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String post(Context context, String address, String content) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            // Gives up connecting after 5000 ms.
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            // setDoOutput is needed so that getOutputStream can be used to write the request body.
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(content.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            final int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201, gives null, the
            // same as an error.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(connection.getInputStream());
                return readStream(is);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads until the end of the stream and decodes the result as UTF-8. It leaves closing the
     * stream to the caller, as post does in its finally block. A null stream or a read error
     * returns null.
     */
    public static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // The bytes are collected and decoded once, so a character split across two reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
