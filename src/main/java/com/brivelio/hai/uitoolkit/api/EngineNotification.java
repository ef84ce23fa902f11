/*
 * Carries one value change: which driver sent it, the object and property it concerns, and the new
 * value. Equality and hashing use all four fields, so equal notifications can be found in hashed
 * collections or de-duplicated.
 */
package com.brivelio.hai.uitoolkit.api;

public class EngineNotification implements EngineNotificationInt {

	private String Value;
	private String ObjectId;
	private String DriverId;
	private String Property;

	public EngineNotification(String _DriverId, String _ObjectId,
			String _Property, String _Value) {
		DriverId = _DriverId;
		ObjectId = _ObjectId;
		Property = _Property;
		Value = _Value;
	}

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String i) {
		DriverId = i;
	}

	public String getObjectId() {
		return ObjectId;
	}

	public void setObjectId(String g) {
		ObjectId = g;
	}

	@Override
	public String getProperty() {
		return Property;
	}

	@Override
	public void setProperty(String p) {
		Property = p;
	}

	@Override
	public String getValue() {
		return Value;
	}

	@Override
	public void setValue(String v) {
		Value = v;
	}

	/**
	 * Builds a new notification from the same four field references; changing the copy through its
	 * setters leaves this one unchanged.
	 */
	public EngineNotification clone() {
		EngineNotification e = new EngineNotification(DriverId, ObjectId,
				Property, Value);
		return e;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((DriverId == null) ? 0 : DriverId.hashCode());
		result = prime * result
				+ ((ObjectId == null) ? 0 : ObjectId.hashCode());
		result = prime * result
				+ ((Property == null) ? 0 : Property.hashCode());
		result = prime * result + ((Value == null) ? 0 : Value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EngineNotification other = (EngineNotification) obj;
		if (DriverId == null) {
			if (other.DriverId != null)
				return false;
		} else if (!DriverId.equals(other.DriverId))
			return false;
		if (ObjectId == null) {
			if (other.ObjectId != null)
				return false;
		} else if (!ObjectId.equals(other.ObjectId))
			return false;
		if (Property == null) {
			if (other.Property != null)
				return false;
		} else if (!Property.equals(other.Property))
			return false;
		if (Value == null) {
			if (other.Value != null)
				return false;
		} else if (!Value.equals(other.Value))
			return false;
		return true;
	}

}
