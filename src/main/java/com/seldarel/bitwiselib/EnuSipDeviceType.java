/*
 * Device kinds with fixed integer codes. lookup scans the values in order and maps any unknown
 * code, for example 5, to Invalid.
 */
package com.seldarel.bitwiselib;

public enum EnuSipDeviceType {

    Invalid(0),
    
    Brivelio(1),
    
    TwoNHelios(2);
    
    

    
    private EnuSipDeviceType(int _Type) {
        Type = _Type;
    }

    private int Type;

    public int toInt() {
        return Type;
    }


    public static EnuSipDeviceType lookup(int i) {
        for(EnuSipDeviceType t : EnuSipDeviceType.values() ){
            if(t.toInt() == i){
                return t;
            }
        }
        return EnuSipDeviceType.Invalid;
    }  
   
 }
