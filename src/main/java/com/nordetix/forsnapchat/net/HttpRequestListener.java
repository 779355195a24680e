/*
 * Callback contract for HttpManage: action receives an event code, the result text or failure
 * code, and the flag the caller gave the request.
 */
package com.nordetix.forsnapchat.net;

public interface HttpRequestListener { 
	/**
	 * EVENT_BASE is 0x200, which is 512, so failure is 513 and success is 514.
	 */
	public static final int EVENT_BASE=0X200;
    public static final int EVENT_GET_DATA_FAIL = EVENT_BASE+1; 
    public static final int EVENT_GET_DATA_SUCCESS = EVENT_BASE+2;  
    
    public void action(int event, String result, int httpFlag); 
}
