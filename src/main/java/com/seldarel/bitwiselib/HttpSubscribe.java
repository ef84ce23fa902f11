/*
 * Gives Apache HttpClient a SUBSCRIBE request, which it has no built-in class for, while
 * inheriting the ability to carry a body and headers.
 */
package com.seldarel.bitwiselib;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpSubscribe extends HttpEntityEnclosingRequestBase {

    public final static String METHOD_NAME = "SUBSCRIBE";

    public HttpSubscribe() {
        super();
    }

    public HttpSubscribe(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * @throws IllegalArgumentException if the uri is invalid.
     */
    public HttpSubscribe(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    /**
     * HttpClient writes this name as the verb on the request line.
     */
    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
