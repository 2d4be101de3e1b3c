package com.dorridex.way.LanguageWay;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the QuickAction popup: its tag (a language id in list), icon and click listener;
 * list gives its items no title or typeface.
 */
public class ActionItem {
    private int tag;
    private Drawable icon;
    private String title;
    private Typeface face;
    private View.OnClickListener listener;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Typeface getFace() {
        return face;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
