package com.facebook;

/** Stand-in for the Facebook SDK's SessionState: the states the Session stand-in reaches. */
public enum SessionState {
	/**
	 * Unlike the SDK, there are no CREATED, OPENING or CLOSED states.
	 */
	OPENED, CLOSED_LOGIN_FAILED
}
