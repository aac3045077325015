/*
 * Sends one HTTPS request whose body is the parameters encoded as a form query, and returns the
 * response body as one string or null. request opens the connection, writes the body through
 * buildQuery, then reads either the error stream or the input stream. Every failure path ends in
 * null, and the connection is disconnected in all cases.
 */
package app.prefs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import name.markus.droesser.tapeatalk.LogWriter;

public class HttpRequest {

    public static String request(String url, String method, HashMap<String, String> parameter) {
        HttpsURLConnection urlConnection = null;

        try {
            URL requestUrl = new URL(url);
            // The url must be https: a plain http url yields a connection that fails this cast,
            // and that exception is not caught below.
            urlConnection = (HttpsURLConnection) requestUrl.openConnection();

            // Both timeouts are 15 seconds, so a stalled server makes the call fail with an
            // IOException and return null after about that long.
            urlConnection.setReadTimeout(15000);

            urlConnection.setConnectTimeout(15000);

            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);

            // Output is enabled for every method, so a body is always written; with null
            // parameters it is empty.
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            if(parameter != null) {
                writer.write(buildQuery(parameter));
            }
            writer.flush();
            writer.close();
            os.close();

            // Only 200 counts as success, so a 201, for example, is read as an error body and the
            // method returns null.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                InputStream in =new BufferedInputStream(urlConnection.getErrorStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder errorResult = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    errorResult.append(line);
                }

                Log.d("CloudRail", "error: " + errorResult);

                return null;
            }

            InputStream in =new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            StringBuilder result = new StringBuilder();

            // readLine drops line breaks, so a multi-line body comes back joined without
            // separators.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            // An empty body falls through to the final null, the same result as a failure.
            if(result.length() > 0) {
                // the response may carry credentials, so only its size is logged
                LogWriter.log("CloudRail", "result from http get auth: " + result.length() + " chars");

                return result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in HashMap order, which is unspecified; for
     * example {"q": "a b"} becomes "q=a+b". A null key or value throws a NullPointerException.
     */
    private static String buildQuery(HashMap<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
