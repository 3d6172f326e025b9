package com.pritario.app.utils;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * {@link PostData} is used to send the parameters to the webservice.
 */
public class PostData {
	/** The last call's result: null when its request failed. */
	String result = null;


	/**
	 * POSTs params form-encoded as UTF-8. Returns the body for status 200, otherwise "", or null
	 * when the request fails.
	 */
	public String getJSONFromUrl(String url, List<NameValuePair> params) {
		Log.v("list", "" + params);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		result = null;
		try {

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				result = "";
			}
			Log.v("result", "" + result);

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;

	}

}
