/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as the wallpaper or share it. onCreate sizes
 * the thumbnails from the display and builds a PhotoAdapter whose view holders send taps back to
 * the activity through PhotoClickListener. They also build the context menu, whose item id carries
 * the adapter position and whose group id picks the action. A wallpaper request first checks the
 * storage permission, keeping the position in pendingPosition while the request is open.
 * setAsWallpaper then copies the asset into the public pictures folder, finds or adds its media
 * store row, and offers an attach-data chooser, falling back to WallpaperManager. The
 * wallpaperPending flag is shared between that direct path and WallpaperReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev623844.app705285;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery217152 extends MivorioActivity implements PhotoClickListener {

    /**
     * Computed once when the class loads. It is static so the static PhotoViewHolder can read it
     * when deciding whether to attach a context menu and which entries to add.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Static for the same reason as wallpaperEnabled: the view holder reads it to decide whether
     * to show the share entry.
     */
    private static boolean shareEnabled = true;
    /**
     * One helper shared by every instance of this screen, used only by checkActivityHelper.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    protected RecyclerView photoRecycler;
    /**
     * -1 means not yet looked up; onCreate fills it once per instance.
     */
    int appId = -1;
    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or by
     * WallpaperReceiver, so the success toast appears only for wallpapers this screen set itself.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are derived from the display size in onCreate and stay 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Picks the layout manager in onCreate; VERTICAL gives a grid with spacing decoration.
     */
    private int layoutStyle = RecyclerView.VERTICAL;
    /**
     * Request code for the permission dialog; the value 2 assigned before each request matches
     * case 2 in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Keeps the tapped position while the permission request is pending, because the asynchronous
     * result callback only receives the request code.
     */
    private int pendingPosition;

    /**
     * Copies an asset from the APK to the external storage picutres folder.
     *
     * @param position Index of the asset in the array
     * @return Uri of the new file or null if the asset has no path
     */
    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        // An empty result means the array entry for this position is blank, so there is nothing to
        // copy.
        String path = photoPath(position);

        // Get the filename and extension
        if (path == "") {
            return null;
        }
        Uri sourceUri = Uri.parse(path);
        if (sourceUri == null) {
            return null;
        }
        // The last segment is the asset's file name, the part after the final folder separator.
        String filePath = sourceUri.getLastPathSegment();

        String fileBase = "image";
        String fileExtension = ".jpg";
        // Wallpaper copies use the base name "wallpaper" with the asset's extension. Other copies
        // take the whole last segment as the base and the text from its last dot onward as the
        // extension.
        if (forWallpaper) {
            fileBase = "wallpaper";
            if (filePath != null && !"".equals(filePath)) {
                fileExtension = filePath.substring(filePath.lastIndexOf("."));
            }
        } else {
            if (filePath != null && !"".equals(filePath)) {
                fileBase = filePath;
                fileExtension = filePath.substring(filePath.lastIndexOf("."));
            }
        }

        // Get access to the pictures folder
        File outputDirectory;
        //noinspection ConstantConditions,ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "AMOLED Wallpapers");
        } else {
            outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "AMOLED Wallpapers");
        }

        // Created on first use, with any missing parent folders.
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }

        // Build a destination uri with an incremented file name
        Uri destinationUri = null;
        String destinationFilePath = outputDirectory.getAbsolutePath();
        if (destinationFilePath != null) {
            destinationFilePath = uniqueFileUri(destinationFilePath, fileBase, fileExtension);
        }
        if (destinationFilePath != null) {
            destinationUri = Uri.parse(destinationFilePath);
        }
        File destinationFile = null;
        if (destinationUri != null) {
            destinationFile = new File(destinationUri.getPath());
        }

        if (destinationFile != null) {
            // Copy the file
            AssetFileDescriptor descriptor;
            try {
                // openFd throws an IOException for an asset it cannot open as a descriptor, and
                // that exception lands in the catch below.
                descriptor = getResources().getAssets().openFd(path);
                copyAsset(descriptor, destinationFile);
                // Asks the media scanner to index the new file, so setAsWallpaper can find it in
                // the media store by its path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
            } catch (IOException e) {
                e.printStackTrace();
                // Removes whatever part of the copy was written before the failure.
                destinationFile.delete();
            }
        }

        return destinationUri;
    }

    private static String uniqueFileUri(String imageDir, String fileBase, String fileExtension) {
        String fileName = fileBase + fileExtension;
        int counter = 0;
        File outputFile = new File(imageDir, fileName);
        while (outputFile.exists()) {
            fileName = fileBase + (++counter) + fileExtension;
            outputFile = new File(imageDir, fileName);
        }
        return "file://" + imageDir + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Both streams are closed in the finally
     * block, and any IOException is printed and then rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            // read returns -1 at the end of the stream, and only len bytes of the buffer are valid
            // on each pass, so the write is limited to len.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on both success and failure, so the descriptor stream and the file are released
            // either way.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * position must be inside the photo_files array or an index exception is thrown. A blank entry
     * gives "", and an entry such as a.jpg gives the asset path under the gallery folder.
     */
    private String photoPath(int position) {

        String[] photos = getResources().getStringArray(R.array.Gallery217152_photo_files);
        String result = "";
        if (!"".equals(photos[position])) {
            result = "Gallery217152/gallery_705285_623844_217152/" + photos[position];
        }
        return result;
    }

    /**
     * On GINGERBREAD and later, or when the fallback chooser can be used, the photo is copied,
     * resolved to a media store uri and offered through an attach-data chooser. If no activity
     * takes that intent, the fallback helper or WallpaperManager is used. On other releases the
     * asset goes straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            //noinspection ConstantConditions,ConstantConditions
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.canUseChooser()) {
                //noinspection ConstantConditions,ConstantConditions
                if (wallpaperEnabled) {
                    String path = photoPath(position);

                    if (path != "") {

                        // Copy to pictures folder without resizing
                        Uri destinationUri = copyAssetToPictures(position, wallpaperEnabled);

                        // Use public pictures folder in the content provider so we can attach the file
                        File newFile = new File(destinationUri.getPath());
                        // The absolute path is the value the media store DATA column is matched
                        // against below.
                        String absoluteFilePath = newFile.getAbsolutePath();
                        Uri providerUri = null;
                        ContentResolver resolver = getContentResolver();
                        // Looks for an existing media store row with this exact path, so an
                        // already indexed file is reused rather than added again.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{absoluteFilePath}, null);
                        //noinspection IfStatementWithTooManyBranches
                        if ((cursor != null) && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            providerUri = android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (newFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absoluteFilePath);
                            providerUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches, whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Without a provider uri there is nothing to attach, and the method ends
                        // with no feedback.
                        if (providerUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(providerUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // Lets the app chosen from the chooser open the content uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // Force the chooser so no default handler is used
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Starts the chooser in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException nfe) {

                                // Let the fallback helper handle it when available
                                //noinspection ConstantConditions,ConstantConditions
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.show(this);
                                } else {
                                    // Use the default wallpaper method if the attach data intent didn't have a legitimate intent
                                    try {
                                        if (path != "") {
                                            // Set before setStream so the WALLPAPER_CHANGED
                                            // broadcast that follows finds the flag true and shows
                                            // the success toast.
                                            wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(path);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(in);
                                            in.close();
                                        }
                                    } catch (IOException e) {
                                        // Cleared so a later wallpaper change made elsewhere does
                                        // not show a success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ignore) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The direct path with no chooser: the asset stream goes straight to
                // WallpaperManager, with the same pending flag handling as the fallback above.
                String path = photoPath(position);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(in);
                        in.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // The detail screen is looked up by name at run time; if that class cannot be found,
            // the tap does nothing.
            Class<?> screenClass = Class.forName("com.mivorio.dev623844.app705285.Gallery217152_Content");
            Intent screenIntent = new Intent(this, screenClass);
            // CLEAR_TOP brings an existing instance of the detail screen forward by closing the
            // activities above it.
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from the "index_position" extra.
            screenIntent.putExtra("index_position", position);
            Navigator.startActivity(this, screenIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected final boolean isRootScreen() {
        return false;
    }

    @Override
public final String[] getActivityClasses() {
        // The activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
protected final String getActivityTitle() {
        return getString(R.string.Gallery217152_activity_title);
    }

    @Override
protected final boolean checkActivityHelper() {
        // Passes this screen and the fixed key "none" to the shared helper.
        return activityHelper.check(this, "none");
    }

    @Override
protected final void loadContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
public final void refreshAds() {
        super.refreshAds();
        // After the superclass refresh, the banner is loaded again into the same container that
        // onCreate uses.
        LinearLayout container = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, container);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // selects the action: 1 wallpaper, 3 share, 2 consumed with no action.
        int position = item.getItemId();
        // NO_POSITION (-1) shows up when the holder was not bound as the menu opened; such items
        // go to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values must be set before any request is made, because the result
                        // arrives later in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True after an earlier denial; an explanation dialog is shown, and
                            // the system prompt only appears if the user presses OK.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // permissionRequestCode is 2 at this point, the same
                                                // code as the direct request below.
                                                ActivityCompat.requestPermissions(Gallery217152.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode );
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                String requestText = getString(R.string.file_save_permission_request);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(requestText).setPositiveButton(R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2 );
                            }
                        } else {
                            // Permission is already granted, so the wallpaper is set at once
                            // without a round trip.
                            setAsWallpaper(pendingPosition);

                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The type is always image/jpeg, whatever the asset's extension.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = photoPath(position);
                            if (path != "") {
                                // The stream uri points at the asset path under this app's content
                                // provider authority, so the receiving app reads the image through
                                // that provider.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app705285.provider.FileAssetProvider/" + path));
                                // The send intent is wrapped in a chooser that replaces it as the
                                // intent that gets started.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for this activity's lifetime and paired with the unregister call in
        // onDestroy.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }

        // Screen setup comes before the view lookups below.
        setupScreen();

        photoRecycler = findViewById(R.id.recycler);

        if (photoRecycler != null) {
            // Figure out how many columns of thumbnails will fit
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int targetWidth = display.getWidth() / 3;
            int targetHeight = display.getHeight() / 3;
            int targetSize = Math.min(targetWidth, targetHeight);
            // The integer division happens before widening, and the check below rounds up.
            // Example: 1920x1080 gives a targetSize of 360; 1920/360 is 5, but 5 < 5.33, so there
            // are 6 columns and thumbnails of 1920/6 = 320. At 1080x1920 it is exactly 3 columns
            // of 360.
            double spaces = display.getWidth() / targetSize;
            if (spaces < (display.getWidth() / (double) targetSize)) {
                spaces += 1;
            }
            // Divides the width evenly across the columns; any leftover pixels from the integer
            // division are dropped.
            thumbnailSize = display.getWidth() / (int) spaces;

            columnCount = (int) spaces;

            // Marks the item size as fixed, since the item count comes from a resource array and
            // does not change once the adapter is built.
            photoRecycler.setHasFixedSize(true);

            // layoutStyle starts as VERTICAL, so the grid with columnCount columns is the layout
            // used.
            switch (layoutStyle) {
                case RecyclerView.HORIZONTAL:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case RecyclerView.VERTICAL:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            photoRecycler.setLayoutManager(layoutManager);
            // The activity serves both as the context and as the click listener the view holders
            // report to.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutStyle == RecyclerView.VERTICAL) {
                float spacing = 4.0F;
                photoRecycler.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }

            photoRecycler.setAdapter(photoAdapter);
        }

        // The ad banner is loaded whether or not the recycler was found.
        LinearLayout container = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; otherwise the receiver would outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
protected void onPause() {
        super.onPause();
    }

    @Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults can be empty if the request was cancelled. Only one permission is
                // requested, so the first entry decides.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
protected void onResume() {
        super.onResume();
    }

    @Override
protected void onStart() {
        super.onStart();
    }

    @Override
protected void onStop() {
        super.onStop();
    }


    /**
     * Adapter class used to populate the photo index
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Shared cache obtained from getInstance; thumbnails are looked up in it by asset path.
         */
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * The thumbnail list. Adapter positions from this array also index photo_files in
         * photoPath, so both arrays are read with the same position.
         */
        int photoFilesArrayId = R.array.Gallery217152_photo_index_files;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(final Context context, int size, PhotoClickListener clickListener) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
public final int getItemCount() {
            // The number of cells equals the number of entries in the index array.
            return photoFiles.length;
        }

        @Override
public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if ((viewHolder != null) && (viewHolder.thumbnail != null))
            {
                // Uses the same folder prefix as photoPath, so the cache key is the full asset
                // path.
                String path = "Gallery217152/gallery_705285_623844_217152/" + photoFiles[position];

                ThumbnailLoader thumbnailLoader = new ThumbnailLoader(viewHolder.thumbnail, path);
                // The tag marks which path this view is waiting for and is cleared below when the
                // cache returns a drawable right away.
                viewHolder.thumbnail.setTag(path);

                BitmapDrawable bitmapDrawable = imageCache.getBitmap(path, thumbnailLoader);

                // When the cache returns null, the view keeps its tag and current image for now.
                if (bitmapDrawable != null)
                {
                    viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated from the parent's context without attaching it, as
            // RecyclerView requires.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            PhotoViewHolder viewHolder = new PhotoViewHolder(view, thumbnailSize, clickListener);
            return viewHolder;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemLayoutView, int size, PhotoClickListener listener)
            {
                super(itemLayoutView);

                clickListener = listener;
                itemLayoutView.setOnClickListener(this);
                // The long-press menu is attached only if at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemLayoutView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemLayoutView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square size-by-size parameters, so every thumbnail takes one grid cell of
                    // the size worked out in onCreate.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // This can be RecyclerView.NO_POSITION while the holder is being removed or
                    // rebound; it is passed on as is.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group id picks the action and the item id carries the position;
                    // onContextItemSelected reads both back.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it can read and reset the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Only report success for a wallpaper set directly by this screen
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false; // Reset the pending flag
            }
        }
    }
}
