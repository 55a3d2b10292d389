package ca.elvenix.SmartBus.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the whole body of a GET request as text.
 */
public class HttpConnection {

    public String readUrl(String address) throws IOException {
        // "|" separates waypoints; it is not a legal URL character, so it goes percent-encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(address.replace("|", "%7C")).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
