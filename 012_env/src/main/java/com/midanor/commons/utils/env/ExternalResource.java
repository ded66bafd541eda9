package com.midanor.commons.utils.env;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A resource read from a URI (http, file, ...); the constructor throws when the URI cannot be
 * parsed into a URL.
 */
public class ExternalResource extends HttpResource {
    public ExternalResource(String uri) throws URISyntaxException, MalformedURLException {
        super(new URI(uri).toURL().toString(), null, null);
    }
}
