/*
 * Shows the bundled asset photos in a swipeable pager, where each page is a PhotoViewerFragment
 * built by the inner adapter from three parallel string arrays of file names, titles and captions.
 * The captionsVisible flag is state shared across the activity: it is restored from the saved
 * bundle, toggled from the options menu, and pushed to fragments by the page callbacks and through
 * the adapter's weak fragment map. The wallpaper and share actions, from both menus, turn the
 * current page into an asset path. Wallpaper first checks the storage permission, then either
 * streams the asset to WallpaperManager or copies it to the public Pictures folder and offers an
 * attach-data chooser. Share copies the asset into internal files and sends a file-provider URI.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery203875_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     *  Theme-specific support
     */
    private static MivorioActivity.ThemeSupport themeSupport = new MivorioActivity.ThemeSupport();

    /**
     *  Request code used when the storage permission is requested from the rationale dialog
     */
    private int permissionRequestCode;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;

	// Feature flags
	private boolean restoreIndexFromIntent = true;
	/**
	 * Evaluated once, when the activity object is constructed; menus and setWallpaper all read
	 * this one value.
	 */
	private boolean wallpaperEnabled = !(BuildFlags.isWallpaperDisabled());
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared by the receiver or on
     * failure, so the success toast appears only for changes started here.
     */
    private boolean wallpaperPending = false;

	/**
	 * A starting value only; onCreate and onRestoreInstanceState overwrite it from the
	 * "CaptionState" bundle key.
	 */
	private boolean captionsVisible = captionsDefault;

	/**
	 * The single ImageCache handed to every fragment the adapter creates.
	 */
	private ImageCache imageCache = null;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery203875_activity_title);

		// A missing "CaptionState" key yields true, not captionsDefault; the same key is written
		// in onSaveInstanceState.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; removing either side breaks the pairing,
		// and unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);

		// prepare the fragments
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
        // Converts 16dp to pixels using the display density, for example 32 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
		// The activity itself takes the page callbacks below, which reapply the caption flag to
		// pages as they come into view.
		pager.setOnPageChangeListener(this);

		if (restoreIndexFromIntent)
		{
			Bundle extras = getIntent().getExtras();
			// -1 stands for "no extra", so the pager receives an index only when the launching
			// intent supplied one.
			int index = extras != null ? extras.getInt("index_position", -1) : -1;
			if (index != -1)
			{
				pager.setCurrentItem(index, false);
			}
		}

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, adLayout, AdPosition.CONTENT);

	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override protected void onPause()
	{
		super.onPause();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdPosition.CONTENT);
	}

	@Override protected void onRestoreInstanceState(Bundle state)
	{
		// Reads the same key and default as onCreate, before the superclass restores view state.
		if (state != null) captionsVisible = state.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(state);
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored after the superclass has written its own state.
		if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
	}

	@Override protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override protected int getDetailOverridesResId()
	{
        // Only the two unpinned detail styles are swapped for their pinned counterparts; any other
        // style id is returned unchanged.
        int overridesResId = super.getDetailOverridesResId();
		// Use the pinned variant of the unpinned styles
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
	}

	@Override protected boolean isDetailActivity()
	{
		return true;
	}

	@Override protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override protected boolean isParentReachable()
	{
		// Parent navigation is offered only when the theme helper reports the "material" theme.
		return themeSupport.isTheme(this, "material");
	}
	@Override public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group id identifies the action (1 is wallpaper, 3 is share), because every item uses
		// id 0; onContextItemSelected switches on the group.
		if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
		if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}

	@Override public boolean onContextItemSelected(MenuItem item)
	{
        int index = pager.getCurrentItem();
		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						setWallpaperWithPermission();
					}
					return true;

				// No item in group 2 is added here, so this case only consumes such a selection.
				case 2:
					return true;

				case 3:
					if (shareEnabled)
					{
						// May be null when sharing is off or the asset copy fails, hence the
						// guard.
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// Menu items are removed according to the feature flags.
			if (!captionsDefault) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			// Added with R.id.share so that onOptionsItemSelected routes it, and shown as a
			// toolbar action with an icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.share:
				// Shares whatever page the pager currently shows.
				Intent shareIntent = createShareChooser(this.pager.getCurrentItem());
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				return true;
		
		case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;

		case R.id.captions:
				// The visible page is updated with animation; every other cached page is updated
				// without it.
				captionsVisible = !captionsVisible;
				int currentItem = this.pager.getCurrentItem();
				updatePhotoFragment(currentItem, captionsVisible, true);
				// Map entries can be missing or their weak references cleared, so nulls are
				// skipped; pages created later pick up the flag because getItem reads
				// captionsVisible.
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
                    Fragment cached = null;
                    WeakReference<Fragment> weak = pagerAdapter.fragments.get(i);
                    if (weak != null) cached = weak.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentItem)
					{
						if (fragment != null)
                        {
                            fragment.setCaptionsVisible(captionsVisible, false);
                        }
					}
				}
				return true;
		
		default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Any wallpaper change delivers this broadcast, but it only shows a toast while
	 * wallpaperPending is set.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * If the storage permission is already granted, sets the wallpaper from the current page
	 * straight away. Otherwise it requests the permission, either through a rationale dialog or
	 * directly, and the wallpaper is then set in onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission()
	{
		permissionRequestCode = 2;

		// Permission required to write file to storage
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery203875_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
		else setWallpaper(pager.getCurrentItem());
	}

	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
		// An empty grantResults array, which arrives when the request is interrupted, does
		// nothing; the wallpaper is set only when the first result is granted.
		case 2:
			// Wallpaper
			if (grantResults.length > 0)
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setWallpaper(pager.getCurrentItem());
                }
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;

		}
	}


	/**
	 * Has two paths. Below Gingerbread, when WallpaperHelper does not prefer a chooser, the asset
	 * is streamed straight into WallpaperManager. Otherwise it is published as a media-store image
	 * and offered through an ATTACH_DATA chooser, with a direct write or the helper's fallback
	 * used when no app can handle that intent.
	 */
	private void setWallpaper(int index)
	{
		InputStream inputStream = null;
        String assetPath;

		if (wallpaperEnabled)
		{
			// Pre-Gingerbread: set the wallpaper directly
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsSetAsChooser())
			{
				assetPath = getPhotoPath(index);
				if (assetPath != "")
				{
					try
					{
						// Set before setStream so that the resulting broadcast finds it true.
						wallpaperPending = true;
						inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try
						{
							wallpaperManager.setStream(inputStream);
						}
						finally
						{
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (wallpaperEnabled)
				{
					assetPath = getPhotoPath(index);
					if (assetPath != "")
					{
						// Copies the asset into the public Pictures subfolder under a "wallpaper"
						// name, because the receiving app needs a media-store content URI rather
						// than an asset path.
						Uri fileUri = copyAssetToPictures(index, wallpaperEnabled);
						if (fileUri == null)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File imageFile = new File(fileUri.getPath());
						String filePath = imageFile.getAbsolutePath();

						Uri imageUri = null;

						ContentResolver contentResolver = getContentResolver();
						// Looks up an existing media-store row whose DATA column equals the copied
						// file's absolute path, so an already indexed file is reused.
						Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
						// Get imageUri
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
						} else {
							// Create imageUri
							if (imageFile.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								// A new row is inserted only when the copied file actually exists
								// on disk.
								imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null)
						{
							cursor.close();
						}

						if (imageUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Lets the chosen app read and write the image URI; the chooser also
							// gets NEW_TASK.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException ex)
							{
								// Reached when no activity handles the chooser; the helper's
								// fallback is preferred, otherwise the wallpaper is written
								// directly as in the first path.
								if (WallpaperHelper.hasChooserFallback())
								{
									WallpaperHelper.showChooserFallback(this);
								}
								else
								{
									try
									{
										assetPath = getPhotoPath(index);
										if (assetPath != "")
										{
											try
												{
												wallpaperPending = true;
												inputStream = getResources().getAssets().open(assetPath);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try
												{
													wallpaperManager.setStream(inputStream);
												}
												finally
												{
													inputStream.close();
												}
												getActivityTitleForAnalytics();
												}
											catch (IOException e)
												{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
										}
									}
									catch (NullPointerException e)
									{
										// Nothing to do
									}
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the asset folder prefix joined to the array entry, or "" when the index is outside
	 * the array or the entry is empty; for example, index 5 with three entries gives "". Callers
	 * test the result against "".
	 */
	private String getPhotoPath(int index)
	{
        String fileName;

        Resources resources = getResources();
        // Loading photos from assets
        String[] assetPhotoArray = resources.getStringArray(R.array.Gallery203875_photo_files);
        if (index >= 0 && index < assetPhotoArray.length && !"".equals(assetPhotoArray[index]))
        {
            fileName = "Gallery203875/gallery_981666_825100_203875/" + assetPhotoArray[index];
        }
        else
        {
            fileName = "";
        }
		return fileName;
	}


	/**
	 * Wraps the share intent in a titled chooser, or returns null when sharing is off or no intent
	 * could be built.
	 */
	private Intent createShareChooser(int index)
	{
		if (shareEnabled)
		{
            Intent share = buildShareIntent(index);
			if (share != null)
			{
				return Intent.createChooser(share, getString(R.string.share_using));
			}
		}
		return null;
	}


	/**
	 * Copies the asset into the app's internal files directory and returns an ACTION_SEND intent
	 * carrying a file-provider URI for that copy.
	 */
	private Intent buildShareIntent(int index)
	{
		Intent intent = null;
        String assetPath;

		if (shareEnabled)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			assetPath = getPhotoPath(index);
			if (assetPath != "")
			{
				// Keeps the extension from the last dot in the path (for example ".jpg") and names
				// the copy after the current time in milliseconds, so every share writes a new
				// file.
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String name = String.valueOf(System.currentTimeMillis()) + extension;

				File shareFile = new File(getFilesDir(), name);
				// Both streams are closed by the try, also when the copy fails.
				try (InputStream inputStream = getAssets().open(assetPath); FileOutputStream fos = new FileOutputStream(shareFile))
				{
					byte[] buffer = new byte[1024];
					int length;

					while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) fos.write(buffer, 0, length);
					fos.close();
					inputStream.close();

					// The authority is the package name plus ".provider"; the read-grant flag lets
					// the receiving app open the URI.
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);

					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					intent.putExtra(Intent.EXTRA_STREAM, fileUri);
					return intent;
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}


	private Uri copyAssetToPictures(int index, boolean useWallpaperPrefix)
	{
		String prefix;
		String assetPath = getPhotoPath(index);
		String fileName;
		String extension = "";
		String uriString;

		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null)
			{
				fileName = assetUri.getLastPathSegment();
				extension = fileName.substring(fileName.lastIndexOf(".")); // Default extension
				if (useWallpaperPrefix)
				{
					if (fileName != null && !"".equals(fileName))
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						prefix = "wallpaper";
					}
					else
                    {
                        prefix = "wallpaper"; extension = ".jpg";
                    }
				}
				else
				{
					if (fileName != null && !"".equals(fileName))
                    {
                        prefix = fileName;
                    }
					else
                    {
                        prefix = "image"; extension = ".jpg";
                    }
				}
			}
			else
            {
                return null;
            }
		}
		else
        {
            return null;
        }

		// Public pictures folder
		File publicPath;
		// Froyo and later use the public-directory API, while earlier versions build the same
		// Pictures path by hand; both append the same subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			publicPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases de Despedida");
		}
		else
		{
			publicPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases de Despedida");
		}

		// Created on first use, so that buildUniqueFileUri and the copy have a folder to work in.
		if (!publicPath.exists()) publicPath.mkdirs();

		String folderPath = publicPath.getAbsolutePath();
		uriString = buildUniqueFileUri(folderPath, prefix, extension);

		Uri pictureUri;
		File imageFile = null;
		if (uriString != null)
		{
			pictureUri = Uri.parse(uriString);
			if (pictureUri != null)
            {
                imageFile = new File(pictureUri.getPath());
            }
		}
		else
        {
            pictureUri = null;
        }

		// Ready to copy asset to external storage
		if (imageFile != null)
		{
			AssetFileDescriptor afd;

			try
			{
				afd = getResources().getAssets().openFd(assetPath);
				copyAsset(afd, imageFile);
				// The scan broadcast makes the new file visible to the media store and gallery
				// apps.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri);
				sendBroadcast(scanIntent);
				return pictureUri;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return pictureUri;
	}


	private static String buildUniqueFileUri(String folder, String prefix, String postfix)
	{
		int n = 0;
		String filename = prefix + postfix;
		File file = new File(folder, filename);
		while (file.exists())
		{
			n++;
			filename = prefix + n + postfix;
			file = new File(folder, filename);
		}
		return "file://" + folder + File.separator + filename;
	}


	/**
	 * Streams the descriptor's contents into dst through buffered streams with an 8 KB buffer, and
	 * closes both streams in finally. IOExceptions are printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8 * 1024];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * During a scroll, both this page and the next one can be on screen, so both receive the flag;
	 * updatePhotoFragment ignores position + 1 when it is past the last page.
	 */
	@Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updatePhotoFragment(position, captionsVisible, false);
		updatePhotoFragment(position + 1, captionsVisible, false);
	}

	@Override public final void onPageSelected(int position)
	{
		pager.pageState = null;
		// Reapplies the caption flag to the newly selected page without animation.
		updatePhotoFragment(position, captionsVisible, false);
	}

	/**
	 * Out-of-range positions are ignored. instantiateItem returns the page's existing fragment or
	 * makes one through getItem, and it also records the fragment in the weak map.
	 */
	private void updatePhotoFragment(int position, boolean showCaption, boolean animate)
	{
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) fragment.setCaptionsVisible(showCaption, animate);
		}
	}

	@Override protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery203875_activity_title);
	}


	/**
	 * Builds a PhotoViewerFragment for each page and keeps weak references to live fragments, so
	 * the activity can reach off-screen pages when captions are toggled.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; weak references keep the map from holding destroyed fragments
		 * alive, and cleared entries stay in the map with null referents.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Rebuilds the three arrays on every call and indexes all of them with position. The
		 * titles and captions arrays must therefore be at least as long as the photo files array
		 * that getCount uses, or this throws ArrayIndexOutOfBoundsException.
		 */
		@Override public final Fragment getItem(int position)
		{
			Fragment fragment = null;
			
			Resources resources = getResources();
			if (resources != null)
			{
				// Photo paths
				String[] photoFiles = resources.getStringArray(R.array.Gallery203875_photo_files);
        		// Photo titles
        		String[] titles = resources.getStringArray(R.array.Gallery203875_photo_titles);
                // Photo captions
                String[] captions = resources.getStringArray(R.array.Gallery203875_photo_captions);

        		if (photoFiles != null && titles != null && captions != null)
				{
				    String imagePath = "Gallery203875/gallery_981666_825100_203875/" + photoFiles[position];

				    String title = titles[position];
					String caption = captions[position];
					
					// Set the properties of the fragment
					fragment = PhotoViewerFragment.newInstance(imagePath, title, caption, captionsVisible, imageCache);
				}
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object obj = super.instantiateItem(container, position);
			if (obj != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> weak = fragments.get(position);
				// Clears any earlier reference for this position before recording the current
				// fragment.
				if (weak != null) weak.clear();
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weak = fragments.get(position);
			if (weak != null) weak.clear();
		}

		@Override public final int getCount()
		{
			// Page count is the length of the photo files array, read again on each call.
			return getResources().getStringArray(R.array.Gallery203875_photo_files).length;
		}
	}
}
