/*
 * Builds notifications for one driver fanned out across several object ids, and tests whether an
 * id is among them.
 */
package com.brivelio.hai.uitoolkit.api;

import java.util.Vector;

public class NotificationList extends Vector<EngineNotification> {

	private static final long serialVersionUID = -1271266361018519094L;
	private Vector<String> ObjectId = new Vector<String>(2);
	private String DriverId;

	public void addObject(String id) {
		ObjectId.add(id);
	}

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}

	/**
	 * Returns the given id when it matches ignoring case, otherwise null.
	 */
	public String isID(String id) {
		for (int i = 0; i < ObjectId.size(); i++) {
			if (id.equalsIgnoreCase(ObjectId.get(i))) {
				return id;
			}
		}
		return null;
	}

	/**
	 * Adds one notification per registered id using the current driver id, so set those first;
	 * with no ids nothing is added.
	 */
	public void add(String Prop, String value) {
		for (int i = 0; i < ObjectId.size(); i++) {
			EngineNotification ec = new EngineNotification(DriverId,
					ObjectId.elementAt(i), Prop, value);
			super.add(ec);
		}
	}
}
