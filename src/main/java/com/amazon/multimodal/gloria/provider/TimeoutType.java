/*
 * A closed set of timeout kinds: the private constructor allows only SHORT, LONG and TRANSIENT,
 * and their getType() string fills the config's type field.
 */
package com.amazon.multimodal.gloria.provider;

public class TimeoutType {
    public static final TimeoutType SHORT = new TimeoutType("Short");
    public static final TimeoutType LONG = new TimeoutType("Long");
    public static final TimeoutType TRANSIENT = new TimeoutType("Transient");

    private String mType;

    private TimeoutType(String type){
        mType = type;
    }

    String getType(){
        return mType;
    }
}
