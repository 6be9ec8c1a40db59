// Stand-in for the game's native code: the native methods of InAppManager (see NativeGame).
package com.pelleto.nativegame;

import com.pelleto.core.InAppManager.InAppManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Billing results are only recorded with their arguments; InitJniBrige also registers the manager
 * for NativeGame.bridge.
 */
@Implements(InAppManager.class)
public class ShadowInAppManager {

	@RealObject
	private InAppManager mReal;

	@Implementation
	protected void InitJniBrige() {
		NativeGame.initBridge(mReal, "InitJniBrige");
	}

	@Implementation
	protected void ShowBillingErrorMessageNative(String mask, String data) {
		NativeGame.call("ShowBillingErrorMessageNative", mask, data);
	}

	@Implementation
	protected void ProvideContentNative(String gameSku, String marketSku, String orderId, String token) {
		NativeGame.call("ProvideContentNative", gameSku, marketSku, orderId, token);
	}

	@Implementation
	protected void UserCancelledNative() {
		NativeGame.call("UserCancelledNative");
	}
}
