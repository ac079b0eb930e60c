/*
 * Returns the uid from the context's application info, so every context of the app yields the same
 * number.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;

/** The app's id on the device: the user id that the system gave its package. */
public final class AppIdProvider {
    public static int getAppId(Context context) {
        return context.getApplicationInfo().uid;
    }
}
