/*
 * Robolectric tests for the app's own views and helpers. They cover how the aspect-ratio image
 * view fits a drawable into the room it is given, and how the column grid manager chooses its span
 * count in landscape, in portrait and before the first layout. They also check that the index
 * screen drops its grid adapter on destroy, that the image cache decodes to ARGB_8888, and that an
 * AudioItem survives a parcel. Small private helpers build drawables of a chosen intrinsic size
 * and measure or lay out views with AT_MOST or EXACTLY specs.
 */
package com.mivorio.dev825100.app981666;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * A drawable with no shape, used only for its intrinsic size, so each test can fix the
     * picture's ratio, for example 100x50 for 2:1.
     */
    private static ShapeDrawable drawable(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    /**
     * AT_MOST specs allow up to width by height but leave the view free to take less, which is how
     * the fitted sizes show up in the assertions.
     */
    private static void measure(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Test
    public void aspectRatioImageViewFitsTheDrawableAsTheLayoutSays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The photo page matches both sides.
        View page = LayoutInflater.from(activity).inflate(R.layout.photo_viewer_page, null);
        AspectRatioImageView photo = page.findViewById(R.id.photo);
        photo.setImageDrawable(drawable(200, 200));
        // A square drawable in a 400x300 room is limited by the shorter side, so it comes out 300
        // by 300.
        measure(photo, 400, 300);
        assertEquals(300, photo.getMeasuredWidth());
        assertEquals(300, photo.getMeasuredHeight());

        AttributeSet widthOnly = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatioMatch, "width").build();
        AspectRatioImageView banner = new AspectRatioImageView(activity, widthOnly);
        banner.setImageDrawable(drawable(100, 50));
        // The width is fixed at exactly 300 and the drawable is 2:1, so the height follows as 300
        // * 50 / 100 = 150.
        banner.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(150, banner.getMeasuredHeight());

        // An ancestor of 200x100 at half its size caps the room at 100x50.
        AttributeSet capped = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioMatch, "width|height")
                .addAttribute(R.attr.parentId, "@id/photo_frame")
                .addAttribute(R.attr.widthRatio, "0.5")
                .addAttribute(R.attr.heightRatio, "0.5")
                .build();
        // The frame's layout params give the 200x100 size that the 0.5 ratios halve to 100x50. A
        // square drawable then fits as 50 by 50.
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.photo_frame);
        frame.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        AspectRatioImageView inFrame = new AspectRatioImageView(activity, capped);
        frame.addView(inFrame);
        inFrame.setImageDrawable(drawable(200, 200));
        measure(inFrame, 400, 300);
        assertEquals(50, inFrame.getMeasuredWidth());
        assertEquals(50, inFrame.getMeasuredHeight());

        // No ancestor has that id: the walk ends at the window, and the room is not capped.
        AspectRatioImageView unframed = new AspectRatioImageView(activity, capped);
        // With nothing capping the room, only the 400x300 spec limits the square drawable, so it
        // again comes out 300 wide.
        activity.setContentView(unframed);
        unframed.setImageDrawable(drawable(200, 200));
        measure(unframed, 400, 300);
        assertEquals(300, unframed.getMeasuredWidth());
    }

    /** A grid manager of 3 attached to a recycler in a screen, laid out at width (0: not yet). */
    private static ColumnGridLayoutManager attachedGrid(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler);
        layOut(recycler, width);
        // The manager is attached after the recycler already has its size. At width 470 the tests
        // expect the count to change from the requested 3, and at width 0 they expect it to stay
        // at 3.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(manager);
        return manager;
    }

    private static void layOut(View view, int width) {
        // The height is fixed at 400; the tests vary only the width, which is what the column
        // count is checked against.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 400);
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void columnGridFollowsTheWidthInLandscape() {
        ColumnGridLayoutManager manager = attachedGrid(470);
        // Base column: 320 / 3 = 106 px; 470 / 4 = 117 is the nearest.
        assertEquals(4, manager.getSpanCount());
        // Attached again, it starts once more from the requested 3.
        RecyclerView recycler = manager.recyclerViewRef.get();
        // Removing the recycler and adding it back detaches and reattaches the manager, and the
        // same 470 px width must bring the count back to 4.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        parent.removeView(recycler);
        parent.addView(recycler);
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void columnGridWaitsForTheFirstLayout() {
        ColumnGridLayoutManager manager = attachedGrid(0);
        assertEquals(3, manager.getSpanCount());
        RecyclerView recycler = manager.recyclerViewRef.get();
        // The new width alone is not expected to change anything; the count moves from 3 to 4 only
        // after the global layout event is fired by hand on the next line.
        layOut(recycler, 470);
        recycler.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void columnGridKeepsTheCountInPortrait() {
        // Without the landscape qualifier, the requested 3 columns are kept even at 470 px.
        assertEquals(3, attachedGrid(470).getSpanCount());
    }

    @Test
    public void indexGridDropsItsAdapterWhenTheScreenCloses() {
        ActivityController<Gallery203873> controller = Robolectric.buildActivity(Gallery203873.class).setup();
        RecyclerView recycler = controller.get().findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        // The test keeps its own reference to the recycler, so it can see that the adapter was
        // cleared after destroy.
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }

    @Test
    public void glideDecodesThroughGlideConfiguration() throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final String path = "Gallery203872/gallery_981666_825100_203872/photo_1.jpg";
        view.setTag(path);
        // getDrawable may return the bitmap at once, or return null and let the callback put it on
        // the view later. The test accepts either result.
        final AtomicReference<BitmapDrawable> loaded = new AtomicReference<>(
                ImageCache.getInstance(view.getContext()).getDrawable(path, new ImageLoadCallback(view, path)));
        // The load can finish off the main thread, so the main looper is run until one of the two
        // results appears, for at most 10 s.
        Screens.waitFor(() -> loaded.get() != null || view.getDrawable() != null);
        BitmapDrawable drawable = loaded.get() != null ? loaded.get() : (BitmapDrawable) view.getDrawable();
        assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
    }

    @Test
    public void audioItemSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        // The item is built from the still-empty parcel, written into it, and then read back from
        // position 0. Only the type of the object read back is checked, not its fields.
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        parcel.setDataPosition(0);
        assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
        parcel.recycle();
    }
}
