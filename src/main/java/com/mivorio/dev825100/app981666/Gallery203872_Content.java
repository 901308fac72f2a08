/*
 * Shows a swipeable viewer over a fixed set of bundled asset photos, whose file names, titles and
 * captions come from three parallel string-array resources, with actions to toggle captions, set
 * the current photo as wallpaper and share it. onCreate connects the pager to an adapter that
 * builds one fragment per index and keeps weak references to the fragments it has created, so a
 * caption toggle can reach those still alive. Setting a wallpaper checks the write-storage
 * permission, copies the asset into a public Pictures subfolder, finds or inserts a MediaStore row
 * for the copy and offers an attach-data chooser; if no app handles it and no helper fallback
 * exists, it writes the asset to the wallpaper directly. Sharing copies the asset into private
 * files storage and sends it as a content Uri. A wallpaper-change receiver lives from onCreate to
 * onDestroy and toasts only while a direct wallpaper set is pending.
 */
package com.mivorio.dev825100.app981666;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev825100.app981666.ads.AdPosition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery203872_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Set in onCreate; every page, menu and permission handler reads its current item.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * When true, onCreate opens the page whose index the launching intent passes under
     * "index_position".
     */
    private boolean useIntentIndex = true;
    /**
     * Read once from the build flags. When false, the wallpaper menu items are removed and
     * setWallpaperFromPhoto does nothing.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Starting caption state. When false, onCreateOptionsMenu also removes the captions toggle.
     */
    private boolean defaultCaptionsVisible = true;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * True only between the start of a direct WallpaperManager write and either the change
     * broadcast or an IOException. The chooser path never sets it, so a wallpaper set through
     * another app shows no toast from here.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state for all pages. It is saved under "CaptionState" and read back in
     * onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = defaultCaptionsVisible;
    private ImageCache imageCache = null;
    /**
     * Set to 2 before a permission request; the rationale dialog's listener passes it on, and
     * onRequestPermissionsResult matches the same 2.
     */
    private int permissionRequestCode;
    private static MivorioActivity.ThemeSupport themeSupport = new MivorioActivity.ThemeSupport();

    /**
     * Builds one PhotoViewerFragment per entry of the photo-files array. FragmentStatePagerAdapter
     * creates and destroys fragments as pages move in and out of range, so fragmentRefs holds them
     * only weakly.
     */
    public final class PhotoPagerAdapter
        extends FragmentStatePagerAdapter
    {
        // Weak references to the fragments currently created by the pager, keyed by position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {

            // The array is re-read on every call. The files array alone sets the page count, so
            // the titles and captions arrays must be at least as long, or getItem indexes past
            // their end.
            final Resources resources = Gallery203872_Content.this.getResources();
            return resources.getStringArray(R.array.Gallery203872_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery203872_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery203872_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery203872_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery203872_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // New fragments take the current captionsVisible, so pages created after a
                    // toggle already match it.
                    return PhotoViewerFragment.newInstance("Gallery203872/gallery_981666_825100_203872/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery203872_Content.this.captionsVisible, Gallery203872_Content.this.imageCache);
                }
            }
            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so the caption loop in
            // onOptionsItemSelected reads null from it and skips that position.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position, or creates
            // one through getItem. updateFragmentCaptions relies on this to fetch a live page.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                // The cast assumes getItem produced this fragment type, which is the only type it
                // builds.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                // Replaces any earlier reference for this position, so each position maps to its
                // newest fragment.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper) {
        String localSourceFilename = getPhotoAssetPath(photoIndex);
        Uri newFileURI = null;
        if (localSourceFilename !="") {
            Uri internalURI = Uri.parse(localSourceFilename);
            if (internalURI != null) {
                String fileName = internalURI.getLastPathSegment();
                // The extension keeps its leading dot, taken from the last dot, so "a.b.png" gives
                // ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports keep the source extension but always use the base name
                // "wallpaper", so repeated sets produce numbered copies rather than overwriting.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File outDir;
                // From Froyo on, the platform supplies the public Pictures directory. Older builds
                // assemble the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Frases de Despedida");
                } else {
                    outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases de Despedida");
                }
                // Creates the subfolder and any missing parents on first use.
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                String outDirName = outDir.getAbsolutePath();
                if (outDirName != null) {
                    outDirName = buildUniqueFileUrl(outDirName, fileName, extension);
                }
                File outDestinationFile = null;
                if (outDirName !=null) {
                    newFileURI = Uri.parse(outDirName);
                    if (newFileURI !=null) {
                        // getPath drops the scheme and leaves the absolute file path to write to.
                        outDestinationFile = new File(newFileURI.getPath());
                    }
                }
                if (outDestinationFile != null) {
                    try {
                        // An IOException from opening or copying returns null, and the caller then
                        // shows the failure toast.
                        copyAssetToFile(getResources().getAssets().openFd(localSourceFilename), outDestinationFile);
                        // Scanning runs asynchronously, so the MediaStore lookup in
                        // setWallpaperFromPhoto may not find the file yet; in that case that
                        // method inserts the row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileURI ));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return newFileURI;
    }

    private static String buildUniqueFileUrl(String sourceFolder, String fileName, String extension) {
        String fileUrl = fileName+extension;
        File f = new File(sourceFolder, fileUrl);
        int fileCount = 0;
        while (f.exists()) {
            ++fileCount;
            fileUrl = fileName+fileCount+extension;
            f = new File(sourceFolder, fileUrl);
        }
        return "file://"+sourceFolder+File.separator+fileUrl;
    }

    private final class WallpaperChangedReceiver
        extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change arriving while a direct set is pending counts as success; the
            // flag is then cleared so later changes stay silent.
            if (Gallery203872_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery203872_Content.this.wallpaperPending = false;
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(final int state) {
    }
    
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While dragging, the page at position and the one to its right are both visible, so both
        // get the current caption state without animation. position + 1 past the last page is
        // dropped by the bounds check.
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }
    
    @Override
    public final void onPageSelected(final int position) {
        // The pager's stored pageState is dropped whenever a new page becomes current.
        this.pager.pageState = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }
    
    /**
     * Positions outside 0..count-1 are ignored. instantiateItem returns the live fragment or
     * creates one, so this can build a page that was not yet created.
     */
    private void updateFragmentCaptions(final int position, final boolean captionsVisible, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }
    
    /**
     * Three outcomes: permission already granted sets the wallpaper at once; a previous denial
     * shows a rationale dialog first; otherwise the system request runs directly. The last two
     * continue in onRequestPermissionsResult with code 2.
     */
    private void requestAndSetWallpaper() {
        this.permissionRequestCode = 2;
        // The export writes to shared Pictures storage, hence this permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial, when the app should explain before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Any button but the positive one closes the dialog without requesting.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery203872_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery203872_Content.this.permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Uses the literal 2, the same value stored in permissionRequestCode above.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            // The current page is read when this runs, not when the menu opened.
            this.setWallpaperFromPhoto(this.pager.getCurrentItem());
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, then closes the input and then the
     * output. IOExceptions are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(final AssetFileDescriptor src, final File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try  {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while (true) {
                final int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Each unpinned detail style maps to its pinned counterpart; any other style id passes
        // through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery203872_activity_title);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // Resolved from a string-array resource on every call.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only under the "material" theme.
        return themeSupport.isTheme(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery203872_activity_title);
        // A saved state without the key falls back to true, not to defaultCaptionsVisible.
        this.captionsVisible = ((savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : this.defaultCaptionsVisible);
        this.imageCache = ImageCache.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        this.registerReceiver(this.wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // A 16dp gap, 32px on a display with density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // -1 marks a missing extra, so the pager stays on page 0. The jump is not animated.
        if (this.useIntentIndex) {
            final Bundle bundle = this.getIntent().getExtras();
            final int index = (bundle != null) ? bundle.getInt("index_position", -1) : -1;
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        // The same ad container is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are told apart only by group id (1 wallpaper, 3 share); every item id is 0, and
        // onContextItemSelected switches on the group.
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                // The assignment inside the argument flips captionsVisible first, so the current
                // page animates to the new state.
                this.updateFragmentCaptions(this.pager.getCurrentItem(), this.captionsVisible = !this.captionsVisible, true);
                // Other pages switch without animation. Only fragments whose weak reference still
                // resolves are reached; pages created later read captionsVisible in getItem.
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment created = null;
                    final WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        created = ref.get();
                    }
                    // A cleared or missing reference yields null, and the check below skips it.
                    final PhotoViewerFragment fragment = (PhotoViewerFragment)created;
                    if (i != this.pager.getCurrentItem() && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.requestAndSetWallpaper();
                return true;
            }
            case R.id.share: {
                final Intent shareChooser = this.buildShareChooser(this.pager.getCurrentItem());
                // A null chooser, from a failed copy or disabled sharing, is ignored without
                // feedback.
                if (shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int currentItem = this.pager.getCurrentItem();
        // With no current page the menu event goes to the base class.
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                if (this.wallpaperEnabled) {
                    this.requestAndSetWallpaper();
                }
                return true;
            }
            // Group 2 gets no item in onCreateContextMenu, but its selection is still consumed
            // here.
            case 2: {
                return true;
            }
            case 3: {
                if (this.shareEnabled) {
                    final Intent shareChooser = this.buildShareChooser(currentItem);
                    if (shareChooser != null) {
                        this.startActivity(shareChooser);
                    }
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaperFromPhoto(this.pager.getCurrentItem());
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Both removals happen after inflation, so the menu resource must define these ids.
            if (!this.defaultCaptionsVisible) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Always shown as an action, keeping share on the toolbar.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads into the same container and position as onCreate does.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same default of true as onCreate when the key is missing.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Returns "" for an out-of-range index or a blank entry, so with three files index 3 gives "".
     * Callers compare against "" before using the path. The prefix matches the one in getItem.
     */
    private String getPhotoAssetPath(final int photoIndex) {
        final Resources resources = this.getResources();
        final String[] photoFiles = resources.getStringArray(R.array.Gallery203872_photo_files);
        String filepath = "";
        if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
            filepath = "Gallery203872/gallery_981666_825100_203872/" + photoFiles[photoIndex];
        }
        return filepath;
    }

    private void setWallpaperFromPhoto(int photoIndex) {
        if (wallpaperEnabled) {
            // Later builds, or any build where the helper supports a chooser, take the export and
            // chooser path. Otherwise the else branch writes the asset to the wallpaper directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(photoIndex);
                    if (assetPath != "") {
                        // wallpaperEnabled is true here, so the copy is named "wallpaper" plus the
                        // source extension.
                        Uri imageUri = exportPhotoToPictures(photoIndex, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File f = new File(imageUri.getPath());
                        String imagePath = f.getAbsolutePath();

                        String[] columns = new String[]{MediaStore.Images.Media._ID};
                        // Matches rows whose stored file path equals the copy's absolute path
                        // exactly.
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] whereArgs = new String[]{imagePath};
                        Cursor imgCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                columns, where, whereArgs, null);

                        // An empty cursor is closed and then treated the same as no cursor.
                        if (imgCursor == null || !imgCursor.moveToFirst()) {
                            if (imgCursor != null) {
                                imgCursor.close();
                            }
                            imgCursor = null;
                        }

                        Uri sharedImageUri = null;
                        if (imgCursor != null) {
                            int id = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media._ID));
                            imgCursor.close();
                            // A row found by the scanner becomes a content Uri by appending its id
                            // to the images collection Uri.
                            sharedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (f.exists()) {
                            // Only the file path is stored in the new row. The file check guards
                            // against the copy having gone missing since export.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            sharedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }

                        if (sharedImageUri != null) {
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // The "mimeType" extra repeats the type for receivers that read it
                            // from extras rather than from the intent.
                            setAsIntent.setDataAndType(sharedImageUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK runs the chooser in its own task; the read and write grants
                            // let the chosen app open the MediaStore Uri.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no installed app handles ACTION_ATTACH_DATA.
                                if (WallpaperHelper.hasChooserFallback()) {
                                    WallpaperHelper.showChooserFallback(this);
                                } else {
                                    // No app handles "set as": set the wallpaper directly from the asset
                                    try {
                                        if (assetPath != "")
                                        {
                                            try {
                                                // Set before setStream so the change broadcast that
                                                // follows finds it true and shows the success toast.
                                                this.wallpaperPending = true;
                                                InputStream ims = this.getResources().getAssets().open(assetPath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    manager.setStream(ims);
                                                } finally {
                                                    // The asset stream is closed whether setStream
                                                    // succeeds or throws.
                                                    ims.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex1) {
                                                // Cleared on failure so a later unrelated wallpaper
                                                // change does not show the success toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Older path: no export and no MediaStore row; the asset stream goes straight to
                // WallpaperManager.
                String assetPath = getPhotoAssetPath(photoIndex);
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream ims = this.getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(ims);
                        } finally {
                            ims.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex2) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into private files storage and wraps it in an ACTION_SEND intent carrying a
     * content Uri. The copy is named after the current clock in milliseconds plus the asset
     * extension, so a reading of 123456 with ".jpg" gives "123456.jpg", and each share writes a
     * new file. It returns null when sharing is off, the index has no asset, or any step throws.
     */
    private Intent buildShareIntent(int photoIndex) {
        if (this.shareEnabled) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(photoIndex);
            if (assetPath != "") {
                String ext=assetPath.substring(assetPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + ext;
                File imageshare = new File(getFilesDir(), filename);
                // Both streams are closed by the try, also when the copy fails.
                try (InputStream ims = this.getAssets().open(assetPath); FileOutputStream out = new FileOutputStream(imageshare)) {
                    byte[] buffer = new byte[1024];
                    int count;
                    // Copies 1 KB at a time and stops once read returns 0 or -1.
                    while((count = ims.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    ims.close();
                    // The authority is the package name followed by ".provider", which must match
                    // the provider declared for the app.
                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", imageshare);
                    // Lets the receiving app open the content Uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (Exception ex) {
                    // Any failure, copy or Uri lookup, yields null, and the callers then skip
                    // starting the share.
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Wraps the share intent in a chooser titled with the share_using string, or returns null when
     * there is nothing to share.
     */
    private Intent buildShareChooser(final int photoIndex) {
        if (this.shareEnabled) {
            final Intent shareIntent = this.buildShareIntent(photoIndex);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }
}
