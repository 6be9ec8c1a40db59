// Stand-in for the game's native code: the native methods of CoreActivity (see NativeGame).
package com.pelleto.nativegame;

import com.pelleto.core.Activity.CoreActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native methods only record their calls; InitJniBrige also registers this activity for
 * NativeGame.bridge.
 */
@Implements(CoreActivity.class)
public class ShadowCoreActivity extends ShadowActivity {

	@RealObject
	private CoreActivity mReal;

	@Implementation
	protected void InitJniBrige() {
		NativeGame.initBridge(mReal, "InitJniBrige");
	}

	@Implementation
	protected void GameCenterAuthCallback(int auth) {
		NativeGame.call("GameCenterAuthCallback", auth);
	}
}
