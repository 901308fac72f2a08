/*
 * Shows the app's bundled asset photos as a grid or list of square thumbnails, opens a detail
 * screen on tap, and offers a long-press menu to set a photo as wallpaper or share it.
 * PhotoAdapter reads one string array of file names and asks an image cache for each thumbnail;
 * its view holder sends taps back through onPhotoSelected and builds the context menu. In that
 * menu the group id picks the action and the item id carries the row position. Setting a wallpaper
 * needs write-storage permission, so the position is parked in selectedItemId until
 * onRequestPermissionsResult can resume. wallpaperPending is shared with a broadcast receiver that
 * confirms a direct wallpaper write.
 */
package com.mivorio.dev825100.app981666;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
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

public class Gallery203873 extends MivorioActivity
    implements OnItemClickListener
{
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the wallpaper action.
     */
    private static final int PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE = 2;

    /**
     * Static so the static nested ThumbnailViewHolder can read it when deciding whether to attach
     * a context menu and which entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, from the build flag; every wallpaper entry point checks
     * it before doing any work.
     */
    private static boolean wallpaperEnabled = ! BuildFlags.isWallpaperDisabled();

    /**
     * Consulted only by isParentReachable to test for the material theme.
     */
    private static ThemeSupport themeSupport = new MivorioActivity.ThemeSupport();

    PhotoAdapter adapter;
    protected LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Set just before a permission request so the rationale dialog's OK handler, which runs later,
     * can pass the same code to requestPermissions.
     */
    int permissionRequestCode;
    /**
     * Row position of the long-pressed photo, kept across the asynchronous permission flow so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int selectedItemId;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from LayoutResolver only in
     * that case.
     */
    int appTheme = -1;

    private int selectedIndex = -1;

    /**
     * True while a direct WallpaperManager write is outstanding, so the receiver shows the success
     * toast only for changes this screen started.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Both are computed from the display size in onCreate; thumbnailSize ends up as the exact
     * width of one grid column.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutStyle = 1;

    private Uri copyImageToPictures(int index, boolean isWallpaper)
    {
        String photoPath = getPhotoPath(index);
        if (photoPath != "")
        {
            Uri sourceUri = Uri.parse(photoPath);
            if (sourceUri != null)
            {
                String fileName = sourceUri.getLastPathSegment();
                String baseFileName = fileName;
                // The suffix keeps the dot: for "photo.jpg" it is ".jpg".
                String suffix = baseFileName.substring(baseFileName.lastIndexOf("."));

                if (isWallpaper)
                {
                    if ((fileName == null) || ("".equals(fileName)))
                    {
                        baseFileName = "wallpaper";
                        suffix = ".jpg";
                    }
                    else
                    {
                        baseFileName = "wallpaper";
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                else
                {
                    if ((fileName == null) || ("".equals(fileName)))
                    {
                        baseFileName = "image";
                        suffix = ".jpg";
                    }
                    else
                    {
                        baseFileName = fileName;
                        suffix = baseFileName.substring(baseFileName.lastIndexOf("."));
                    }
                }

                File picturesDir;
                // API 8 and later have a public pictures directory; older releases build the
                // equivalent path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases de Despedida");
                }
                else
                {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases de Despedida");
                }

                // Creates the folder and any missing parents before a free file name is searched
                // for inside it.
                if (!picturesDir.exists())
                {
                    picturesDir.mkdirs();
                }

                String fullPathFileUri = null;
                String path = picturesDir.getAbsolutePath();
                if (path != null)
                {
                    fullPathFileUri = buildUniqueFileUri(path, baseFileName, suffix);
                }

                Uri destUri = null;
                File destFile = null;
                if (fullPathFileUri != null)
                {
                    destUri = Uri.parse(fullPathFileUri);
                    if (destUri != null)
                    {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null)
                {
                    try
                    {
                        // openFd reads the asset straight from the APK; if the asset cannot be
                        // opened this way an IOException is raised and the method returns null.
                        AssetFileDescriptor ad = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(ad, destFile);
                        // The scan broadcast lets the new file reach MediaStore, which
                        // setAsWallpaper queries by path right after this returns.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(intent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String path, String title, String suffix)
    {
        String localTitle = title + suffix;

        File fullFileName = new File(path, localTitle);
        int index = 0;
        while (fullFileName.exists())
        {
            index++;
            localTitle = title + String.valueOf(index) + suffix;
            fullFileName = new File(path, localTitle);
        }

        return "file://" + path + File.separator + localTitle;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks through buffered streams. Any IOException is
     * logged and rethrown to the caller, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor ad, File destFile)
    throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];
            int len;

            in = new BufferedInputStream(ad.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the buffered output also flushes its last partial buffer to disk, so the
            // copy is complete only after this step.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
                throw ie;
            }
        }
    }

    /**
     * Maps a list index to an asset path under the gallery folder, or "" when that array entry is
     * empty. An index outside the R.array.Gallery203873_photo_files range throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery203873_photo_files);
        String photoFile = photoFiles[index];
        if (!"".equals(photoFile))
        {
            return "Gallery203873/gallery_981666_825100_203873/" + photoFile;
        }

        return "";
    }

    /**
     * Uses one of two strategies. Below Gingerbread, when the helper reports no "set as" chooser,
     * the asset is streamed straight into WallpaperManager and the receiver confirms success.
     * Otherwise the asset is copied to the pictures folder, a MediaStore content URI for the copy
     * is found or created, and an ACTION_ATTACH_DATA chooser lets another app apply it; if no
     * activity accepts that, a helper fallback or the direct stream is used.
     */
    @SuppressLint("NewApi")
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperHelper.supportsSetAsChooser())
        {
            String photoPath = getPhotoPath(index);
            if (photoPath != "")
            {
                try
                {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast, which can follow
                    // the write, already finds the flag true.
                    wallpaperPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    InputStream ims = assetManager.open(photoPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try
                    {
                        wm.setStream(ims);
                    }
                    finally
                    {
                        ims.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    // Cleared on failure so a later unrelated wallpaper change does not trigger
                    // the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                         .show();
                }
            }
        }
        else
        {
            if (!wallpaperEnabled) return;

            String photoPath = getPhotoPath(index);
            if (photoPath != "")
            {
                Uri imageUri;
                // wallpaperEnabled is true here because of the guard above, so the copy is named
                // "wallpaper".
                Uri destUri = copyImageToPictures(index, wallpaperEnabled);
                // destUri is null when copyImageToPictures bails out or the copy failed.
                if (destUri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File destFile = new File(destUri.getPath());
                String absolutePath = destFile.getAbsolutePath();

                // Looks up the MediaStore row whose DATA column equals the copy's absolute path,
                // to hand other apps a content URI instead of a file path.
                Cursor cursor = getContentResolver().query(
                        Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { absolutePath }, null);
                // An existing row gives its _ID, which is appended to the collection URI, e.g. id
                // 42 becomes the images collection URI followed by /42.
                if (cursor != null && cursor.moveToFirst())
                {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    imageUri = Uri.withAppendedPath(
                            Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (destFile.exists())
                {
                    // If the scan has not yet produced a row but the file is on disk, a row is
                    // inserted directly with just its path.
                    ContentValues values = new ContentValues();
                    values.put(Images.Media.DATA, absolutePath);
                    imageUri = getContentResolver().insert(
                            Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else
                {
                    imageUri = null;
                }
                // The cursor is closed on every branch, including when it had no rows.
                if (cursor != null)
                {
                    cursor.close();
                }

                // With no content URI there is nothing to hand to the chooser, so the method ends
                // without a message.
                if (imageUri == null)
                {
                    return;
                }

                // ACTION_ATTACH_DATA with an image type offers the picture to any app that can use
                // it, such as a wallpaper setter; the grant flags let the chosen app open the
                // content URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try
                {
                    startActivity(chooser);
                }
                catch (ActivityNotFoundException x)
                {
                    // Reached only when no activity can handle the chooser; the helper's fallback
                    // is preferred, and the direct WallpaperManager stream is the last resort.
                    if (WallpaperHelper.hasChooserFallback())
                    {
                        WallpaperHelper.showChooserFallback(this);
                    }
                    else
                    {
                        try
                        {
                            if (photoPath != "")
                            {
                                try
                                {
                                    // Same direct-stream sequence as the pre-Gingerbread branch,
                                    // with the same pending-flag handling for the receiver.
                                    wallpaperPending = true;
                                    AssetManager assetManager = getResources().getAssets();
                                    InputStream ims = assetManager.open(photoPath);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try
                                    {
                                        wm.setStream(ims);
                                    }
                                    finally
                                    {
                                        ims.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException e)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                         .show();
                                }
                            }
                        }
                        catch (NullPointerException e2)
                        {
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the detail activity class by name at run time; if that class cannot be found, a tap
     * does nothing. The tapped position travels as the "index_position" extra, and CLEAR_TOP
     * reuses an existing detail instance in the back stack instead of stacking another.
     */
    @Override
    public final void onPhotoSelected(int index) {
        Class<?> cls = null;
        try
        {
            cls = Class.forName("com.mivorio.dev825100.app981666.Gallery203873_Content");
        }
        catch (ClassNotFoundException e)
        {
        }
        if (cls != null)
        {
            Intent photoActivity = new Intent(this, cls);
            photoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoActivity.putExtra("index_position", index);
            ActivityLauncher.start(this, photoActivity);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery203873_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * The up navigation to a parent screen is offered only under the material theme.
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeSupport.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the thumbnail context menu. The group id set in
     * ThumbnailViewHolder.onCreateContextMenu picks the action (1 wallpaper, 3 share) and the item
     * id is the row position. An item id of -1 goes straight to the superclass; a handled case
     * that breaks still reaches the return true after the switch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int groupId = item.getGroupId();
        int index = item.getItemId();
        if (index != -1) {
            switch (groupId)
            {

            case 1: // set wallpaper
                if (!wallpaperEnabled)
                {
                    break;
                }

                // Stored before any asynchronous step, because the permission result arrives in a
                // later callback that needs both values.
                permissionRequestCode = PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE;
                selectedItemId = index;

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {

                        // Show an expanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        String message = getString(R.string.file_save_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                case Dialog.BUTTON_NEGATIVE:
                                    break;
                                case Dialog.BUTTON_POSITIVE:
                                    // permissionRequestCode equals
                                    // PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE here, so the result
                                    // lands in the same case of onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(Gallery203873.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            permissionRequestCode);
                                    break;
                                default:
                                    break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener);

                        builder.create().show();

                    }
                    else
                    {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE);

                        // PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    }

                }
                else
                {

                    // Permission has already been granted

                    setAsWallpaper(selectedItemId);
                }
                // Returns true whether the wallpaper was set at once or deferred until permission
                // is granted.
                return true;

            case 2:
                // not implemented
                break;

            // Shares the photo through a content URI built from a file provider authority plus the
            // asset path, wrapped in a chooser; an empty asset entry leaves shareIntent null and
            // nothing is started.
            case 3: // share
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (shareEnabled)
                    {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(index);
                        if (photoPath != "")
                        {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev825100.app981666.provider.FileAssetProvider/" + photoPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;

            // Group ids other than 1, 2 and 3 come from menus this class did not build, so the
            // superclass handles them.
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver, resolves the theme once, then sizes thumbnails from the
     * display and wires the RecyclerView with its layout manager, adapter and, in grid mode,
     * spacing. The ad is requested whether or not the recycler view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        if (appTheme == -1) {
            appTheme = LayoutResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery203873_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            //noinspection deprecation
            thumbnailSize = Math.min(display.getWidth() / 3,
                                     display.getHeight() / 3);
            // Rounds the column count up, then shrinks the thumbnail to fill the width exactly.
            // Portrait 1080x1920: min(360, 640) = 360, 3 columns, size 360. Landscape 1920x1080:
            // size starts at 360, 1920/360 = 5 but 5.33 is larger, so 6 columns of 1920/6 = 320.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            LayoutManager newLayoutManager;

            switch (layoutStyle)
            {
            case 1:
                newLayoutManager = new GridLayoutManager(this, columnCount);
                break;

            case 0:
                newLayoutManager = new LinearLayoutManager(this);
                break;

            default:
                newLayoutManager = new LinearLayoutManager(this);
                break;
            }

            layoutManager = newLayoutManager;
            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the click listener, so taps reach onPhotoSelected.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutStyle == 1) {
                // Adds a 4f spacing value between grid cells; list mode gets no decoration.
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4f);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);

        }

        // Loads an ad into the contentAdLayout view; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; leaving it out would keep the receiver
        // registered after the activity is gone.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for selectedItemId only when the first result is granted; a
     * denial or an empty result does nothing. Unknown request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {

            case PERMISSIONS_CONTEXT_WALLPAPER_WRITEFILE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // permission was granted, yay! Do the task you need to do.

                    setAsWallpaper(selectedItemId);

                }
                break;
            }

            default:
            {
                // For all other cases call the super.

                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
                break;
            }

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Inflates photo_index_main, the layout in which onCreate looks up R.id.recycler and
     * R.id.contentAdLayout.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one thumbnail per entry of the index file array and passes each row's click
     * listener and square size on to its view holder. Positions here are the indexes that the
     * activity's menu and tap handlers use with their own arrays.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        int photoFilesArrayId = R.array.Gallery203873_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;

        /**
         * Shared image cache from ImageCache.getInstance; thumbnails are requested from it by full
         * asset path.
         */
        private ImageCache imageLoader = null;

        private int thumbnailSize;
        private OnItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, OnItemClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);

            imageLoader = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        /**
         * Tags the thumbnail with the asset path before asking the cache. If the cache returns a
         * drawable at once it is shown and the tag is cleared; otherwise the view keeps its
         * current image and tag, and the callback built with the same view and path is left to
         * finish the load.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailViewHolder tvh = (ThumbnailViewHolder) holder;
            if (tvh != null) {
                if (tvh.thumbnail != null)
                {
                    String photoPath = "Gallery203873/gallery_981666_825100_203873/" + photoFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(tvh.thumbnail, photoPath);
                    tvh.thumbnail.setTag(photoPath);
                    BitmapDrawable drawable = imageLoader.getDrawable(photoPath, callback);
                    if (drawable != null)
                    {
                        tvh.thumbnail.setImageDrawable(drawable);
                        tvh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailViewHolder vh = new ThumbnailViewHolder(v, thumbnailSize, clickListener);
            return vh;
        }

        /**
         * Fixes each thumbnail to a thumbnailSize square, forwards taps to the listener with the
         * row's adapter position, and builds the long-press menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private OnItemClickListener itemClickListener;

            public ThumbnailViewHolder(View view, int thumbnailSize, OnItemClickListener listener)
            {
                super(view);
                this.itemClickListener = listener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its two actions is
                // enabled, so a long press on a row with neither action opens no empty menu.
                if ((wallpaperEnabled) || (shareEnabled))
                {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Width and height are both thumbnailSize, which onCreate derived so that the
                    // columns exactly fill the display width.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (itemClickListener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // changing; the value is passed on unchanged.
                    final int position = getAdapterPosition();
                    itemClickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo)
            {
                // Group ids 1 and 3 must match the cases in onContextItemSelected, and the item id
                // carries the row position to that handler.
                int rowPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, rowPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, rowPosition, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }
    /**
     * Shows the success toast only while a direct wallpaper write is pending, then clears the flag
     * so each write is confirmed at most once.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
