/*
 * Holds the name of the app's custom read permission as a constant.
 */
package ru.telveren.android;

public final class Manifest {
	public static final class permission {
		public static final String READ_PERMISSION = "ru.telveren.android.READ_PERMISSION";
	}
}
