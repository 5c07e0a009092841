/*
 * Orders list items by name with the case-sensitive String.compareTo, in the direction passed to
 * the constructor.
 */
package ru.telveren.android;

import java.util.Comparator;

import ru.telveren.android.sqlite.ListItems;

public class SortNameComparator implements Comparator<ListItems>{

	private Sort sort = Sort.UP;

	public SortNameComparator(Sort sort) {
		this.sort = sort;
	}
	
	public int compare(ListItems item1, ListItems item2) {
		
		// items without a name come first, in either direction
		if (item1.getName() == null || item2.getName() == null)
			return (item1.getName() == null ? 0 : 1) - (item2.getName() == null ? 0 : 1);
		
		// For DOWN the arguments are swapped, which reverses the order.
		if (sort.equals(Sort.UP))
			return item1.getName().compareTo(item2.getName());
		else
			return item2.getName().compareTo(item1.getName());
	}
}
