package com.pelronex.tasks;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders record rows by "date" ("yyyy-MM-dd HH:mm:ss  分红"), newest first. The fixed-width date
 * text sorts like the date itself.
 */
public class ComparatorDate implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		return rhs.get("date").compareTo(lhs.get("date"));
	}
}
