package ru.telveren.android.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

/**
 * Asks the barcode scanner app for a scan through ZXing's integration library, which offers to
 * install the scanner when no app takes the scan intent.
 */
public class IntentIntegrator {

	public static AlertDialog initiateScan(Activity activity) {
		return new com.google.zxing.integration.android.IntentIntegrator(activity).initiateScan();
	}

	/**
	 * Returns null for a result that is not a scan, else the scan with null contents when it was
	 * cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return result == null ? null : new IntentResult(result.getContents());
	}
}
