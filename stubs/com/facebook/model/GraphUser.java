// Stand-in for the Facebook SDK's Graph user (see Request).
package com.facebook.model;

public interface GraphUser {
	/**
	 * Only the id; the SDK's GraphUser also gives names, link and more.
	 */
	String getId();
}
