/*
 * Holds a single ad placement, CONTENT, which the tests read back as the ad label "Ad: CONTENT".
 */
package com.mivorio.dev623844.app705285;

/** Where on a screen an ad is placed. */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
