/*
 * Keeps an application-wide map from font display names to asset paths, filled in onCreate, which
 * the list screen reads to pick the typeface for its rows.
 */
package ru.telveren.android;

import java.util.HashMap;

public class Application extends android.app.Application {

	private HashMap<String, String> fontsMap = new HashMap<String, String>();

	public Application() {
	}

	public void onCreate() {
		fontsMap.clear();
		fontsMap.put("Hortensia", "fonts/HORTENSI.TTF");
	}

	public HashMap<String, String> getFontsMap() {
		return fontsMap;
	}

	/**
	 * Returns null for a name that is not in the map.
	 */
	public String getFont(String font) {
		String f = null;
		try {
			f = fontsMap.get(font);
		} catch (Exception ex) {
		}
		return f;
	}

}
