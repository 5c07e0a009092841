/*
 * Checks UPCDatabase.loadDescription against ListServer: a barcode posted to /barcode/add is
 * described from the server, another is found on the UPC item page and then shows up on the
 * server, and an all-zero barcode gives null.
 */
package ru.telveren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.telveren.android.Fixtures.*;

import android.content.Context;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import listserver.ListServer;
import ru.telveren.android.barcode.BarCodeObj;
import ru.telveren.android.barcode.UPCDatabase;

@RunWith(RobolectricTestRunner.class)
public class UPCDatabaseTest {

	private static String fetch(String url) {
		try {
			return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			// Returning "" on any failure keeps the await condition false instead of throwing
			// while the server lacks the product.
			return "";
		}
	}

	@Test
	public void listServerFirstThenTheUpcPageWhoseFindGoesBackToTheServer() throws Exception {
		ListServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// ListServer stores the decoded form under "4600000000017/en", the key that
		// /barcode/get/4600000000017/en reads.
		post("http://listhub.example/barcode/add?barcode=4600000000017&lang=en", "name=%D0%93%D1%80%D0%B5%D1%87%D0%BA%D0%B0");
		assertEquals("Гречка", UPCDatabase.loadDescription(context, "4600000000017").getName());
		BarCodeObj found = UPCDatabase.loadDescription(context, "0012000000133");
		assertEquals("Peanut butter 16 oz|United States", found.getName() + "|" + found.getCountry());
		// Waits until the product found on the item page can be read back from the server under
		// its barcode and "en".
		await(() -> fetch("http://listhub.example/barcode/get/0012000000133/en").contains("Peanut butter 16 oz"));
		assertNull(UPCDatabase.loadDescription(context, "0000000000000"));
	}
}
