// Stand-in for the game's native code: the native methods of FbWrapper (see NativeGame).
package com.pelleto.nativegame;

import com.pelleto.core.FbWrapper.FbWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Token, denial and friend callbacks are only recorded with their arguments; InitJniBridge also
 * registers the wrapper for NativeGame.bridge.
 */
@Implements(FbWrapper.class)
public class ShadowFbWrapper {

	@RealObject
	private FbWrapper mReal;

	@Implementation
	protected void InitJniBridge() {
		NativeGame.initBridge(mReal, "InitJniBridge");
	}

	@Implementation
	protected void vkSdkRenewedTokenNative(String token, String userID) {
		NativeGame.call("vkSdkRenewedTokenNative", token, userID);
	}

	@Implementation
	protected void vkSdkUserDeniedAccessNative() {
		NativeGame.call("vkSdkUserDeniedAccessNative");
	}

	@Implementation
	protected void fbSdkReceivedNewToken(String token, String userID) {
		NativeGame.call("fbSdkReceivedNewToken", token, userID);
	}

	@Implementation
	protected void fbSdkFriendsSelected(boolean isSuccess, String selectedFriends) {
		NativeGame.call("fbSdkFriendsSelected", isSuccess, selectedFriends);
	}
}
