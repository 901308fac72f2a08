/*
 * Shows a gallery's bundled asset photos one per page in a swipeable pager, with captions that can
 * be toggled, sharing, and setting a photo as wallpaper. Filenames, titles and captions come from
 * parallel string arrays, and PhotoPagerAdapter builds a PhotoViewerFragment for each page while
 * keeping weak references so the activity can update captions on pages that already exist. Sharing
 * copies the asset into private storage and hands it out through a file provider URI. Setting a
 * wallpaper first checks the external storage write permission, then either streams the asset
 * straight to WallpaperManager or exports it to the public Pictures folder, registers it with the
 * media store and offers an attach-data chooser. wallpaperPending links the direct path to
 * WallpaperSetReceiver, which shows a success toast when the wallpaper-changed broadcast arrives.
 */
package com.mivorio.dev825100.app981666;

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
import android.util.DisplayMetrics;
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

/**
 * Full-screen photo viewer that acts as its own page-change listener for the pager.
 */
public class Gallery203873_Content
extends MivorioActivity
implements ViewPager.OnPageChangeListener {
    int lastIndex = -1;
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Created once with the class and used only by isParentReachable to test the current theme.
     */
    private static MivorioActivity.ThemeSupport themeSupport = new MivorioActivity.ThemeSupport();
    /**
     * When true, onCreate reads the starting page index from the launching intent's extras.
     */
    private boolean restoreStartIndex = true;
    /**
     * Gates the wallpaper entries in both menus and both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Caption state used when there is no saved state; when false, the captions toggle is also
     * removed from the options menu.
     */
    private boolean defaultCaptionsOn = true;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy; those two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true only just before a direct WallpaperManager write, and cleared on failure or once
     * the receiver has shown its toast; the chooser path never sets it, so it produces no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state, saved under "CaptionState" and passed to every fragment that getItem
     * creates. It starts at the default until onCreate or a saved state changes it.
     */
    private boolean captionsVisible = defaultCaptionsOn;
    /**
     * ImageCache instance shared by every page fragment, obtained in onCreate.
     */
    private ImageCache imageCache = null;
    /**
     * Always set to 2 before a request, matching the only code that onRequestPermissionsResult
     * handles itself.
     */
    private int permissionRequestCode;

    /**
     * Copies the photo's asset into the "Frases de Despedida" folder under the public Pictures
     * directory and returns its file URI, or null when the index has no asset path or the copy
     * failed. Wallpaper exports are renamed to "wallpaper" and keep the original extension, while
     * other exports keep the asset's own file name. uniqueFileUrl appends a counter so an
     * existing file is never overwritten.
     */
    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper) {
        Uri assetUri;
        String assetPath = this.getPhotoAssetPath(photoIndex);
        if (assetPath != "" && (assetUri = Uri.parse(assetPath)) != null) {
            File destFile = null;
            String filename = assetUri.getLastPathSegment();
            // The extension is everything from the last dot onward, so a last segment of "tom.png"
            // gives ".png".
            String extension = filename.substring(filename.lastIndexOf("."));
            if (isWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                } else {
                    extension = ".jpg";
                    filename = "wallpaper";
                }
            } else if (filename == null || "".equals(filename)) {
                filename = "image";
                extension = ".jpg";
            }
            // FROYO and later use the public Pictures directory API; older builds assemble the
            // same path by hand from the external storage root.
            File photoDirectoryFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases de Despedida") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases de Despedida");
            if (!photoDirectoryFile.exists()) {
                photoDirectoryFile.mkdirs();
            }
            String destUrl = photoDirectoryFile.getAbsolutePath();
            if (destUrl != null) {
                destUrl = uniqueFileUrl(destUrl, filename, extension);
            }
            Uri destUri = destUrl != null ? Uri.parse(destUrl) : null;
            if (destUri != null) {
                destFile = new File(destUri.getPath());
            }
            if (destFile != null) {
                try {
                    copyAssetToFile(this.getResources().getAssets().openFd(assetPath), destFile);
                    // Asks the media scanner to index the new file so gallery apps can see it.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    return destUri;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return destUri;
        }
        return null;
    }

    private static String uniqueFileUrl(String directory, String base, String extension) {
        int i = 0;
        String targetFileName = base + extension;
        File imageFile = new File(directory, targetFileName);
        while (imageFile.exists()) {
            ++i;
            targetFileName = base + i + extension;
            imageFile = new File(directory, targetFileName);
        }
        return "file://" + directory + File.separator + targetFileName;
    }

    /**
     * Restores the caption state, registers the wallpaper receiver, wires the pager to its adapter
     * and to this activity, optionally applies the start index from the intent, and finally loads
     * the content ad.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery203873_activity_title);
        // Saved state wins, with a default of true; a fresh launch uses defaultCaptionsOn.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.defaultCaptionsOn;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoPager = this.findViewById(R.id.pager);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, displayMetrics);
        this.photoPager.setPageMargin(pageMargin);
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);
        if (this.restoreStartIndex) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // A missing "index_position" extra leaves index at -1, in which case nothing is
                // passed to the pager.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                this.photoPager.setCurrentItem(index, false);
            }
        }
        // The same ad call is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // True only when the theme helper reports the "material" theme for this activity.
        return themeSupport.isTheme(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps the caption toggle across recreation; onCreate and onRestoreInstanceState both read
     * this key.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // Assigned before calling super so the state is already in place when restoration
            // continues.
            this.captionsVisible = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Refreshes the caption state of the page at position and of the page after it. On the last
     * page, position + 1 is out of range and refreshPhotoFragment skips it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshPhotoFragment(position, this.captionsVisible, false);
        this.refreshPhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.photoPager.pageState = null;
        this.refreshPhotoFragment(position, this.captionsVisible, false);
    }

    /**
     * Updates one page's caption only when position lies inside the adapter's range.
     * instantiateItem returns the page's fragment and also refreshes that page's entry in
     * fragmentRefs. The immediate flag is passed straight through to setCaptionsVisible.
     */
    private void refreshPhotoFragment(int position, boolean captionsOn, boolean immediate) {
        PhotoViewerFragment photoFragment;
        if (position >= 0 && position < this.pagerAdapter.getCount() && (photoFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.photoPager, position)) != null) {
            photoFragment.setCaptionsVisible(captionsOn, immediate);
        }
    }

    /**
     * Streams the asset to the file in 8 KB chunks until read returns -1. IOExceptions are printed
     * and rethrown so exportPhotoToPictures can catch them. Both streams are closed in finally,
     * and closing the buffered output flushes its last bytes to disk.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File file) throws IOException {
        InputStream bufferedinputstream = null;
        OutputStream bufferedoutputstream = null;
        try {
            byte[] assetBuffer = new byte[8192];
            bufferedinputstream = new BufferedInputStream(fileDescriptor.createInputStream());
            bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file));
            int readLength;
            while ((readLength = bufferedinputstream.read(assetBuffer)) != -1) {
                bufferedoutputstream.write(assetBuffer, 0, readLength);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (bufferedinputstream != null) {
                    bufferedinputstream.close();
                }
                if (bufferedoutputstream != null) {
                    bufferedoutputstream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * When the permission is already granted, the wallpaper is set at once. Otherwise the code
     * either shows a rationale dialog or requests the permission directly, and
     * onRequestPermissionsResult resumes with request code 2. In that case the current pager item
     * is read again when the result arrives, not now.
     */
    private void checkPermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                    // Only the positive button leads to the permission request; any other does
                    // nothing, so the wallpaper is not set.
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery203873_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery203873_Content.this.permissionRequestCode);
                                return;
                            }
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        this.setPhotoAsWallpaper(this.photoPager.getCurrentItem());
    }

    /**
     * Wallpaper goes in group 1 and share in group 3, and both have item id 0, so
     * onContextItemSelected has to dispatch on the group id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Group 2 is consumed without any action, and unknown groups go to super. A current index of
     * -1 also falls through to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int index = this.photoPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (!this.wallpaperEnabled) break;
                    this.checkPermissionAndSetWallpaper();
                    break;
                }
                case 3: {
                    Intent intent;
                    if (!this.shareEnabled || (intent = this.createShareChooser(index)) == null) break;
                    this.startActivity(intent);
                    break;
                }
                case 2: {
                    return true;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the menu, removes the entries for disabled features, then adds the share item in
     * code with the share id that onOptionsItemSelected handles, showing it as an action with the
     * share icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.defaultCaptionsOn) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension, for example 12345.png. It then wraps that
     * file in a file provider URI with the authority packageName + ".provider". The read grant
     * flag gives the receiving app read access to that URI. Any exception during the copy or the
     * URI lookup yields null, and callers treat null as nothing to share.
     */
    private Intent buildShareIntent(int itemIndex) {
        if (this.shareEnabled) {
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("image/*");
            String assetPath = this.getPhotoAssetPath(itemIndex);
            if (assetPath != "") {
                String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExtension;
                File img = new File(this.getFilesDir(), fileName);
                // Both streams are closed by the try, also when the copy fails.
                try (InputStream in = this.getAssets().open(assetPath); FileOutputStream out = new FileOutputStream(img)) {
                    int read;
                    byte[] buf = new byte[1024];
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((read = in.read(buf, 0, 1024)) > 0) {
                        out.write(buf, 0, read);
                    }
                    out.close();
                    in.close();
                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", img);
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShare.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return intentShare;
                }
                catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using, or returns null when sharing is
     * disabled or building the intent failed.
     */
    private Intent createShareChooser(int currentIndex) {
        if (this.shareEnabled) {
            Intent share = this.buildShareIntent(currentIndex);
            if (share != null) {
                return Intent.createChooser(share, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its path inside the assets folder; for example, index 0 holding "a.jpg"
     * gives "Gallery203873/gallery_981666_825100_203873/a.jpg". An out-of-range index yields "",
     * which callers test before use. getItem builds the same prefix itself, so the two must stay
     * in step.
     */
    private String getPhotoAssetPath(int index) {
        String[] photos = this.getResources().getStringArray(R.array.Gallery203873_photo_files);
        if (index >= 0 && index < photos.length && !"".equals(photos[index])) {
            return "Gallery203873/gallery_981666_825100_203873/" + photos[index];
        }
        return "";
    }

    /**
     * Has two routes. The direct route streams the asset to WallpaperManager, and the receiver
     * confirms it with a toast. The chooser route exports the photo, finds or creates a media
     * store entry for it, and offers an attach-data chooser.
     */
    private void setPhotoAsWallpaper(int photoIndex) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // Older devices set the wallpaper directly instead of offering a chooser
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
            String assetPath = this.getPhotoAssetPath(photoIndex);
            if (assetPath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast raised by the
                    // write finds the flag and shows the success toast.
                    this.wallpaperPending = true;
                    InputStream input = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(input);
                    }
                    finally {
                        input.close();
                    }
                    this.getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        if (this.wallpaperEnabled) {
            String assetPath = this.getPhotoAssetPath(photoIndex);
            if (assetPath != "") {
                // wallpaperEnabled is true here, so the export is saved as "wallpaper" plus the
                // asset's extension.
                Uri exportedUri = this.exportPhotoToPictures(photoIndex, this.wallpaperEnabled);
                if (exportedUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File image = new File(exportedUri.getPath());
                String filePath = image.getAbsolutePath();
                ContentResolver mediaContentResolver = this.getContentResolver();
                Uri imageUri = null;
                // Looks up the media store row whose _data column equals the exported path. If one
                // is found, its id becomes the content URI, for example id 42 appended to the
                // external images URI. Otherwise, if the file exists, a new row is inserted.
                Cursor cur = mediaContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                if (cur != null && cur.moveToFirst()) {
                    int id = cur.getInt(cur.getColumnIndex("_id"));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (image.exists()) {
                    ContentValues addedImageValues = new ContentValues();
                    addedImageValues.put("_data", filePath);
                    imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, addedImageValues);
                }
                if (cur != null) {
                    cur.close();
                }
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The chosen app gets read and write grants on the URI, and the chooser
                    // itself gets the new-task flag.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        // When nothing can handle the chooser, the code uses the helper's
                        // alternative if there is one, otherwise it falls back to the direct
                        // stream write with the same pending-flag handling.
                        if (WallpaperHelper.hasChooserFallback()) {
                            WallpaperHelper.showChooserFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream input = this.getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(input);
                                        }
                                        finally {
                                            input.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e1) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                                return;
                            }
                            catch (NullPointerException e2) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share: {
                int currentIndex = this.photoPager.getCurrentItem();
                Intent shareIntent = this.createShareChooser(currentIndex);
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
            }
            case R.id.captions: {
                // The current page is updated immediately. Every other page still referenced in
                // fragmentRefs is updated without the immediate flag. Pages whose weak reference
                // is empty are skipped; they pick up captionsVisible when getItem builds them
                // again.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.photoPager.getCurrentItem();
                this.refreshPhotoFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = this.pagerAdapter.fragmentRefs.get(i) != null ? this.pagerAdapter.fragmentRefs.get(i).get() : null;
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if (i == currentItem || photoFragment == null) continue;
                    photoFragment.setCaptionsVisible(this.captionsVisible, false);
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.checkPermissionAndSetWallpaper();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only for request code 2 when the first result is PERMISSION_GRANTED, and then sets
     * the current page as wallpaper. A denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setPhotoAsWallpaper(this.photoPager.getCurrentItem());
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery203873_activity_title);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }

    protected int getDetailOverridesResId() {
        // Swaps either unpinned detail style for its pinned counterpart and returns any other
        // style unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds each page's fragment from the parallel photo arrays and records weak references to
     * the fragments it returns, so the activity can reach live pages.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference, so the map never keeps a fragment alive after
         * the state adapter drops it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads all three arrays on every call, so titles and captions must have at least as many
         * entries as filenames, or indexing past their end throws. The current caption state and
         * the shared ImageCache are baked into each new fragment.
         */
        public final Fragment getItem(int i) {
            Resources resources = Gallery203873_Content.this.getResources();
            if (resources != null) {
                String[] filenames = resources.getStringArray(R.array.Gallery203873_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery203873_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery203873_photo_captions);
                return filenames == null || titles == null || captions == null ? null : PhotoViewerFragment.newInstance("Gallery203873/gallery_981666_825100_203873/" + filenames[i], titles[i], captions[i], Gallery203873_Content.this.captionsVisible, Gallery203873_Content.this.imageCache);
            }
            return null;
        }

        public final int getCount() {
            // The page count is the length of the filenames array, which is also the bound that
            // refreshPhotoFragment checks.
            return Gallery203873_Content.this.getResources().getStringArray(R.array.Gallery203873_photo_files).length;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // Clears any earlier reference for this position before storing the fragment just
            // returned, so the map always points at the latest instance.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)object;
                WeakReference<Fragment> fref = this.fragmentRefs.get(position);
                if (fref != null) {
                    fref.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return object;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry, so later lookups return null and the
            // captions loop skips that page.
            WeakReference<Fragment> fref = this.fragmentRefs.get(position);
            if (fref != null) {
                fref.clear();
            }
        }
    }

    /**
     * Shows the success toast only while wallpaperPending is set, so wallpaper changes from the
     * chooser route or from other apps pass silently.
     */
    private final class WallpaperSetReceiver
    extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (Gallery203873_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery203873_Content.this.wallpaperPending = false;
            }
        }
    }

}
