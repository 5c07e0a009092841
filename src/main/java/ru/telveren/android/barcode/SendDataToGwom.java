/*
 * A one-shot thread that posts product details for a barcode to a server. The constructor only
 * stores the values. run builds the request, sends it and logs the response, so nothing is
 * returned to the caller. The barcode and language go into the URL query and the other fields into
 * a URL-encoded form body.
 */
package ru.telveren.android.barcode;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendDataToGwom extends Thread {

	private String code;
	private String name;
	private String description;
	private String country;
	private String composition;
	private String urlSite;
	private String lang;
	
	private Context context;
	
	private static String URL_QWOM_DATABASE_ADD = "http://listhub.example/barcode/add";

	public SendDataToGwom(String code, String name, String description, String country, String composition, String urlSite, String lang, Context context) {
		super();
		this.code = code;
		this.name = name;
		this.description = description;
		this.country = country;
		this.composition = composition;
		this.urlSite = urlSite;
		this.lang = lang;
		this.context = context;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			// code and lang are concatenated into the query as given, without URL encoding.
			String url = URL_QWOM_DATABASE_ADD + "?barcode=" + code + "&lang=" + lang;
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // name is always sent; each optional field is added only when non-null and non-blank,
	        // so the server gets no empty values for them.
	        nameValuePairs.add(new BasicNameValuePair("name", name));
	        if (description != null && description.trim().length() > 0)
	        	nameValuePairs.add(new BasicNameValuePair("description", description));
	        if (country != null && country.trim().length() > 0)
	        	nameValuePairs.add(new BasicNameValuePair("country", country));
	        if (composition != null && composition.trim().length() > 0)
	        	nameValuePairs.add(new BasicNameValuePair("composition", composition));
	        if (urlSite != null && urlSite.trim().length() > 0)
	        	nameValuePairs.add(new BasicNameValuePair("url_site", urlSite));
	        
	        HttpPost httpPost = new HttpPost(url);
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
	        httpPost.setEntity(entity);
			
	        // BasicResponseHandler throws for a status of 300 or above; that and any other failure
	        // is printed and dropped, since no caller waits on this thread.
	        String responseText = httpClient.execute(httpPost, new BasicResponseHandler());
	        
	        Log.i("-=LS=-", responseText);
	        
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
