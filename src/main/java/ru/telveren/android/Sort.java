/*
 * Two sort directions, ascending and descending, read by SortNameComparator.
 */
package ru.telveren.android;

public enum Sort {

	UP,
	DOWN;
}
