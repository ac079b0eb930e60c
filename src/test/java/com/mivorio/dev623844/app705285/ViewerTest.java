/*
 * Robolectric tests of the photo viewer Gallery217152_Content; each test builds its own activity
 * through open with an index_position extra. Pages are taken from the pager adapter by index and
 * their views inspected. The tests cover the opening page, caption toggling across pages and
 * recreation, and wallpaper and share from both the options menu and the photo's long press.
 */
package com.mivorio.dev623844.app705285;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<Gallery217152_Content> open(int index) {
        // setup takes the activity through create, start and resume, so the pager and its first
        // pages exist when it returns.
        return Robolectric.buildActivity(Gallery217152_Content.class, new Intent(app, Gallery217152_Content.class).putExtra("index_position", index)).setup();
    }

    private static View page(Gallery217152_Content viewer, int index) {
        // getView stays null until the page's onCreateView has run.
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, index)).getView();
    }

    private static View captions(Gallery217152_Content viewer, int index) {
        return page(viewer, index).findViewById(R.id.photo_captions);
    }

    private byte[] asset(String name) throws Exception {
        return GalleryTest.read(app.getAssets().open(GalleryTest.DIR + name));
    }

    @Test
    public void opensAtTheTappedPhotoWithTitleCaptionPinnedThemeAndAd() throws Exception {
        // Without the extra, the viewer opens at page 0.
        assertEquals(0, Robolectric.buildActivity(Gallery217152_Content.class).setup().get().pager.getCurrentItem());
        Gallery217152_Content viewer = open(2).get();
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals(3, viewer.pagerAdapter.getCount());
        // Page 2 is the blue photo, whose title and caption come from the page's arguments.
        View page = page(viewer, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A plain blue placeholder photo.", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        GalleryTest.await(() -> photo.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

        assertEquals("Gallery", viewer.getTitle());
        // Read with a default of true, so a theme lacking the attribute would fail; false means
        // the action bar does not overlay the content.
        TypedArray theme = viewer.getTheme().obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.windowActionBarOverlay});
        assertFalse(theme.getBoolean(0, true));
        assertEquals("Ad: CONTENT", ((TextView) ((LinearLayout) viewer.findViewById(R.id.contentAdLayout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        ActivityController<Gallery217152_Content> controller = open(0);
        Gallery217152_Content viewer = controller.get();
        // Captions start visible; the menu toggle hides page 0 with an animation, while page 1
        // changes without one.
        assertEquals(View.VISIBLE, captions(viewer, 0).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.INVISIBLE, captions(viewer, 0).getVisibility());
        assertNotNull(captions(viewer, 0).getAnimation());
        assertEquals(View.INVISIBLE, captions(viewer, 1).getVisibility());
        assertNull(captions(viewer, 1).getAnimation());
        // Page 2 is reached after the toggle and must also come up hidden.
        viewer.pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, captions(viewer, 2).getVisibility());

        // After recreation the hidden state still holds, and a second toggle shows the captions
        // again.
        viewer = controller.recreate().get();
        assertEquals(View.INVISIBLE, captions(viewer, viewer.pager.getCurrentItem()).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captions(viewer, viewer.pager.getCurrentItem()).getVisibility());
    }

    @Test
    public void wallpaperFromOptionsMenuAfterGrantCopiesThePhotoOnScreen() throws Exception {
        Gallery217152_Content viewer = open(1).get();
        // With no rationale due, the options-menu action asks for the permission at once, with
        // request code 2.
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(viewer).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(GalleryTest.WRITE);
        viewer.onRequestPermissionsResult(2, new String[] {GalleryTest.WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // The copy's path is read from the DATA column of the first MediaStore insert; the regex
        // accepts wallpaper.jpg or a numbered name.
        String copy = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA);
        assertTrue(copy.matches(".*/AMOLED Wallpapers/wallpaper\\d*\\.jpg"));
        // Page 1 is the green photo, so the copy must hold its bytes.
        assertArrayEquals(asset("green.jpg"), Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void longPressOnPhotoOffersWallpaperAndShareAndToastsOnlyOwnChange() {
        shadowOf(app).grantPermissions(GalleryTest.WRITE);
        // With the permission held and intents resolved strictly, setting the wallpaper takes the
        // WallpaperManager route, as in GalleryTest.
        shadowOf(app).checkActivities(true);
        Gallery217152_Content viewer = open(1).get();
        View photo = page(viewer, 1).findViewById(R.id.photo);
        // The photo view is registered for the context menu, so a long press opens it with the
        // wallpaper entry first and share second.
        assertTrue(photo.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set as wallpaper", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle());
        assertEquals("Share", ((MenuItem) menu.getListView().getAdapter().getItem(1)).getTitle());

        shadowOf(menu).clickOnItem(0);
        // Both broadcasts are queued before the looper idles, and only one toast may result.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareFromOptionsMenuServesThePhotoThroughFileProvider() throws Exception {
        Gallery217152_Content viewer = open(2).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read-grant flag lets the receiving app open the FileProvider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Here the URI comes from the FileProvider authority, not from FileAssetProvider as in the
        // grid's share.
        assertEquals("com.mivorio.dev623844.app705285.provider", stream.getAuthority());
        assertArrayEquals(asset("blue.jpg"), GalleryTest.read(app.getContentResolver().openInputStream(stream)));

        File files = viewer.getFilesDir();
        // Replacing the files directory with a plain file stops the photo from being copied there,
        // so the second share must start nothing.
        for (File copy : files.listFiles())
            copy.delete();
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
