/*
 * Publishes the running Application through a static getter, and a Handler bound to the main
 * looper; both stay null until onCreate runs.
 */
package com.dorridex.way.LanguageWay;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class App extends Application {

    private static App instanse;

    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instanse = this;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static App getInstanse() {
        return instanse;
    }
}
