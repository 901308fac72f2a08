/*
 * Drives the gallery index screens under Robolectric, starting from the start screen: the
 * thumbnail grid, tapping into the pager, and the wallpaper and share items of a cell's context
 * menu. Each test opens a gallery by its position in the start list, so those positions must keep
 * leading to the screens named here. The wallpaper tests cover the runtime storage permission
 * flow, including its rationale dialog, the copy written under the public Pictures folder, the
 * copy's media-store row, and the chooser intent. They also cover the direct path taken when no
 * activity takes the chooser. The share tests read the asset stream back through the content
 * provider.
 */
package com.mivorio.dev825100.app981666;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev825100.app981666.stubs.MediaStoreProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
    /**
     * Storage write permission; the wallpaper tests either grant it on the application shadow up
     * front or answer the screen's request themselves.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered again before each test, because Robolectric gives each test a fresh
        // application.
        MediaStoreProvider.register();
    }

    /**
     * Where the wallpaper copies land; the tests expect wallpaper.jpg first, then wallpaper1.jpg
     * once that file exists.
     */
    private static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Frases de Despedida/" + name);
    }

    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /**
     * position is an index among the grid's attached children, and index picks a menu item: 0 is
     * Set as wallpaper and 1 is Share, as the title checks below confirm.
     */
    private static MenuItem contextItem(RecyclerView grid, int position, int index) {
        ContextMenuBuilder menu = Screens.contextMenu(grid.getChildAt(position));
        return menu.getItem(index);
    }

    @Test
    public void gridShowsEachThumbnailUnderTheGalleryTitle() throws Exception {
        Gallery203872 activity = Screens.openFromStart(0, Gallery203872.class);
        assertEquals("Goodbye Cards", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final RecyclerView grid = Screens.grid(activity);
        assertTrue(grid instanceof DetachingRecyclerView);
        // The spacing decoration must be the first one added to the grid, at decoration index 0.
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        assertEquals(3, grid.getChildCount());
        // Thumbnails may arrive after setup, so the test polls until the ImageView of every
        // attached cell has a drawable instead of checking once.
        Screens.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        Gallery203875 activity = Screens.openFromStart(3, Gallery203875.class);
        // The pager must open on the tapped cell's position, 2 here, not on the first photo.
        Screens.grid(activity).getChildAt(2).performClick();
        Gallery203875_Content pager = Screens.follow(activity, Gallery203875_Content.class);
        assertEquals(2, ((PhotoViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheCopy() throws Exception {
        Gallery203873 activity = Screens.openFromStart(1, Gallery203873.class);
        RecyclerView grid = Screens.grid(activity);
        MenuItem wallpaper = contextItem(grid, 1, 0);
        assertEquals("Set as wallpaper", wallpaper.getTitle());
        // Without the permission, this first selection only requests it; the copy is made once the
        // grant is reported back.
        activity.onContextItemSelected(wallpaper);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // The grant is recorded on the shadow before the result is delivered, so a permission
        // check inside the callback already sees it as granted.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        File copy = picture("wallpaper.jpg");
        // The copy must be byte-identical to photo_2.jpg, the photo of the cell at index 1 whose
        // menu was used.
        assertArrayEquals(asset("Gallery203873/gallery_981666_825100_203873/photo_2.jpg"), Files.readAllBytes(copy.toPath()));
        // A media-scanner broadcast must go out for the copy. The chooser then wraps an
        // ACTION_ATTACH_DATA intent whose data URI is a media-store row with the copy's path in
        // _data.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        try (Cursor row = app.getContentResolver().query(attach.getData(), null, "_data=?",
                new String[] {copy.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
        }

        // With the permission held, the next copy takes the next free name.
        activity.onContextItemSelected(wallpaper);
        assertTrue(picture("wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperReusesAMediaStoreRowFoundByPath() {
        // A media-store row for wallpaper.jpg already exists before the screen opens; the attach
        // intent must reuse that row's URI instead of a new one.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture("wallpaper.jpg").getAbsolutePath());
        Uri existing = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(app).grantPermissions(WRITE);
        Gallery203872 activity = Screens.openFromStart(0, Gallery203872.class);
        activity.onContextItemSelected(contextItem(Screens.grid(activity), 0, 0));
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(existing, attach.getData());
    }

    @Test
    public void rationaleDialogAsksAgainOnOkOnly() {
        Gallery203875 activity = Screens.openFromStart(3, Gallery203875.class);
        // Forces the rationale path, so selecting the wallpaper item first shows a dialog instead
        // of requesting the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        MenuItem wallpaper = contextItem(Screens.grid(activity), 0, 0);

        activity.onContextItemSelected(wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drained so any work the click posted has run before checking whether a request was made.
        ShadowLooper.idleMainLooper();
        // Cancel must leave no permission request behind; on the second try only OK requests it.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onContextItemSelected(wallpaper);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyAndConfirmed() {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an intent that no activity resolves throws. The
        // chooser start then fails, and the screen must set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery203872 activity = Screens.openFromStart(0, Gallery203872.class);
        activity.onContextItemSelected(contextItem(Screens.grid(activity), 2, 0));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast appears right after setting; the success toast must come only when the
        // ACTION_WALLPAPER_CHANGED broadcast arrives, which the test sends by hand.
        assertNull(ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheAssetProviderStream() throws Exception {
        Gallery203873 activity = Screens.openFromStart(1, Gallery203873.class);
        MenuItem share = contextItem(Screens.grid(activity), 0, 1);
        assertEquals("Share", share.getTitle());
        activity.onContextItemSelected(share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String path = "Gallery203873/gallery_981666_825100_203873/photo_1.jpg";
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider authority followed by the asset path of the first photo.
        assertEquals("content://com.mivorio.dev825100.app981666.provider.FileAssetProvider/" + path, stream.toString());

        // For the same URI, the provider must report image/jpeg, return a one-row cursor with the
        // file name and the asset's byte size, and stream the raw asset bytes.
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("photo_1.jpg", c.getString(c.getColumnIndex("_display_name")));
            assertEquals(asset(path).length, c.getLong(c.getColumnIndex("_size")));
        }
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(path), in.readAllBytes());
        }
    }

    @Test
    public void assetProviderReportsAMissingAsset() {
        Uri missing = Uri.parse("content://com.mivorio.dev825100.app981666.provider.FileAssetProvider/none.jpg");
        try {
            // A missing asset must fail with FileNotFoundException and this exact message. A query
            // must still return a cursor, just without a _size column.
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        try (Cursor c = app.getContentResolver().query(missing, null, null, null, null)) {
            assertEquals(-1, c.getColumnIndex("_size"));
        }
    }
}
