/*
 * Starts a screen by handing the intent to the given activity's own startActivity, without adding
 * or checking anything.
 */
package com.mivorio.dev623844.app705285;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class Navigator {
    public static void startActivity(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
