/*
 * Wraps one PopupWindow built on the anchor's context. A subclass sets the content view and calls
 * preShow before showing, so the window has its transparent background, wrap-content size and
 * touch flags in place when it appears.
 */
package com.dorridex.way.LanguageWay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow anchored to a view; with a background and outside touches on, a touch outside
 * closes it.
 */
public class CustomPopupWindow {
    protected final View anchor;
    protected final PopupWindow window;
    protected final WindowManager windowManager;

    public CustomPopupWindow(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    /**
     * Sizes the window to its content and makes it focusable and touchable, so it takes key
     * events, including the back key, as well as touches.
     */
    protected void preShow() {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void dismiss() {
        window.dismiss();
    }
}
