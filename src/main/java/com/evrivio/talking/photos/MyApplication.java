/*
 * Fills static fields once when the process starts, before any activity runs, so every screen can
 * read them without a context.
 */
package com.evrivio.talking.photos;

import android.app.ActivityManager;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds what every screen reads: the analytics instance and the device level, which is the
 * memory class in MB. Image budgets and the offered picture sizes grow with it at 24, 32 and 48.
 */
public class MyApplication extends Application {
    public static FirebaseAnalytics analytics;
    public static int deviceLevel;
    /** The first version's talk screen, kept over a pause. */
    static CloudScene savedTalkScene;
    /**
     * Kept together with savedTalkScene; PhotoLoadTask takes all three back only when this
     * renderer's photo uri matches the screen's.
     */
    static CanvasRenderer savedRenderer;
    static CloudSceneState savedSceneState;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        deviceLevel = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
    }
}
