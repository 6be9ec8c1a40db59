// Stand-in for the game's native code: the native method of FlurryWrapper (see NativeGame).
package com.pelleto.nativegame;

import com.pelleto.core.FlurryWrapper.FlurryWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * InitJniBrige only registers the wrapper and records the call.
 */
@Implements(FlurryWrapper.class)
public class ShadowFlurryWrapper {

	@RealObject
	private FlurryWrapper mReal;

	@Implementation
	protected void InitJniBrige() {
		NativeGame.initBridge(mReal, "InitJniBrige");
	}
}
