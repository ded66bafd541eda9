/*
 * Static helpers that build a URL with an encoded query and open a URLConnection with the request
 * method and headers set; neither helper sends a request.
 */
package com.midanor.commons.utils.env;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMethod;

public class HttpHelper {

    /**
     * Appends the parameters as a URL-encoded query: ("http://h/p", {a=1}) gives "http://h/p?a=1".
     * A null or empty map returns the URL as it is.
     */
    public static String url(String url, Map<String, ?> parameters) throws UnsupportedEncodingException {
        if (null == parameters || parameters.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            // An '&' goes in only between pairs; the first pair follows the '?' or '&' appended
            // above.
            if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Opens the connection with the method (HTTP only) and headers given.
     */
    public static URLConnection connect(String url, RequestMethod method, Map<String, String> headers) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // The method is only set on HTTP connections; other schemes such as file ignore it, and
        // method.name() is only called in the HTTP case.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method.name());
        }
        if (null != headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }
}
