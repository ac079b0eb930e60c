/*
 * Passes straight through to FileProvider.getUriForFile, which throws IllegalArgumentException
 * unless the authority names a declared FileProvider whose configured paths cover the file.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** A content URI for one of the app's files, from the support library's FileProvider. */
public final class FileProviderWrapper {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
