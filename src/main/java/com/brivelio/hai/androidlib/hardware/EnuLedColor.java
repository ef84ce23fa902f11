package com.brivelio.hai.androidlib.hardware;

public enum EnuLedColor {
	
	Invalid(0),Red(1),Green(2);
	
	private int Type;
	
	/**
	 * Associates the Type to an enumeration value
	 * @param _Type
	 */
	EnuLedColor(int _Type) {
	           this.Type = _Type;
	}
	
	/**
	 * Returns the equivalent numeric Type
	 * @return
	 */
	public int getCode() { 
	           return Type; 
	}
	
	/**
	 * Returns an enumeration value corresponding to the numeric value @see Type
	 * @param typeCode
	 * @return
	 */
	public static EnuLedColor lookup(int typeCode) 
	{
	   // Linear scan over values(); any unknown code, including a negative one, maps to Invalid
	   // instead of throwing or returning null.
	   for (EnuLedColor cT : EnuLedColor.values()) 
	   {
	          if (cT.getCode() == typeCode) return cT;
	   }
	   return EnuLedColor.Invalid;
	}
}
