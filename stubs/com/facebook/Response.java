package com.facebook;

/** Stand-in for the Facebook SDK's Response: carries the request's error, or none when it succeeded. */
public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
