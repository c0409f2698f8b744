/*
 * Runs the Cocos2d-x game activity and hands every lifecycle, intent, result, back-press and
 * permission callback to the HeSDKCoreHelper singleton. onCreateView builds the GL surface and
 * registers it and this activity with the SDKWrapper singleton before returning it to the engine.
 * Each override calls the superclass first, so the engine's own handling always runs before the
 * helper sees the event. onCreate also keeps the screen on while this window is visible.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.misarel.hei.android.helper.HeSDKCoreHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HeSDKActivity extends Cocos2dxActivity {

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // Registration happens here, before the surface is returned, so SDKWrapper holds the view
        // before the engine starts using it.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView,this);

        return glSurfaceView;
    }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         HeSDKCoreHelper.getInstance().onCreate(this);
         // The flag is added after super.onCreate and the helper's onCreate, and it applies only
         // while this activity's window is shown.
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeSDKCoreHelper.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HeSDKCoreHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeSDKCoreHelper.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HeSDKCoreHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
        HeSDKCoreHelper.getInstance().onDestroy(this);
	}

    @Override
    protected void onStart() {
        super.onStart();
        HeSDKCoreHelper.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HeSDKCoreHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HeSDKCoreHelper.getInstance().onStop(this);
    }

    @Override
    public void onBackPressed() {
        // The helper is called after the superclass's default back handling, not instead of it.
        super.onBackPressed();
        HeSDKCoreHelper.getInstance().onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HeSDKCoreHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
