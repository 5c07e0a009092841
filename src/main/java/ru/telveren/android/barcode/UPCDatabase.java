/*
 * Looks up a product by barcode, first in a JSON service and, when that gives no name, by scraping
 * an HTML item page; a hit from the page is posted back to the first service through
 * SendDataToGwom. loadDescription does the lookup synchronously and returns null when neither
 * source yields a usable result. run calls it on this thread and delivers the outcome to the
 * Handler as a Bundle. The static lang field is shared by all instances: loadDescription sets it
 * from the device locale just before loadQwomSite reads it to build its URL.
 */
package ru.telveren.android.barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UPCDatabase extends Thread {

	private String barcode;
	private Context context;
	private Handler handler;
	
	private static String URL_UPC_DATABASE = "http://www.upcdatabase.com/item/";
	private static String URL_QWOM_DATABASE = "http://listhub.example/barcode/get/";
	
	/**
	 * Set from the locale in loadDescription before loadQwomSite reads it; being static,
	 * concurrent lookups share one value.
	 */
	private static String lang = "en";
	
	/**
	 * Загружает описание товара с сервера, ответ в формате json
	 */
	private static String loadQwomSite(Context context, String code) throws ClientProtocolException, IOException {

		HttpClient httpClient = new DefaultHttpClient();
		// The path ends in code then language, e.g. code 123 with lang "de" ends in 123/de.
		String url = URL_QWOM_DATABASE + code + "/" + lang;
        HttpGet httpget = new HttpGet(url);
        
        String responseText;
        try {
            responseText = httpClient.execute(httpget, new BasicResponseHandler());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

		return responseText;
	}
	
	public static BarCodeObj loadDescription(Context context, String code) throws ClientProtocolException, IOException {
		
		// проверяю наличие на сервере
		// если нет то проверяю на сайте
		// если найден то добавляю на сервер иначе даю пройти на следующий тап
		
        String name = null;
        String description = null;
        String country = null;
        String composition = null;
        String urlSite = null;
		
        // узнаю на каком я языке
        Configuration configuration = context.getApplicationContext().getResources().getConfiguration();
    	lang = configuration.locale.getLanguage();

		// загружаю значение с моего сайта
		String responseQwomText = loadQwomSite(context, code);
		JSONObject obj = null;
		try {
			// A body that is not a JSON object leaves obj null, which falls through to the HTML
			// lookup.
			obj = new JSONObject(responseQwomText);
		} catch (JSONException e) {
			
		}
		if (obj != null) {
			// Each key is read in its own try so a missing one leaves only that field null instead
			// of skipping the rest.
			try {
				name = obj.getString("name");
			} catch (JSONException e) {
				
			}
			try {
				description = obj.getString("description");
			} catch (JSONException e) {
				
			}
			try {
				country = obj.getString("country");
			} catch (JSONException e) {
				
			}
			try {
				composition = obj.getString("composition");
			} catch (JSONException e) {
				
			}
			try {
				urlSite = obj.getString("url_site");
			} catch (JSONException e) {
				
			}
			try {
				obj.getString("message");
			} catch (JSONException e) {
				
			}
		}
		// Only a non-blank name counts as a hit; otherwise every value read from the first service
		// is discarded.
		if (name != null && name.trim().length() > 0)
			return new BarCodeObj(name, description, country, composition, urlSite);
		
		
		
		HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(URL_UPC_DATABASE + code);
        
        String responseText;
        try {
            responseText = httpClient.execute(httpget, new BasicResponseHandler());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
		
		String descriptionUpc = null;
		String countryUpc = null;
		
		List<List<String>> matches = new ArrayList<List<String>>();
		// The value is read at matches.get(0).get(1); when that index is absent the catch leaves
		// descriptionUpc null.
		boolean exists = RegexpUtils.preg_match_all("|<td>Description<\\/td><td><\\/td><td>(.*?)<\\/td>|", responseText, matches);
		if (exists) {
			try {
				descriptionUpc = matches.get(0).get(1);
			} catch (Exception e) {
				// просто не созданы строки
			}
		}
		// A fresh list so the country lookup does not read the description matches.
		matches = new ArrayList<List<String>>();
		exists = RegexpUtils.preg_match_all("|<td>Issuing Country<\\/td><td><\\/td><td>(.*?)<\\/td>|", responseText, matches);
		if (exists) {
			try {
				countryUpc = matches.get(0).get(1);
			} catch (Exception e) {
				// просто не созданы строки
			}
		}
		// если описание не найдено то возвращаем нулл (ничего не нашли)
		if (!(descriptionUpc != null && descriptionUpc.trim().length() > 0)) {
			return null;
		}
		// отправляем данные на сервер
		SendDataToGwom send = new SendDataToGwom(code, descriptionUpc, null, countryUpc, null, null, "en", context);
		// Started without waiting; the result is returned at once and upload failures never reach
		// this caller.
		send.start();
	    return new BarCodeObj(descriptionUpc, null, countryUpc, null, null);
	}
	
	public UPCDatabase(String barcode, Context context, final Handler handler) {
		super();
		this.barcode = barcode;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		// узнаю полную информацию о предмете по штрихкоду
		BarCodeObj obj = null;
		try {
			obj = UPCDatabase.loadDescription(context, barcode);
		} catch (Exception e) {
			// ошибка игнорируется, obj остаётся null
		}

		Message message = handler.obtainMessage();
		Bundle b = new Bundle();
		// Only non-null fields are put, so the receiver must treat each res_barcode_ key as
		// optional; "barcode" is the one key always present, even when the lookup failed.
		if (obj != null && obj.getName() != null)
			b.putString("res_barcode_name", obj.getName());
		if (obj != null && obj.getDescription() != null)
			b.putString("res_barcode_description", obj.getDescription());
		if (obj != null && obj.getComposition() != null)
			b.putString("res_barcode_composition", obj.getComposition());
		if (obj != null && obj.getCountry() != null)
			b.putString("res_barcode_country", obj.getCountry());
		if (obj != null && obj.getUrl_site() != null)
			b.putString("res_barcode_url_site", obj.getUrl_site());
		
		b.putString("barcode", barcode);
		message.setData(b);
		// Delivers the Bundle to the thread the Handler is bound to, where the receiver can update
		// its views.
		handler.sendMessage(message);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	
}
