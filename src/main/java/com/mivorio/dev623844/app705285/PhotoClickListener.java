/*
 * A single-method callback, usable as a lambda, that reports which grid position was tapped.
 */
package com.mivorio.dev623844.app705285;

/** Told the adapter position of a tapped thumbnail. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
