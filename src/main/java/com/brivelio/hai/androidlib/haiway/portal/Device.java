/*
 * Plain holder of one device's registration fields, all public strings left null until assigned.
 */
package com.brivelio.hai.androidlib.haiway.portal;

public class Device {
	
	public String deviceId;
    public String selfUserId;
    public String isPrimaryUser;
    public String primaryOwnerUserId;
    public String primaryOwnerName;
    public String deviceMode;
    public String registeredDate;
    
}
