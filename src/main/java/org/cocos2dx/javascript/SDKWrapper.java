package org.cocos2dx.javascript;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Holds the game's GL surface and its context for the SDKs that need them.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance;
    private GLSurfaceView mGLSurfaceView;
    private Context mContext;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        mGLSurfaceView = view;
        mContext = context;
    }
}
