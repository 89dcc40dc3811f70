/*
 * Records activities as the app creates and destroys them, once it is registered as the app's
 * lifecycle callbacks. The stack holds the live activities, with the newest created on top. Other
 * lifecycle events are ignored.
 */
package com.cymelio.freshtime.view.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * Keeps the stack of the app's open activities, newest on top.
 */
public class ActivityHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Push on create, and removal from any depth on destroy, so finishing out of order leaves the
     * rest in order.
     */
    private final Stack<Activity> activities = new Stack<Activity>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
