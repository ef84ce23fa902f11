/*
 * Holds a list of dependency values read from a "|"-separated string, and tests whether a given
 * dependency's value appears among them.
 */
package com.brivelio.hai.uitoolkit.api;

import java.util.Vector;

public class Dependencies extends Vector<Dependency> {

	private static final long serialVersionUID = -8932679554099379946L;

	public Dependencies() {

	}

	/**
	 * A null dependency always counts as met; otherwise it is met when any entry's value matches
	 * ignoring case.
	 */
	public boolean meets(Dependency d) {
		if (d != null) {
			for (int i = 0; i < size(); i++) {
				Dependency dd = get(i);
				String tmp = dd.getValue();
				if (tmp.equalsIgnoreCase(d.getValue())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public void parse(String values) {

		// The bracket makes "|" literal, so "a|b" gives two entries.
		String[] tmp = values.split("[|]");
		for (int i = 0; i < tmp.length; i++) {

			Dependency d = new Dependency(tmp[i]);
			add(d);
		}
	}

	public void formatValues(String param, String v) {
		for (int i = 0; i < size(); i++) {
			Dependency d = get(i);
			d.formatValues(param, v);
		}
	}

	public Dependencies clone() {
		Dependencies d = new Dependencies();
		for (int i = 0; i < size(); i++) {
			Dependency dd = get(i);
			d.add(dd.clone());
		}
		return d;
	}
}
