package com.teltavel;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class VideoAward {
    
    public static void main(String[] args) {
        EarnedReward();
    }
    
    public static void EarnedReward(){
        // Tell the JS side, on the GL thread, that the reward was earned and the ad closed
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['userEarnedReward']();"));
                // Runs after userEarnedReward in the same GL-thread task, so the JS side always
                // sees the reward before the close.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['rewardedAdClosed']();"));
            }
        });
    }
}
