/*
 * Stand-in for the Cocos2d-x engine's helper: the "GL thread" is the main looper here, so queued
 * work runs in order once the looper runs.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
