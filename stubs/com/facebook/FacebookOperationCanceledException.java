// Stand-in for the Facebook SDK's exception for an operation that the user cancelled (see Session).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
