/*
 * Wraps a scan's text; only this package can construct one.
 */
package ru.telveren.android.scan;

public class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
