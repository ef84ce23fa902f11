/*
 * Performs one HTTP request per instance and reports its progress to an Android Handler. A public
 * helper such as get, post or bitmap stores the method code, URL and payload in fields, then
 * passes this object to ConnectionManager's push. Later, run reads those fields, sends DID_START
 * and issues the request with Apache HttpClient. It then sends DID_SUCCEED carrying the body as a
 * String (or a decoded Bitmap), or DID_ERROR carrying the exception, and finally calls
 * ConnectionManager's didComplete with itself. The fields hold one request's settings, so a second
 * helper call overwrites them.
 */
package com.seldarel.bitwiselib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AUTH;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnection implements Runnable {

    /**
     * Message codes sent in msg.what: DID_START goes first, then DID_SUCCEED with the result in
     * obj or DID_ERROR with the exception in obj.
     */
    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    /**
     * Private request-kind codes stored in method and switched on in run; outside callers reach
     * them only through the named helpers.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int BITMAP = 4;
    private static final int POSTEX = 5;
    private static final int UPLOAD = 6;
    private int method;
    private String url;
    /**
     * Binary body; when non-empty it takes priority over data for POST and PUT.
     */
    private byte[] bdata;
    /**
     * Text body for POST, PUT and POSTEX; for UPLOAD it is instead the path of the local file to
     * send.
     */
    private String data;
    /**
     * JSON object text for POSTEX whose keys become header names and whose values become header
     * values.
     */
    private String headers;
    private Handler handler;
    private HttpClient httpClient;
    /**
     * Replaces each ___MYSERVER___ placeholder inside POSTEX header values.
     */
    private String myHost;
    AUTH auth;

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor needs a thread that
     * has one, such as the main thread.
     */
    public HttpConnection() {
        this(new Handler());
    }

    public HttpConnection(Handler _handler) {
        handler = _handler;
        // One client per instance, used by every request kind except UPLOAD, which builds its own.
        httpClient = new DefaultHttpClient();
    }

    /**
     * Fields are set before push because run reads them afterwards.
     */
    public void create(int method, String url, String data) {
        this.method = method;
        this.url = url;
        this.data = data;
        ConnectionManager.getInstance().push(this);
    }

    public void create(int method, String url, byte[] data) {
        this.method = method;
        this.url = url;
        this.bdata = data;
        ConnectionManager.getInstance().push(this);
    }

    /**
     * Like create, but also records the header JSON and host string that only the POSTEX case
     * reads.
     */
    public void createex(int method, String url, String headers, String data, String myHost) {
        this.method = method;
        this.url = url;
        this.data = data;
        this.myHost = myHost;
        this.headers = headers;
        ConnectionManager.getInstance().push(this);
    }

    /**
     * The empty data string is stored but never sent, since GET carries no body.
     */
    public void get(String url) {
        create(GET, url, "");
    }

    public void post(String url, String data) {
        create(POST, url, data);
    }

    public void upload(String url, String data) {
        create(UPLOAD, url, data);
    }

    public void postEx(String url, String headers, String data, String host) {
        createex(POSTEX, url, headers, data, host);
    }

    public void put(String url, String data) {
        create(PUT, url, data);
    }

    /**
     * Sets bdata while data keeps its earlier value, so run sends bdata whenever it is non-empty.
     */
    public void post(String url, byte[] data) {
        create(POST, url, data);
    }

    public void delete(String url) {
        create(DELETE, url, "");

    }

    public void bitmap(String url) {
        create(BITMAP, url, "");
    }

    @Override
    public void run() {
        try {
            handler.sendMessage(Message.obtain(handler, DID_START));
            // 25000 ms socket read timeout on the shared client; the separate client built for
            // UPLOAD does not get it.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000);
            try {
                HttpResponse response = null;

                switch (method) {
                    case GET:
                        response = httpClient.execute(new HttpGet(url));
                        break;
                    case POST:
                        // execute is blocking
                        HttpPost httpPost = new HttpPost(url);
                        // A non-null but empty array falls back to the string body, e.g. bdata =
                        // new byte[0] with data "x" sends "x".
                        if (bdata != null && bdata.length != 0) httpPost.setEntity(new ByteArrayEntity(bdata));
                        else httpPost.setEntity(new StringEntity(data));

                        response = httpClient.execute(httpPost);
                        break;
                    case PUT:
                        HttpPut httpPut = new HttpPut(url);
                        if (bdata != null && bdata.length != 0) httpPut.setEntity(new ByteArrayEntity(bdata));
                        else httpPut.setEntity(new StringEntity(data));
                        response = httpClient.execute(httpPut);
                        break;
                    case DELETE:
                        response = httpClient.execute(new HttpDelete(url));
                        break;
                    case BITMAP:
                        response = httpClient.execute(new HttpGet(url));
                        // The bitmap is decoded and delivered here, which is why the generic
                        // processEntity call below skips BITMAP.
                        processBitmapEntity(response.getEntity());
                        break;
                    case POSTEX: {
                        //load up the association array
                        //enumerate and create headers
                        try {
                            String method = "POST";
                            JSONObject jso = new JSONObject(headers);
                            Iterator<?> k = jso.keys();
                            int i = 0;
                            // Sized to the key count so each key fills one slot in iteration
                            // order.
                            Header[] hdrs = new Header[jso.length()];
                            while (k.hasNext()) {
                                String key = (String) k.next();
                                Object value = jso.get(key);

                                String val = value.toString();
                                val = val.replace("___MYSERVER___", myHost);
                                // A METHOD key chooses the verb but is still also sent as an
                                // ordinary header.
                                if (key.equals("METHOD")) {
                                    method = val;
                                }
                                Header nh = new BasicHeader(key, val);
                                hdrs[i] = nh;
                                i++;
                            }

                            ArrayList<Header> cleanHeaders = new ArrayList<Header>();
                            int hslength = hdrs.length;
                            // Walks backwards, so cleanHeaders holds the headers in reverse
                            // iteration order, minus any Content-Length, which HttpClient computes
                            // from the entity itself.
                            for (int h = hslength - 1; h >= 0; --h) {
                                Header hd = hdrs[h];
                                if (!hd.getName().equalsIgnoreCase("Content-Length")) cleanHeaders.add(hd);
                            }
                            Header[] chdrs = cleanHeaders.toArray(new Header[cleanHeaders.size()]);

                            // Any METHOD value other than SUBSCRIBE (case-insensitive) still goes
                            // out as a POST.
                            if (method.equalsIgnoreCase("SUBSCRIBE")) {
                                HttpSubscribe sb = new HttpSubscribe(url);
                                sb.setHeaders(chdrs);
                                response = httpClient.execute(sb);
                                response.getStatusLine();
                                // This break leaves the switch, so the SUBSCRIBE response still
                                // reaches processEntity below.
                                break;
                            }
                            HttpPost cr = new HttpPost(url);
                            // only attach a body when there is data to send
                            if (data.length() > 0) {
                                // Encoded as UTF-8 explicitly, unlike the POST and PUT cases,
                                // which use StringEntity's default charset.
                                StringEntity se = new StringEntity(data, "UTF-8");
                                cr.setEntity(se);
                            }
                            cr.setHeaders(chdrs);
                            response = httpClient.execute(cr);

                        } catch (Exception e) {
                            // Rethrown so the handler receives DID_ERROR after DID_START.
                            throw e;
                        }
                    }
                    break;

                    case UPLOAD:

                        try {
                            // A local client shadows the field, so shutting it down in finally
                            // leaves the shared client usable for later requests.
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost upost = new HttpPost(url);
                            MultipartEntity entity = new MultipartEntity();
                            // data is read as a local file path and sent as the multipart part
                            // named file.
                            entity.addPart("file", new FileBody(new File(data)));
                            upost.setEntity(entity);
                            // Execute POST request
                            try {
                                response = httpClient.execute(upost);
                                // Buffer the body so it can still be read after the client is shut down.
                                if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
                            } catch (ClientProtocolException e) {
                                Log.e("ClientProtocolException : " + e, e.getMessage());
                                throw e;
                            } catch (IOException e) {
                                Log.e("IOException : " + e, e.getMessage());
                                throw e;
                            } finally {
                                // Shutdown runs on success too, which is why the entity is
                                // buffered before this point.
                                httpClient.getConnectionManager().shutdown();
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        break;
                }
                // response stays null only when method matches no case, and then no DID_SUCCEED is
                // sent.
                if (response != null && method != BITMAP) {
                    processEntity(response.getEntity());
                }
            } catch (Exception e) {
                // Any failure, including an error reading the body in processEntity, is delivered
                // as DID_ERROR with the exception as obj.
                handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
            }
            // Reached after both the success path and the error path.
            ConnectionManager.getInstance().didComplete(this);
        } catch (Exception ex) {

        }
    }

    private void processEntity(HttpEntity entity) throws IllegalStateException,
            IOException {
        // EntityUtils.toString reads the whole body into memory, using the entity's charset.
        handler.sendMessage(Message.obtain(handler, DID_SUCCEED, EntityUtils
                .toString(entity)));
    }

    private void processBitmapEntity(HttpEntity entity) throws IOException {
        // Buffering reads the full body first, so decodeStream gets a complete in-memory stream;
        // if decoding fails, bm is null and DID_SUCCEED still carries it.
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity
                .getContent());
        handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
    }
}
