/*
 * Exposes an HTTP GET response as a Spring resource. Each getInputStream call builds the target
 * URL from the base URL and parameters through HttpHelper, then opens a new connection with the
 * stored headers.
 */
package com.midanor.commons.utils.env;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import org.springframework.core.io.AbstractResource;
import org.springframework.web.bind.annotation.RequestMethod;

public class HttpResource extends AbstractResource {
    private final static String description = "HTTP resource implementation";

    private String url;
    private Map<String, String> headers;
    private Object parameters;

    public HttpResource(String url, Map<String, String> headers, Map<String, Object> parameters) {
        this.url = url;
        this.headers = headers;
        this.parameters = parameters;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        String target;
        // Parameters that are not a Map, including null, are passed on as null.
        if (parameters instanceof Map) {
            target = HttpHelper.url(url, (Map) parameters);
        } else {
            target = HttpHelper.url(url, null);
        }
        URLConnection connection = HttpHelper.connect(target, RequestMethod.GET, headers);
        return connection.getInputStream();
    }

    @Override
    public String getDescription() {
        // Every instance gives the same fixed description, whatever its URL.
        return description;
    }
}
