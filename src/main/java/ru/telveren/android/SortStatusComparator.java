/*
 * Orders list items by the natural order of their status and treats a null status as equal to
 * anything.
 */
package ru.telveren.android;

import java.util.Comparator;

import ru.telveren.android.sqlite.ListItems;

public class SortStatusComparator implements Comparator<ListItems> {
    @Override
    public int compare(ListItems item1, ListItems item2) {
    	
    	if (item1.getStatus() == null || item2.getStatus() == null)
    		return 0;
    	
       return item1.getStatus().compareTo(item2.getStatus());
    }
}
