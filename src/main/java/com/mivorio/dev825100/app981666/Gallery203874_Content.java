/*
 * Shows a swipeable gallery of photos bundled in the app's assets, one PhotoViewerFragment per
 * pager page, with caption toggling, sharing and a set-as-wallpaper action. The asset path for
 * each page is built from a string array resource, and the adapter and getPhotoPath both index
 * that array by pager position. Caption visibility is one field shared by the adapter, the page
 * listeners and the menu toggle, and it is kept across recreation under "CaptionState". Setting
 * the wallpaper first checks the storage write permission, then copies the asset into a public
 * pictures folder and offers an attach-data chooser, with a direct WallpaperManager call as
 * fallback. A wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy,
 * shows a success toast only while wallpaperPending is set.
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
import android.content.res.AssetManager;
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

public class Gallery203874_Content extends MivorioActivity
		implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this activity uses the same helper; it is read only by
	 * isParentReachable.
	 */
	private static ThemeSupport themeSupport = new ThemeSupport();
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean scrollToIndex = true;
	/**
	 * Taken from a build flag; when false, the wallpaper menu item and context entry are removed
	 * and applyWallpaper does nothing.
	 */
	private boolean wallpaperSupported = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	/**
	 * Set to 2 by setAsWallpaper, matching the case 2 branch in onRequestPermissionsResult, which
	 * finishes the wallpaper flow once permission is granted.
	 */
	private int permissionRequestCode;
	/**
	 * Created with the activity, so the same object is passed to registerReceiver in onCreate and
	 * unregisterReceiver in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager update, so only that update produces the success
	 * toast in WallpaperChangeReceiver; cleared again on failure.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsDefault and is replaced from saved state in onCreate and
	 * onRestoreInstanceState.
	 */
	private boolean captionsVisible = captionsDefault;
	int lastPosition = -1;
	PhotoPagerAdapter fragmentAdapter;
	/**
	 * Obtained in onCreate and handed to every fragment the adapter creates.
	 */
	ImageCache imageCache = null;
	PhotoViewPager pager;

	private Uri exportImage(int itemId, boolean wallpaper) {
		String photoPath = getPhotoPath(itemId);
		if (photoPath != "") {
			Uri uri = Uri.parse(photoPath);

			if (uri != null) {
				// Determine file extension
				String fileName = uri.getLastPathSegment();
				String prefix = "image";
				String postfix = ".jpg";
				int dotPosition = fileName.lastIndexOf(".");
				postfix = fileName.substring(dotPosition);

				// For wallpapers the name is "wallpaper" plus the asset's extension, so
				// "beach.jpg" becomes "wallpaper.jpg", then "wallpaper1.jpg" on the next export.
				if (wallpaper) {
					prefix = "wallpaper";
					if (fileName != null && !"".equals(fileName)) {
						postfix = fileName.substring(fileName.lastIndexOf("."));
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
						prefix = fileName;
					}
				}

				File targetDirectory;
				// From FROYO on the public Pictures directory comes from the platform; older
				// builds build the same Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDirectory = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES),
							File.separator + "Frases de Despedida");

				} else {
					targetDirectory = new File(
							Environment.getExternalStorageDirectory() + File.separator
									+ "Pictures" + File.separator + "Frases de Despedida");
				}

				// Create the target directory if it doesn't already exist
				if (!targetDirectory.exists()) {
					// The mkdirs result is not checked; if the folder cannot be made, the copy
					// below throws and the method returns null.
					targetDirectory.mkdirs();
				}

				Uri targetUri = null;

				// Create file with a name that doesn't already exist
				String targetPath = targetDirectory.getAbsolutePath();
				if (targetPath != null) {
					targetPath = uniqueFilePath(targetPath, prefix, postfix);
				}

				if (targetPath == null) {
					targetUri = null;
				} else {
					targetUri = Uri.parse(targetPath);
				}
				File targetFile = null;

				if (targetUri != null) {
					targetFile = new File(targetUri.getPath());
				}

				if (targetFile != null) {
					try {
						AssetManager am = getResources().getAssets();
						copyAsset(am.openFd(photoPath), targetFile);
						// Indexing the new file lets applyWallpaper find it through a MediaStore
						// query by path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch (IOException io) {
						io.printStackTrace();
						return null;
					}
				}

				return targetUri;
			}
		}
		return null;
	}

	private static String uniqueFilePath(String dir, String prefix, String postfix) {
		String fileName = prefix + postfix;
		File file = new File(dir, fileName);
		int count = 0;
		while (file.exists()) {
			count++;
			fileName = prefix + count + postfix;
			file = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}

	/**
	 * If the write permission is already held, the wallpaper is applied to the current page at
	 * once; otherwise a request with code 2 is made (after a rationale dialog when the system asks
	 * for one) and onRequestPermissionsResult continues the flow.
	 */
	private void setAsWallpaper() {
		permissionRequestCode = 2;
		if (ContextCompat
				.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery203874_Content.this,
										new String[]{
												Manifest.permission.WRITE_EXTERNAL_STORAGE
										},
										permissionRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// Just close the dialog
								break;
						}
					}
				};
				new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			applyWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Pushes the caption state to the fragment at position; positions outside the adapter range,
	 * such as -1 or one past the last page, are ignored. instantiateItem returns the fragment
	 * already attached for that page or creates one, and records it in fragmentCache.
	 */
	private void refreshFragment(int position, boolean show, boolean animate) {
		if (position >= 0 && position < fragmentAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) fragmentAdapter
					.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionsVisible(show, animate);
			}
		}
	}

	/**
	 * Streams the asset into dst in 8 KB chunks, closes both streams in finally, and rethrows any
	 * IOException to the caller after printing it.
	 */
	private static void copyAsset(AssetFileDescriptor assetFile, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[8192];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
			if (in != null) in.close();
			if (out != null) out.close();
			} catch (IOException io) {
				io.printStackTrace();
				throw io;
			}
		}
	}

	/**
	 * Copies the page's asset into the app's private files directory under a name made of the
	 * current time in milliseconds plus the asset's extension, for example "<millis>.png", then
	 * exposes it through FileProviderWrapper with the authority package name + ".provider".
	 * Returns null when sharing is off, the position has no photo, or any step throws.
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			// Create the ACTION_SEND intent
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			String photoFileName = getPhotoPath(position);

			// Get the photo asset source path
			if (photoFileName != "") {
				String fileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
				String sharePhotoFileName = System.currentTimeMillis() + fileExtension;

				// Create the destination for the share file
				File localDestination = new File(getFilesDir(), sharePhotoFileName);

				// Open a stream on the asset and a stream to the target; the try closes both,
				// also when the copy fails
				try (InputStream fromAsset = getAssets().open(photoFileName);
						FileOutputStream fos = new FileOutputStream(localDestination)) {
					byte[] buffer = new byte[1024];
					int amountRead;

					// Copy asset to file
					while ((amountRead = fromAsset.read(buffer, 0, 1024)) > 0) {
						fos.write(buffer, 0, amountRead);
					}
					fos.close();
					fromAsset.close();
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							this.getPackageName()
							+ ".provider", localDestination);
					// Grant READ permissions on the intent so the target app
					// can access it
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					// Add the image
					share.putExtra(Intent.EXTRA_STREAM, fileUri);

					return share;
				} catch (Exception e) {
					// Sharing failed
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a system chooser titled with share_using; null whenever
	 * createShareIntent gives null.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent share = createShareIntent(position);

			if (share != null) {
				return Intent.createChooser(share,
									getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns the asset-relative path for a page, or "" when the position is outside the array or
	 * its entry is empty; callers treat "" as no photo.
	 */
	private String getPhotoPath(int position) {
		Resources resources = getResources();
		String[] assets = resources.getStringArray(R.array.Gallery203874_photo_files);

		if (position >= 0 && position < assets.length && !"".equals(assets[position])) {
			return "Gallery203874/gallery_981666_825100_203874/" + assets[position];
		}
		return "";
	}

	/**
	 * On GINGERBREAD and later, or when WallpaperHelper reports chooser support, the image is
	 * exported, matched to a MediaStore row and offered to a set-as chooser; older builds feed the
	 * asset stream straight to WallpaperManager.
	 */
	private void applyWallpaper(int position) {
		if (wallpaperSupported) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperHelper.supportsSetAsChooser()) {
				if (wallpaperSupported) {
					String photoPath = getPhotoPath(position);
					if (photoPath != "") {
						// Get the photo source path; null when the export failed
						Uri exported = exportImage(position, wallpaperSupported);
						if (exported == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File src = new File(exported.getPath());
						String path = src.getAbsolutePath();
						Uri uri = null;
						// Looks up the exported file by its path; the row may not exist yet, since
						// the scan requested in exportImage runs separately, so an existing file
						// is then inserted by hand to obtain a content Uri.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{ MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{path}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(
									cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (src.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							uri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							// ACTION_ATTACH_DATA with read and write grants lets the chosen app
							// use the content Uri as wallpaper or contact photo.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent,
								getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// When no app can take the chooser, WallpaperHelper may show its
								// own fallback; otherwise the asset is set directly.
								if (WallpaperHelper.hasChooserFallback()) {
									WallpaperHelper.showChooserFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												// Marked before setStream so the wallpaper-changed
												// broadcast that follows shows the success toast.
												wallpaperPending = true;
												AssetManager am = getResources().getAssets();
												InputStream in = am.open(photoPath);
												try {
													WallpaperManager.getInstance(this).setStream(in);
												} finally {
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string
														.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException nulle) {
									}
								}
							}
						}
					}
				}
			} else {
				// Older devices: set the wallpaper directly from the asset stream
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try {
						// Same direct path as the chooser fallback: mark pending, stream the
						// asset, and clear the mark with a failure toast on IOException.
						wallpaperPending = true;
						AssetManager am = getResources().getAssets();
						InputStream in = am.open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(in);
						} finally {
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.pager.pageState = null;

		// Applies the current caption state, without animation, to the page that just became
		// selected.
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	public void onPageScrolled(
			int position,
			float positionOffset, int positionOffsetPixels) {
		// During a drag both the page and the one to its right are on screen, so both get the
		// current caption state; on the last page position + 1 is out of range and skipped.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Creates a PhotoViewerFragment for each pager position and keeps weak references to live
	 * fragments, so the caption toggle can reach them without keeping destroyed fragments in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		// Weak references to the fragments currently instantiated, by position
		Map<Integer, WeakReference<Fragment>> fragmentCache;

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photos = resources
						.getStringArray(
								R.array.Gallery203874_photo_files);
				String[] titles = resources.getStringArray(
						R.array.Gallery203874_photo_titles);
				String[] photoCaptions = resources.getStringArray(
						R.array.Gallery203874_photo_captions);
				if (photos != null && titles != null && photoCaptions != null) {
					return PhotoViewerFragment.newInstance(
							"Gallery203874/gallery_981666_825100_203874/" + photos[position],
							titles[position],
							photoCaptions[position],
							captionsVisible,
							imageCache);
				}
			}
			return null;
		}

		@Override
		public final int getCount() {
			return getResources().getStringArray(
					R.array.Gallery203874_photo_files).length;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the weak reference but keeps the map entry, so lookups of a destroyed
			// position yield a reference whose get() is null.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentCache.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Replaces any older reference for this position, so the map always points at the
			// fragment most recently attached there.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = fragmentCache.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only updates started by this activity set wallpaperPending, so wallpaper changes
			// from elsewhere show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string
						.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected int getDetailOverridesResId() {
		int detailOverridesResId = super.getDetailOverridesResId();

		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;

		} else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery203874_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery203874_activity_title);

		// Caption state is restored before the adapter exists, so the first fragments are created
		// with the saved value.
		captionsVisible = (savedInstanceState != null)
				? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;

		imageCache = ImageCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, covering the whole life of the activity.
		registerReceiver(wallpaperReceiver, intentFilter);

		fragmentAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Set a margin between pages of 16dp
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16f,
				this.getResources().getDisplayMetrics()));
		pager.setAdapter(fragmentAdapter);
		pager.setOnPageChangeListener(this);

		// Scroll to the index position specified in the intent
		if (scrollToIndex) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			// The extra defaults to -1, which leaves the pager on the first page.
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}

		AdLoader.loadAd(this,
				this.findViewById(R.id.contentAdLayout),
				AdPosition.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The inflated menu holds the captions and wallpaper items, which are removed below when
		// their feature is off; the share item is added in code with id R.id.share so
		// onOptionsItemSelected can handle it.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// Add the share icon menu item
		if (shareEnabled) {
			MenuItem share =
					menu.add(Menu.NONE, R.id.share, 0,
							R.string.options_menu_share);

			if (share != null) {
				share.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item clicks
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;

			case R.id.captions:
				// Toggle caption visibility
				captionsVisible = !captionsVisible;

				// Set captions on the currently viewed fragment
				int currentIndex = pager.getCurrentItem();
				refreshFragment(currentIndex, captionsVisible, true);

				for (int i = 0; i < fragmentAdapter.getCount(); i++) {
					Fragment registered = null;
					WeakReference<Fragment> ref = fragmentAdapter.fragmentCache.get(i);
					if (ref != null) {
						registered = ref.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) registered;
					if (i != currentIndex && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;

			case R.id.share:
				Intent share = createShareChooser(pager.getCurrentItem());
				if (share != null) {
					startActivity(share);
				}
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		if (index != -1) {
			// Group ids match those added in onCreateContextMenu: 1 sets the wallpaper, 3 shares;
			// group 2 is consumed without action.
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperSupported) {
						setAsWallpaper();
					}
					break;

				case 2:
					break;

				case 3:
					if (shareEnabled) {
						Intent share = createShareChooser(index);
						if (share != null) {
							startActivity(share);
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each entry is added only when its feature is enabled, with the group id that
		// onContextItemSelected switches on.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported) {
			menu.add(1, Menu.NONE, Menu.NONE,
					R.string.photo_context_menu_wallpaper);
		}
		// Add the share item context menu item
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE,
					R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same "CaptionState" key and default as onCreate reads.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current state before backgrounding
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Stored after the parent's state so onCreate and onRestoreInstanceState can read it
			// back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent activity is reachable only when the current theme is the "material" one.
		return (themeSupport.isTheme(this, "material"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad into the same layout and position used in onCreate.
		AdLoader.loadAd(this,
				this.findViewById(R.id.contentAdLayout),
				AdPosition.CONTENT);
	}
}
