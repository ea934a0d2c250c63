package com.pelronex.tasks;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders invitation rows by "date1" ("yyyy-MM-dd  HH:mm:ss  已接受"), newest first.
 */
public class ComparatorRecordDate implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		return rhs.get("date1").compareTo(lhs.get("date1"));
	}
}
