/*
 * Shows a grid of photo thumbnails from bundled assets, opens a detail screen for a tapped photo,
 * and offers a long-press menu to share a photo or set it as wallpaper. onCreate sizes square
 * thumbnails from the display and hands them to PhotoAdapter, whose view holders report taps back
 * through OnItemClickListener and build the context menu with the adapter position as the menu
 * item id. onContextItemSelected reads that id back: sharing goes through a content URI over the
 * asset, while wallpaper first checks storage write permission and saves the position so
 * onRequestPermissionsResult can resume. setAsWallpaper copies the asset into public Pictures
 * storage, registers it with MediaStore and offers a set-as chooser, falling back to
 * WallpaperManager. wallpaperPending links that direct path to WallpaperReceiver, which reports
 * success when the system announces a wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class Gallery203875 extends MivorioActivity implements OnItemClickListener {

	/**
	 * -1 is a sentinel for "not resolved yet"; onCreate asks LayoutResolver for the color only
	 * while it still holds -1.
	 */
	int windowColor = -1;
	
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	
	/**
	 * Holds the photo position across an asynchronous permission request, so
	 * onRequestPermissionsResult knows which photo to use once access is granted.
	 */
	private int selectedPosition;
	private int lastSelected = -1;
	/**
	 * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
	 * by WallpaperReceiver, so a success toast appears only for wallpaper changes this screen
	 * started itself.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to 2 before any permission request; onRequestPermissionsResult resumes the wallpaper
	 * flow only for that same code.
	 */
	int permissionRequestCode;

	private int thumbSize = 0;
	
	protected RecyclerView.LayoutManager layoutManager;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with columnCount columns; 0 and any other value select a vertical list.
	 */
	private int layoutStyle = 1;
	
	/**
	 * Static so the static nested PhotoViewHolder can read these switches without a reference to
	 * the activity.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private static MivorioActivity.ThemeSupport themeSupport = new MivorioActivity.ThemeSupport();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register the wallpaper receiver.
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registration here is paired with unregisterReceiver in onDestroy; both must stay in
		// these two callbacks or the receiver would leak or be unregistered twice.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		if (windowColor == -1) {
			windowColor = LayoutResolver.resolveWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery203875_activity_title);
		recyclerView = findViewById(R.id.recycler);
		

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Calculate ideal number of columns to get large thumbnails.
			thumbSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			
			// Integer division can round the column count down, so it is bumped up when the exact
			// ratio has a fraction. Example: width 1000, height 1920 gives thumbSize min(333, 640)
			// = 333, 1000 / 333 = 3, but 3 < 3.003, so columnCount becomes 4 and thumbSize becomes
			// 1000 / 4 = 250. For 1080 x 1920, 360 fits three times exactly and stays 360.
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < ((double)display.getWidth() / thumbSize)) {
				columnCount++;
			}

			// Calculate the actual thumbnails size to fill screen width.
			thumbSize = display.getWidth() / columnCount;

			// Tells RecyclerView that adapter changes do not alter its own size, so it can skip
			// relayout of the parent on item updates.
			recyclerView.setHasFixedSize(true);

			switch (layoutStyle) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
				
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
				
			default:
				layoutManager = new LinearLayoutManager(this);
			}
			
			recyclerView.setLayoutManager(layoutManager);
			// The activity passes itself as the click listener, so taps on any thumbnail end up in
			// onPhotoSelected.
			adapter = new PhotoAdapter(this, thumbSize, this);
			
			// Spacing decoration is added only for the grid style, matching the square cells sized
			// by thumbSize.
			if (layoutStyle == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		return super.onOptionsItemSelected(item);

	}

	

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen can be reached only when ThemeSupport reports the "material" theme for
		// this activity.
		return themeSupport.isTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery203875_activity_title);
	}

	@Override 
	protected String getActivityTypeForAnalytics() { 
		return "Photo Index";	 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	@Override
	public void onPhotoSelected(int position) {
		try {
			// The detail activity is looked up by name; if the class cannot be found, the
			// exception is swallowed and the tap does nothing.
			Class clazz = Class.forName("com.mivorio.dev825100.app981666.Gallery203875_Content");
			Intent intent = new Intent(this, clazz);
			// With CLEAR_TOP, an existing detail activity in the task is brought forward and
			// anything above it is closed, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the tapped adapter position under the "index_position"
			// key.
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) {
			// never happens.
		}
	}
	
	/*****************************************************************************/

	public final static class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		
		/**
		 * Thumbnails come from this index array, while sharing and wallpaper use the separate
		 * photo_files array in getAssetPath, so both arrays must list photos in the same order.
		 */
		int photoArrayId = R.array.Gallery203875_photo_index_files;

		Resources resources;
		String[] photoFiles;
		private int thumbSize;
		private OnItemClickListener clickListener;


		public PhotoAdapter(Context context, int thumbSize, OnItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			// One cell per entry in the thumbnail array.
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
				// The asset path is built from a fixed folder plus the array entry. The view's tag
				// is set to that path before the cache lookup and cleared only when a drawable
				// comes back at once, so a non-null tag marks a view still waiting on
				// imageLoadCallback.
				String imageName = "Gallery203875/gallery_981666_825100_203875/" + photoFiles[position];
				ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, imageName);
				photoViewHolder.thumbnail.setTag(imageName);
				BitmapDrawable bmpDrawable = imageCache.getDrawable(imageName, imageLoadCallback);
				if (bmpDrawable != null) {
					photoViewHolder.thumbnail.setImageDrawable(bmpDrawable);
					photoViewHolder.thumbnail.setTag(null);
				}

			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			// Each holder receives the square cell size and the listener that reports taps back to
			// the activity.
			PhotoViewHolder holder = new PhotoViewHolder(v, thumbSize, clickListener); 

			return holder;
		}

		public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private OnItemClickListener clickListener;

			public PhotoViewHolder(View view, int thumbSize, OnItemClickListener clickListener) {
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				// A long-press menu is attached only if at least one of its two actions is
				// enabled; otherwise long presses show nothing.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces every thumbnail into a thumbSize by thumbSize square, so all cells in
					// a row share one size.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public void onClick(View view) {

				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
					// changing; the value is passed through unchanged.
					int position = getAdapterPosition();
					clickListener.onPhotoSelected(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu,
					View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					
					// The menu item id carries the adapter position and the group id carries the
					// action: Menu.FIRST for wallpaper, Menu.FIRST + 2 for share.
					// onContextItemSelected decodes both.
					menu.add(Menu.FIRST, position, 0,
							R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(Menu.FIRST + 2, position, 0,
							R.string.photo_context_menu_share);
				}

			}
		}
	}
	


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position stored by PhotoViewHolder; -1 means the holder had
		// no position, so the selection is left to the superclass.
		final int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		Intent shareIntent = null;
		switch (item.getGroupId()) {

		case Menu.FIRST:
			if (wallpaperEnabled) {
				// Code and position are stored in fields because the permission callback arrives
				// later and has no other way to reach them.
				permissionRequestCode = 2;
				selectedPosition = position;
				

				// Need to request permission before continuing
				// with the setAsWallpaper call.

				int writePermissionState =
						ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Without write access the export into public Pictures storage cannot proceed, so
				// the flow stops here and continues in onRequestPermissionsResult if access is
				// granted.
				if (writePermissionState != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String message = getString(R.string.file_save_permission_request);
						// The positive button issues the same permission request as the else
						// branch; cancel drops the request and the wallpaper is not set.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Gallery203875.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Just ignore.
									break;
								}
							}
						};

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
						alertBuilder.setMessage(message);
						alertBuilder.setPositiveButton(android.R.string.ok, listener);
						alertBuilder.setNegativeButton(android.R.string.cancel, listener);
						alertBuilder.create().show();
					}
					else {
						ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								permissionRequestCode);
					}
				}
				else {
					// Permission is already granted, so the wallpaper flow starts at once.
					setAsWallpaper(selectedPosition);
				}
				
			}

			return true;

		// This group is consumed without any action.
		case (Menu.FIRST + 1):
			return true;

		case (Menu.FIRST + 2):
			if (shareEnabled) {
				if (shareEnabled) {
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");

					// An empty path means the photo has no shareable file, so no intent is built
					// and nothing is launched.
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// The stream is a content URI made of the provider authority followed by
						// the asset path, so the receiving app reads the asset through that
						// provider rather than from a copied file.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev825100.app981666.provider.FileAssetProvider/" + assetPath));
						shareIntent = Intent.createChooser(shareIntent,
								getString(R.string.share_using));
					}
					else {
						shareIntent = null;
					}
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
					return true;
				}
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}


	private String getAssetPath(int position) {
		// Reads the full-size photo list, not the thumbnail list used by PhotoAdapter; position
		// must be a valid index into it. An empty entry yields "", which callers treat as "no
		// file".
		String[] photos = getResources().getStringArray(R.array.Gallery203875_photo_files);
		if (!"".equals(photos[position])) {
			return "Gallery203875/gallery_981666_825100_203875/" + photos[position];

		}
		else {
			return "";
		}
	}

	private Uri exportToGallery(int position, boolean forWallpaper) {
		String assetPath = getAssetPath(position);
		Uri photoUri = null;

		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// The file name comes from the last URI segment and the extension from its last
				// dot. Example: ".../sunset.jpg" gives "sunset.jpg" and ".jpg"; for wallpaper the
				// name becomes "wallpaper", so the copy is stored as wallpaper.jpg.
				String targetFileName = assetUri.getLastPathSegment();
				String targetExtension = targetFileName.substring(targetFileName.lastIndexOf("."));
				if (forWallpaper) {
					if (targetFileName != null && !"".equals(targetFileName)) {
						targetExtension = targetFileName.substring(targetFileName.lastIndexOf("."));
						targetFileName = "wallpaper";
					}
					else {
						targetFileName = "wallpaper";
						targetExtension = ".jpg";
					}
	
				}
				else {
					if (targetFileName == null || "".equals(targetFileName)) {
						targetFileName = "image";
						targetExtension = ".jpg";
					}
				}
				
				// Create the application directory and its parent directories if they don't exist.
				File baseDirectory;
				// On FROYO and newer the public Pictures directory is asked for directly; older
				// versions build the same folder by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					baseDirectory =
							new File(
									Environment.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_PICTURES), File.separator + "Frases de Despedida");
				}
				else {
					baseDirectory =
					new File(Environment.getExternalStorageDirectory() +
						File.separator + "Pictures" + File.separator + "Frases de Despedida");
				}
		
				// mkdirs creates any missing parents; its result is not checked, so a failure
				// shows up later as an IOException during the copy.
				if (!baseDirectory.exists()) {
					baseDirectory.mkdirs();
				}
				
		
				String targetPath = baseDirectory.getAbsolutePath();
		
				if (targetPath != null) {
					targetPath = buildUniqueFilePath(targetPath, targetFileName, targetExtension);
				}
		
				File targetFile = null;
				if (targetPath != null) {
					photoUri = Uri.parse(targetPath);
					if (photoUri != null) {
						targetFile = new File(photoUri.getPath());
					}
				}
		
				// Copy the file.
				if (targetFile != null) {
					try {
						// Copy selected asset to the new location.
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
				    	// The asset is opened through a file descriptor and streamed to the new
				    	// file; any IOException makes the whole method return null.
				    	copyAsset(afd, targetFile);
						
						// Make sure that all connected programs can see the new file.
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
					}
					catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return photoUri;
	}
	

	private static String buildUniqueFilePath(String path, String targetFileName, String targetExtension) {
		String targetFullFileName = targetFileName + targetExtension;
		File targetFile = new File(path, targetFullFileName);
		int sequence = 0;
		while (targetFile.exists()) {
			sequence++;
			targetFullFileName = targetFileName + sequence + targetExtension;
			targetFile = new File(path, targetFullFileName);
		}

		// Return path to sub-folder and computed target file name separated by a file separator character.
		return "file://" + path + File.separator + targetFullFileName;
	}

    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException {
    	byte[] buffer;
    	InputStream in = null;
    	OutputStream out = null;
    	try {
    		// Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop, and
    		// only the bytes actually read are written each time.
    		buffer = new byte[8192];
    		in = new BufferedInputStream(source.createInputStream());
    		out = new BufferedOutputStream(new FileOutputStream(target));

    		int length;
    		while ((length = in.read(buffer)) != -1) {
    			out.write(buffer, 0, length);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		// Both streams are closed in the finally block so the output is flushed and released
    		// whether or not the copy failed; close errors are logged and rethrown to the caller.
    		try {
    			if (in != null) {
    				in.close();
    			}
    			
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
    	}
    }
    
    private void setAsWallpaper(int position) {
    	
    	if (wallpaperEnabled) {
    		// The chooser path runs on GINGERBREAD and newer, or when WallpaperHelper reports
    		// chooser support; other devices set the wallpaper straight from the asset in the else
    		// branch.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// The wallpaper flag is passed as forWallpaper, so the copy is saved under
						// the "wallpaper" base name.
						Uri imageUri = exportToGallery(position, wallpaperEnabled);
						// exportToGallery gives null when the copy failed.
						if (imageUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File imageFile = new File(imageUri.getPath());
	
						String filePath = imageFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// The set-as chooser needs a MediaStore URI, so the exported file is
						// looked up by its DATA path; if no row matches but the file exists, a new
						// row is inserted and its URI used instead.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					            new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=? ",
					            new String[] { filePath }, null);
	
						Uri existingUri = null;
	
						if (cursor != null && cursor.moveToFirst()) {
							int existingId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
							existingUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(existingId));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							existingUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						
	
						String mime = "image/*";
						// ATTACH_DATA with an image type lets the user pick any app that can use
						// the image, such as a wallpaper setter. If no MediaStore URI was
						// obtained, nothing is launched.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	
						if (existingUri != null) {
	
							intent.setDataAndType(existingUri, mime);
							intent.putExtra("mimeType", mime);
							// Read and write grants let the chosen app open the MediaStore URI;
							// NEW_TASK on the chooser starts it as a separate task.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// Fall-back to default behavior
								
								if (WallpaperHelper.hasChooserFallback()) {
									// If no app handles the chooser, WallpaperHelper's fallback is
									// used when available; otherwise the asset is written directly
									// to the system wallpaper.
									WallpaperHelper.showChooserFallback(this);
								}
								else {
									try {
										if (assetPath != "") {
											// Set before setStream so WallpaperReceiver, which may
											// fire as soon as the change is applied, shows the
											// success toast; the flag is cleared again if the
											// stream fails.
											wallpaperPending = true;
									    	InputStream is = getResources().getAssets().open(assetPath);
									    	WallpaperManager manager = WallpaperManager.getInstance(this);
									    	try {
									    		manager.setStream(is);
									    	} finally {
									    		is.close();
									    	}
											getActivityTitleForAnalytics();
										}
								    } catch (IOException e2) {
								    	wallpaperPending = false;
								    	Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
								    	failToast.show();
								    } catch (NullPointerException e2) {
								    	// Intentionally do nothing.
								    }
								}
							}
						}
					} 
				}
    		}
    		else {
				// Direct path for older devices: the asset stream becomes the wallpaper with no
				// copy to storage, and success is reported through WallpaperReceiver.
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					wallpaperPending = true;
			    	try {
			    		InputStream is = getResources().getAssets().open(assetPath);
			    		WallpaperManager manager = WallpaperManager.getInstance(this);
			    		try {
			    			manager.setStream(is);
			    		} finally {
			    			is.close();
			    		}
						getActivityTitleForAnalytics();
			    	} catch (IOException e) {
			    		wallpaperPending = false;
			    		Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
			    		failToast.show();
			    	}
				}
    		}
    	}
    }

	private final class WallpaperReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
		    // Every wallpaper change triggers this broadcast, including those from other apps; the
		    // flag limits the success toast to changes this activity requested and is cleared so
		    // it shows only once.
		    if (wallpaperPending) {
		    	Toast successToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
		    	successToast.show();
		    	wallpaperPending = false;
		    }
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array means the request was interrupted; only an explicit grant
				// for the first permission resumes the wallpaper flow with the saved position.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(selectedPosition);
				}

		        break;
		   }
		    default:
		    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}
	
	@Override
	protected void setContentView() {
		// Supplies the layout the base activity inflates; onCreate expects it to contain the
		// recycler and contentAdLayout views.
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads an ad into the same contentAdLayout container that onCreate fills.
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this,contentAdLayout);
	}
}
