package com.brivelio.hai.androidlib.haiway;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts to the portal below base, keeping the session cookie of the form login for later calls.
 */
public class HttpClientExecute {
	private String base;
	private DefaultHttpClient client = new DefaultHttpClient();

	public HttpClientExecute(String base, Resources resources) {
		this.base = base;
	}

	/**
	 * Form login (j_username, j_password, then extra). A redirect to an error page, 401 or 403 is
	 * Denied; no answer or a server error is UnableToAuthenticate.
	 */
	public enuAuthenticationResult authenticate(String user, String pass, List<NameValuePair> extra, String loginPath) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("j_username", user));
		params.add(new BasicNameValuePair("j_password", pass));
		if (extra != null) params.addAll(extra);
		try {
			HttpPost post = new HttpPost(base + loginPath);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse r = client.execute(post);
			EntityUtils.consume(r.getEntity());
			int code = r.getStatusLine().getStatusCode();
			Header location = r.getFirstHeader("Location");
			if (code == 401 || code == 403 || (location != null && location.getValue().contains("error")))
				return enuAuthenticationResult.Denied;
			return code < 400 ? enuAuthenticationResult.Authenticated : enuAuthenticationResult.UnableToAuthenticate;
		} catch (Exception e) {
			return enuAuthenticationResult.UnableToAuthenticate;
		}
	}

	/**
	 * Returns the reply body of a 200, else null.
	 */
	public String executePost(String path, String json) {
		try {
			HttpPost post = new HttpPost(base + path);
			post.setEntity(new StringEntity(json, "UTF-8"));
			post.setHeader("Content-Type", "application/json");
			HttpResponse r = client.execute(post);
			String body = EntityUtils.toString(r.getEntity(), "UTF-8");
			return r.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (Exception e) {
			return null;
		}
	}
}
