// Stand-in for the cocos2d-x engine's GL view: a GLSurfaceView that keeps the multitouch switch.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Multitouch is only a stored flag, on by default.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private boolean mMultitouch = true;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public boolean multitouchGet() {
		return mMultitouch;
	}

	public void multitouchSet(boolean active) {
		mMultitouch = active;
	}
}
