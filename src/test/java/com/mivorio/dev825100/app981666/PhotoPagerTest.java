/*
 * Tests the photo pager screens under Robolectric: pages with title and caption, swiping, the
 * captions toggle across live pages and across recreation, set as wallpaper and share from both
 * the options menu and a page's context menu, and Up. Pages are found by their title text rather
 * than by child index, because a child's index need not match its position. Share is expected to
 * write a copy under the app's files folder and hand it out through FileProvider. For that reason
 * setUp clears FileProvider's static root cache, which would otherwise keep the files path from an
 * earlier test.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev825100.app981666.stubs.MediaStoreProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.register();
        // FileProvider keeps its roots per authority in a static map, while each test gets a new files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible; once cleared, the roots are read
        // again from the manifest on the next use.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** The live page showing the photo at position (titles are "Photo 1", "Photo 2", ...). */
    private static View page(MivorioActivity activity, int position) {
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Returns null while that position has no attached page, which lets waitFor tell when
            // a neighbour page has been built.
            if (("Photo " + (position + 1)).equals(((TextView) child.findViewById(R.id.photo_title)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Opens a gallery's index from the start screen and taps the photo at position. */
    private static <T extends MivorioActivity> T openPhoto(int gallery, Class<? extends MivorioActivity> index,
            int position, Class<T> screen) {
        // Returns the screen started from the tap, typed as T, so the caller gets the pager
        // activity rather than the index.
        MivorioActivity grid = Screens.openFromStart(gallery, index);
        Screens.grid(grid).getChildAt(position).performClick();
        return Screens.follow(grid, screen);
    }

    @Test
    public void pagesShowPhotoTitleAndCaptionAndSwipe() throws Exception {
        Gallery203874_Content activity = Screens.openFromStart(2, Gallery203874_Content.class);
        // Gallery 2 opens straight into a pager at item 0, with no index screen in between.
        assertEquals(0, activity.pager.getCurrentItem());
        final View first = page(activity, 0);
        assertEquals("Goodbye is not forever.", ((TextView) first.findViewById(R.id.photo_caption)).getText().toString());
        assertTrue(first.findViewById(R.id.photo) instanceof AspectRatioImageView);
        // The photo is set after the page is built, so the test waits for the drawable.
        Screens.waitFor(() -> ((ImageView) first.findViewById(R.id.photo)).getDrawable() != null);

        activity.pager.setCurrentItem(1);
        // Moving to item 1 must also build page 2, since ViewPager keeps one neighbour on each
        // side alive by default.
        Screens.waitFor(() -> page(activity, 2) != null);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("Until we meet again.", ((TextView) page(activity, 1).findViewById(R.id.photo_caption)).getText().toString());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        Gallery203872 grid = Screens.openFromStart(0, Gallery203872.class);
        Screens.grid(grid).getChildAt(1).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // Built through its own ActivityController, so the same activity can be recreated further
        // down.
        ActivityController<Gallery203872_Content> controller = Robolectric.buildActivity(Gallery203872_Content.class, intent).setup();
        Gallery203872_Content activity = controller.get();
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());

        // One tap on the captions item must hide the panel on all three live pages: position 1 and
        // both of its neighbours.
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, page(activity, position).findViewById(R.id.caption_panel).getVisibility());
        }

        // After recreation, the restored pages must still have captions hidden, and the toggle
        // must start from that state, so one tap shows them again.
        activity = controller.recreate().get();
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void setAsWallpaperFromOptionsAndContextMenuUsesTheCurrentPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery203873_Content activity = openPhoto(1, Gallery203873.class, 2, Gallery203873_Content.class);

        // The options item acts on the current page, item 2, so the copy must equal photo_3.jpg.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Frases de Despedida");
        byte[] photo = asset("Gallery203873/gallery_981666_825100_203873/photo_3.jpg");
        assertArrayEquals(photo, Files.readAllBytes(new File(pictures, "wallpaper.jpg").toPath()));
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

        // The context menu of the same page's photo must then write a second copy under the next
        // free name and start another activity.
        ContextMenuBuilder menu = Screens.contextMenu(page(activity, 2).findViewById(R.id.photo));
        MenuItem wallpaper = menu.getItem(0);
        assertEquals("Set as wallpaper", wallpaper.getTitle());
        activity.onContextItemSelected(wallpaper);
        assertArrayEquals(photo, Files.readAllBytes(new File(pictures, "wallpaper1.jpg").toPath()));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsAReadableFileProviderCopy() throws Exception {
        Gallery203875_Content activity = openPhoto(3, Gallery203875.class, 1, Gallery203875_Content.class);
        byte[] photo = asset("Gallery203875/gallery_981666_825100_203875/photo_2.jpg");

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the FileProvider URI; the test then reads the
        // URI back through the resolver and compares the bytes.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev825100.app981666.provider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        // Index 1 of the photo's context menu is Share, and it must start a send as well.
        MenuItem share = Screens.contextMenu(page(activity, 1).findViewById(R.id.photo)).getItem(1);
        assertEquals("Share", share.getTitle());
        activity.onContextItemSelected(share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void shareStartsNothingWhenTheCopyCannotBeWritten() throws Exception {
        // files/ is a plain file here, so no copy can be written into it.
        File files = app.getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        MivorioActivity[] screens = {
                openPhoto(0, Gallery203872.class, 0, Gallery203872_Content.class),
                openPhoto(1, Gallery203873.class, 0, Gallery203873_Content.class),
                Screens.openFromStart(2, Gallery203874_Content.class),
                openPhoto(3, Gallery203875.class, 0, Gallery203875_Content.class)};
        // Each gallery's pager, including the one opened straight from the start list, must start
        // no activity when the copy cannot be written.
        for (MivorioActivity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.share);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void upReturnsToTheStartScreen() {
        Gallery203874_Content activity = Screens.openFromStart(2, Gallery203874_Content.class);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("See You Soon", bar.getTitle());
        // Pressing Up goes through MivorioActivity.onOptionsItemSelected, which starts the first
        // parent class that loads, with FLAG_ACTIVITY_CLEAR_TOP. Here that parent must be
        // MainActivity.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
