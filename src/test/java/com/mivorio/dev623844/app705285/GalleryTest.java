/*
 * Robolectric tests of the grid screen Gallery217152. Each test gets a freshly set-up activity and
 * drives it as a user would, through taps, long presses and dialog buttons. The checks cover
 * thumbnails, started intents, written files and toasts. await, read and pick are shared with
 * ViewerTest.
 */
package com.mivorio.dev623844.app705285;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset folder of the three photos; paths built from it serve as the cache keys and as
     * FileAssetProvider URI paths.
     */
    static final String DIR = "Gallery217152/gallery_705285_623844_217152/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for every test, so each test starts with its own activity,
     * already through setup's create, start and resume.
     */
    private final Gallery217152 grid = Robolectric.buildActivity(Gallery217152.class).setup().get();

    /** Idles the main looper in a short bounded loop while Glide decodes in the background. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds; on time-out it returns quietly and
        // leaves the failure to the assertions that follow.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /** Long-presses the view and picks the context menu entry with that text, as a user does. */
    static void pick(View view, int text) {
        // performLongClick reports whether the press was handled; Robolectric shows the context
        // menu as the latest dialog.
        assertTrue(view.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every entry whose title equals the string is clicked; if no title matches, nothing is
        // clicked and a later assertion fails.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().equals(view.getContext().getString(text)))
                shadowOf(menu).clickOnItem(i);
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition needs the item laid out; with four columns, all three
        // items fit in the first row.
        return grid.photoRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int centre(View thumbnail) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) thumbnail.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void gridShowsEveryThumbnailInColumnsWithTitleAndAd() throws Exception {
        assertEquals("Gallery", grid.getTitle());
        assertEquals(3, grid.photoRecycler.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.photoRecycler.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.photoRecycler.getItemDecorationCount());
        // Only item 2 is awaited, so the checks on the earlier items rely on their images having
        // arrived by then.
        await(() -> ((ImageView) item(2).findViewById(R.id.thumbnail)).getDrawable() != null);
        // Item order follows the assets: 0 is red, 1 is green and 2 is blue, which the wallpaper
        // and share tests below also rely on.
        assertTrue(Color.red(centre(item(0))) > 150);
        assertTrue(Color.green(centre(item(1))) > 100);
        assertTrue(Color.blue(centre(item(2))) > 150);
        assertEquals("Ad: CONTENT", ((TextView) ((LinearLayout) grid.findViewById(R.id.contentAdLayout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void loaderSkipsAViewThatMovedOnToAnotherPhoto() throws Exception {
        String path = DIR + "red.jpg";
        // Both loaders fetch the red asset; one view's tag still names red.jpg, while the other's
        // has moved on to green.jpg.
        ImageView waiting = new ImageView(app), movedOn = new ImageView(app);
        waiting.setTag(path);
        movedOn.setTag(DIR + "green.jpg");
        // The cache receives the image from this loader too, but the tag mismatch leaves movedOn
        // empty.
        new ThumbnailLoader(movedOn, path).load(app, ImageCache.getInstance(app));
        new ThumbnailLoader(waiting, path).load(app, ImageCache.getInstance(app));
        await(() -> waiting.getDrawable() != null);
        assertNull(movedOn.getDrawable());
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        // Tapping item 2 must start the viewer with index_position 2, the extra the viewer reads
        // to choose its opening page.
        item(2).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery217152_Content.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index_position", -1));
    }

    @Test
    public void wallpaperAsksPermissionThenCopiesUniquelyAndOffersChooser() throws Exception {
        ShadowActivity shadow = shadowOf(grid);
        // With a rationale due, choosing the wallpaper entry first shows an explaining dialog
        // instead of asking for the permission at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        pick(item(1), R.string.photo_context_menu_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getLastRequestedPermission());
        pick(item(1), R.string.photo_context_menu_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        // getNextStartedActivity consumed the request intent above, so null here means the denial
        // started nothing.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(WRITE);
        // After the grant, the green photo (item 1) is copied into Pictures/AMOLED Wallpapers,
        // inserted into MediaStore and offered through a chooser wrapping ATTACH_DATA.
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent attach = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AMOLED Wallpapers");
        byte[] green = read(app.getAssets().open(DIR + "green.jpg"));
        assertArrayEquals(green, Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

        // With the permission already held, a second pick goes straight to the chooser; because
        // wallpaper.jpg exists, the new copy is named wallpaper1.jpg.
        pick(item(1), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
        assertArrayEquals(green, Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    }

    @Test
    public void withoutChooserWallpaperManagerSetsItAndOnlyOwnChangeToasts() {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes Robolectric throw for intents that no activity resolves, so
        // the wallpaper must be set through WallpaperManager, whose shadow then holds a system
        // bitmap.
        shadowOf(app).checkActivities(true);
        pick(item(0), R.string.photo_context_menu_wallpaper);
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // Two change broadcasts: the first toasts success, and the second adds no toast, so only
        // the app's own change is announced.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareStreamsTheAssetThroughFileAssetProvider() throws Exception {
        // Sharing item 2 starts a chooser whose wrapped ACTION_SEND carries the blue asset as a
        // stream from FileAssetProvider.
        pick(item(2), R.string.photo_context_menu_share);
        Intent send = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev623844.app705285.provider.FileAssetProvider/" + DIR + "blue.jpg", stream.toString());
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(read(app.getAssets().open(DIR + "blue.jpg")), read(app.getContentResolver().openInputStream(stream)));
        try {
            // Appending to the URI gives …/blue.jpg/missing.jpg, which is no asset, so
            // openAssetFile raises FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            throw new AssertionError("an unknown asset opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
