package com.prividex.fuji.osgi.mbusdata.api;

/**
 * Checked exception for failed device reads; it can take a message, a cause, both, or neither.
 */
public class DeviceReadException extends Exception{

    private static final long serialVersionUID = 2944541065969170701L;

    public DeviceReadException(String message, Exception e){
        super(message, e);
    }

    public DeviceReadException(String message){
        super(message);
    }

    public DeviceReadException(Exception e){
        super(e);
    }

    public DeviceReadException(){}
}
