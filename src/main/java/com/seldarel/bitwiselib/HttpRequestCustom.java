/*
 * Defines a request type that can carry a body and always reports its method as POST, built from a
 * URI object or from a string parsed with URI.create.
 */
package com.seldarel.bitwiselib;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpRequestCustom extends HttpEntityEnclosingRequestBase {

    public final static String METHOD_NAME = "POST";

    public HttpRequestCustom() {
        super();
    }

    public HttpRequestCustom(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * @throws IllegalArgumentException if the uri is invalid.
     */
    public HttpRequestCustom(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    /**
     * The value returned here becomes the verb on the request line.
     */
    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
