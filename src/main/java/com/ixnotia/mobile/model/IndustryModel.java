/*
 * Pairs an industry id and name; sorting puts lower ids first, e.g. 3 before 7.
 */
package com.ixnotia.mobile.model;

public class IndustryModel implements Comparable<IndustryModel> {
	public int id;
	public String name;

	@Override
	public int compareTo(IndustryModel another) {
		return id > another.id ? 1 : (id < another.id ? -1 : 0);
	}
}
