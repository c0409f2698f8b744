package com.misarel.webview.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window the soft keyboard does not resize the content, so it would cover the
 * web page's input fields. This shrinks the content view to the visible part of the window while
 * the keyboard is open (it takes more than a quarter of the height) and restores it after.
 */
public class KeyBoardListener {
    private static KeyBoardListener instance;
    private final Activity activity;
    private View content;
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new KeyBoardListener(activity);
        }
        return instance;
    }

    /** Starts listening; later calls for the same activity do nothing. */
    public void init() {
        if (content != null) {
            return;
        }
        content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        content.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4
                ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
