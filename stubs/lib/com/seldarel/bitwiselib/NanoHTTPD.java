/*
 * Stand-in for the small embedded HTTP server with the old 1.x NanoHTTPD API that TouchActivity's
 * UPnP event listener extends (constructor that starts serving, serve(uri, method, header, parms,
 * files) with Properties, stop(), Response(status, mime, text)). The serving is handed on to the
 * served org.nanohttpd:nanohttpd 2.3.1. Requests in verbs that 2.3.1 does not know, such as UPnP's
 * NOTIFY, are passed to it as POST and reach serve() under their own verb; the raw request body is
 * in parms under "BODY".
 */
package com.seldarel.bitwiselib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

public class NanoHTTPD {

    private static final ThreadLocal<String> VERB = new ThreadLocal<String>();

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port, File wwwroot) throws IOException {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            protected ClientHandler createClientHandler(Socket socket, InputStream in) {
                return super.createClientHandler(socket, new VerbStream(in));
            }

            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
                return answer(session);
            }
        };
        server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        return new Response("404 Not Found", "text/plain", "Not Found");
    }

    public void stop() {
        server.stop();
    }

    private fi.iki.elonen.NanoHTTPD.Response answer(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        Properties header = new Properties();
        header.putAll(session.getHeaders());
        Properties parms = new Properties();
        parms.putAll(session.getParms());
        String method = VERB.get() != null ? VERB.get() : session.getMethod().name();
        Response r;
        try {
            String length = session.getHeaders().get("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            new DataInputStream(session.getInputStream()).readFully(body);
            parms.put("BODY", new String(body, "UTF-8"));
            r = serve(session.getUri(), method, header, parms, new Properties());
        } catch (IOException | NumberFormatException e) {
            r = new Response("400 Bad Request", "text/plain", "Bad Request");
        }
        final String status = r.status;
        fi.iki.elonen.NanoHTTPD.Response out = fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(
                new fi.iki.elonen.NanoHTTPD.Response.IStatus() {
                    public String getDescription() {
                        return status;
                    }

                    public int getRequestStatus() {
                        return Integer.parseInt(status.split(" ")[0]);
                    }
                }, r.mimeType, r.txt);
        // The verb was read from this connection's first request only, so it serves one request.
        out.closeConnection(true);
        return out;
    }

    public static class Response {
        String status;
        String mimeType;
        String txt;

        public Response(String status, String mimeType, String txt) {
            this.status = status;
            this.mimeType = mimeType;
            this.txt = txt;
        }
    }

    /** Reads the connection's first verb; one 2.3.1 does not know is passed on as POST. */
    private static class VerbStream extends FilterInputStream {
        private byte[] head;
        private int pos;

        VerbStream(InputStream in) {
            super(in);
        }

        private void readVerb() throws IOException {
            if (head != null) {
                return;
            }
            ByteArrayOutputStream verb = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != ' ' && verb.size() < 32) {
                verb.write(c);
            }
            String v = verb.toString("ISO-8859-1");
            VERB.set(v);
            try {
                fi.iki.elonen.NanoHTTPD.Method.valueOf(v);
            } catch (IllegalArgumentException e) {
                v = v.isEmpty() ? v : "POST";
            }
            head = (v + (c == ' ' ? " " : "")).getBytes("ISO-8859-1");
        }

        @Override
        public int read() throws IOException {
            readVerb();
            return pos < head.length ? head[pos++] & 0xff : in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            readVerb();
            if (pos >= head.length) {
                return in.read(b, off, len);
            }
            int n = Math.min(len, head.length - pos);
            System.arraycopy(head, pos, b, off, n);
            pos += n;
            return n;
        }
    }
}
