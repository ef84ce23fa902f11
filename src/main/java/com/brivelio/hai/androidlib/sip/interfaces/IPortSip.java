package com.brivelio.hai.androidlib.sip.interfaces;

/**
 * @description Callbacks for SIP registration and call events.
 */ 
public interface IPortSip
{
    /**
     * @function onRegisterSuccess - Do something when register to sip server successfully.
     * @param reason
     * @param code
     */
	public void onRegisterSuccess(String reason,int code);
	
	 /**
	     * @function onRegisterFailure - Do something when register to sip server failed.
	     * @param reason
	     * @param code
	     */
	public void onRegisterFailure(String reason,int code);
	
	 /**
	     * @function onIncomingCall - Do something when has a call incoming.
	     * @param sessionId
	     * @param remoteNumber
	     */
	public void onIncomingCall(String sessionId,String remoteNumber);
	
	 /**
	     * @function onCallConnected - Do something when a call is connected
	     */
	public void onCallConnected();
	
	/**
	 * Unlike onIncomingCall, this passes no session id; the call is identified only by
	 * remoteSipTag.
	 */
	public void onOutgoingCall(String remoteSipTag,boolean videoCall);
	
	/**
	     * @function onCallClosed - Do something when close a call.
	     * @param videoCall
	     */
	public void onCallClosed(boolean videoCall);

	public void onOutgoingCallTrying(String reason);

	public void onOutgoingCallFailure(String reason,int code);

}
