package com.brivelio.hai.androidlib.haiway.portal;

public class User {

	public String firstName;
	public String lastName;
	public String companyName;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String pincode;
	public String country;
	public String telephoneNumber;
	public String email;
	public String password;
	/**
	 * Starts as null rather than an empty array, so readers must check for null before iterating.
	 */
	public Device[] devices = null;
	
	/**
	 * Performs registration action.
	 */
	public void register()
	{
		
	}
	
	/**
	 * Gets the list of registered devices for the user
	 */
	public void getRegisteredDevices()
	{
		
	}
	
	/**
	 * Parses the response of the registered device list
	 */
	private void parseRegisteredDevices()
	{
		
	}
}
