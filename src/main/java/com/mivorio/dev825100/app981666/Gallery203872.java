/*
 * Shows a grid of image thumbnails that live in the app's assets and lets the user open, share or
 * set each one as wallpaper. The adapter reads thumbnail file names from one string array, while
 * assetPath reads the files that are shown, copied, shared or set from another. Both are indexed
 * by the same adapter position. A tap goes to onPhotoSelected, and a long press builds a context
 * menu whose item id carries the position and whose group id picks the action for
 * onContextItemSelected. Wallpaper requests may first wait for the storage permission, keeping the
 * position in pendingPosition until onRequestPermissionsResult. When a wallpaper is set directly,
 * wallpaperPending links setAsWallpaper to the receiver that shows the success toast.
 */
package com.mivorio.dev825100.app981666;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

/**
 * Implements OnItemClickListener so each PhotoViewHolder can report taps back to this activity
 * through onPhotoSelected.
 */
public class Gallery203872 extends MivorioActivity implements OnItemClickListener
{
	/**
	 * Set to 2 before asking for storage permission and passed as the request code, which
	 * onRequestPermissionsResult matches in its case 2.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position of the photo whose wallpaper was requested, kept so setAsWallpaper can run
	 * for it after the permission dialog returns.
	 */
	private int pendingPosition;
	/**
	 * Read once when the class loads; it gates the context menu item, the holders' context menu
	 * listener and both the menu handler and setAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	/**
	 * Never changed in this class, so the share item is always offered and holders always get a
	 * context menu listener.
	 */
	private static boolean shareEnabled = true;
	
	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it in once.
	 */
	int themeId = -1;

	/**
	 * Copies the asset at position into a subfolder of the public Pictures directory and triggers
	 * a media scan. It returns the file URI, or null when there is no asset path or the copy
	 * failed.
	 */
	private Uri copyAssetToPictures(int position, boolean asWallpaper)
	{
		String assetPath = assetPath(position);
		if (assetPath == "")
			return null;
		
		String filePath = null;
		String fileUri = null;
		
		// The asset path is parsed as a Uri only so its last path segment can be used as the
		// source file name.
		Uri tempUri = Uri.parse(assetPath);
		if (tempUri == null)
			return null;
		
		String lastSeg = tempUri.getLastPathSegment();
		String baseName = "";
		String ext = "";
	
		// Wallpapers are saved as 'wallpaper' with the asset's extension, other images keep the
		// asset's file name. Duplicate files are handled in the uniqueFilePath method.
	
		ext = lastSeg.substring(lastSeg.lastIndexOf("."));
		// Example: segment "sunset.png" with asWallpaper true gives base "wallpaper" and ext
		// ".png", so the target is wallpaper.png, or wallpaper1.png if that already exists.
		if (asWallpaper == true)
		{
			baseName = "wallpaper";
			if (lastSeg != null && !lastSeg.equals(""))
			{
				ext = lastSeg.substring(lastSeg.lastIndexOf("."));
			} else {
				ext = ".jpg";
			}
		} else {
			baseName = lastSeg;
			if (lastSeg == null || lastSeg.equals(""))
			{
				baseName = "image";
				ext = ".jpg";
			}
		}
		
		File picturesDir;
		
		// getExternalStoragePublicDirectory exists from API 8; older devices get the same Pictures
		// subfolder built by hand from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			picturesDir = new File(Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_PICTURES), File.separator + "Frases de Despedida");
		} else {
			picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
					+ File.separator + "Frases de Despedida");
		}
			
		// Creates the folder and any missing parents on the first save.
		if (!picturesDir.exists())
		{
			picturesDir.mkdirs();
		}
		
		filePath = picturesDir.getAbsolutePath();
		if (filePath != null)
		{
			fileUri = uniqueFilePath(filePath, baseName, ext);
		}
		
		File file = null;
		Uri uri = null;
		if (fileUri != null)
		{
			// The string is parsed back so that getPath gives the absolute file for the copy, and
			// the same Uri is reused for the media scanner broadcast.
			uri = Uri.parse(fileUri);
			if (uri != null)
			{
				file = new File(uri.getPath());
			}
		}

		if (file != null)
		{
		    try 
		    {
				// AssetManager.openFd throws for assets stored compressed in the APK; that or any
				// copy failure makes the method return null.
				copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
				// Asks the media scanner to index the new file so other apps and the MediaStore
				// lookup in setAsWallpaper can find it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		    catch (IOException e1) 
		    {
				e1.printStackTrace();
				return null;
			}
		}
		return uri; 
	}
	
	private static String uniqueFilePath(String path, String baseName, String suffix)
	{
	    String fileName = baseName + suffix;
	    File file = new File(path, fileName);
	    int i = 0;
	    while(file.exists()) {
	        i++;
	        fileName = baseName + i + suffix;
	        file = new File(path, fileName);
	    }
        
	    return "file://" + path + File.separator + fileName;
	}

	/**
	 * Streams the asset into dest through buffered streams in 8 KB chunks. A failure is printed
	 * and rethrown, and both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File dest) throws IOException
	{
	    InputStream in = null;
	    OutputStream out = null;    
	    try 
	    {    
	        in = new BufferedInputStream(fd.createInputStream());
            
	        out = new BufferedOutputStream(new FileOutputStream(dest));
	        
	        // Transfer bytes from in to out
	        byte[] buf = new byte[8192];
	        int len;
	        // read returns -1 at the end of the asset; a chunk can be shorter than the buffer, so
	        // only len bytes are written.
	        while ((len = in.read(buf)) != -1) 
	        {
	            out.write(buf, 0, len);
	        }
			
	    } catch (IOException e) {
	         e.printStackTrace();
	         throw e;
	    } finally { 
	         try {
	              if (in != null) {
	                  in.close();
	              }
	              if (out != null) {
	                  // Closing the buffered output stream flushes its last partial buffer, so the
	                  // file is complete only after this close.
	                  out.close(); 
	              }
	         } catch (IOException e) {
	              e.printStackTrace();
	              throw e;
	         }  
	     }
	}

	/**
	 * Maps an adapter position to "Gallery203872/gallery_981666_825100_203872/<name>" using the
	 * photo_files array. For example, entry "a.jpg" becomes ".../a.jpg", and an empty entry gives
	 * "". The position must be within the array or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String assetPath(int position)
	{
		// create path to image
		String assetPath = "";
		
		// photo files are an array of file names inside the gallery's asset folder
		String[] photoIndexFileNames = getResources().getStringArray(R.array.Gallery203872_photo_files);
		if (!"".equals(photoIndexFileNames[position]))
			assetPath = "Gallery203872/gallery_981666_825100_203872/" + photoIndexFileNames[position];
		return assetPath;
	}
	
	private void setAsWallpaper(int position)
	{
	    // Older devices without a "Set as" chooser get the wallpaper set directly from the asset.
	    // Otherwise the image is saved to the media store and offered to a "Set as" chooser.
		
		// This option is not accessible if the build flag is set to disable it.
		if (!wallpaperEnabled)
		{
			return;
		}
	    
	    // The chooser route is used on API 9 and above or when WallpaperHelper reports chooser
	    // support; otherwise the else branch sets the wallpaper directly from the asset.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser())
		{
			// As long as it's not disabled by the build setting, we want to make this an option
			if (wallpaperEnabled)
			{
				Uri uri = null;
				String assetPath = assetPath(position);
				if (assetPath == "")
					return;
		
				// wallpaperEnabled is true at this point, so the copy uses the "wallpaper" base
				// name.
				uri = copyAssetToPictures(position, wallpaperEnabled);
				if (uri == null)
				{
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				
				File pictureFile = new File(uri.getPath());
				String filePath = pictureFile.getAbsolutePath();
	
				// Looks up an existing MediaStore row whose DATA column equals the copied file's
				// absolute path so its id can be reused.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] {MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {filePath} ,
						null
						);
	
				Uri contentUri = null;
				if (cursor != null && cursor.moveToFirst()) 
				{
					// get existing content uri
				    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				    // Example: row id 42 gives the images media URI with "/42" appended.
				    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (pictureFile.exists()) {
				    // create content uri
				    ContentValues values = new ContentValues();
				    values.put(MediaStore.Images.Media.DATA, filePath);
				    // With no existing row, a new one is inserted holding only the file path;
				    // insert may return null, and then no chooser is shown.
				    contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null)
				{
					cursor.close();
				}
				
				if (contentUri != null)
				{
				    // ACTION_ATTACH_DATA with an image content URI is the "Set as" request; the
				    // grant flags let the chosen app open the URI.
				    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				    intent.setDataAndType(contentUri, "image/*");
				    intent.putExtra("mimeType", "image/*");
				    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
				    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	
	                // NEW_TASK lets the chooser start in its own task.
	                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					try 
	                {
	                	this.startActivity(chooser);
	                } catch (ActivityNotFoundException e) {
	                	// Reached when no app can handle the chooser; the helper's fallback is
	                	// preferred before setting the stream directly.
	                	if (WallpaperHelper.hasChooserFallback())
	                	{
	                		WallpaperHelper.showChooserFallback(this);
	                	}
	                	else {
	        				try {
	           			        // Try to set the provided assets using call to WallpaperManager.
	        			        if (assetPath != "") 
	        			        {
	        				        // Set before setStream so the wallpaper-changed broadcast
	        				        // triggers the success toast; it is cleared on failure so no
	        				        // toast appears later.
	        				        wallpaperPending = true;
	        				        InputStream inputStream = getResources().getAssets().open(assetPath);
	        				        WallpaperManager wm = WallpaperManager.getInstance(this);
	        				        try {
	        				            wm.setStream(inputStream);
	        				        } finally {
	        				            inputStream.close();
	        				        }
	        				        getActivityTitleForAnalytics();
	        			        }
	        		        }
	        		        catch (IOException e1) 
	        		        {
	        		        	wallpaperPending = false;
	        		            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        		        }
	        		        catch (NullPointerException e2)
	        		        {
	        		        	// ignore
	        		        }
	                	}
	                }
				} 
			}
		} 
		else
		{
			// Direct route for devices without a chooser: the asset stream is handed to
			// WallpaperManager, and the stream is closed even if setStream throws.
			if (wallpaperEnabled)
			{
		        String assetPath = assetPath(position);
		        if (assetPath != "") 
		        {
			        // Marks a wallpaper as pending so WallpaperChangeReceiver toasts once the
			        // system reports the change.
			        wallpaperPending = true;
			        try 
			        {
				        InputStream inputStream = getResources().getAssets().open(assetPath);
				        WallpaperManager wm = WallpaperManager.getInstance(this);
				        try {
				            wm.setStream(inputStream);
				        } finally {
				            inputStream.close();
				        }

				        // no exception, so it's been set
				        getActivityTitleForAnalytics();
		            }
		            catch (IOException e) 
		            {
		            	wallpaperPending = false;
		                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
		        }
			}
		}
	}
	
	/**
	 * Loads the detail activity by class name and passes the tapped position as "index_position".
	 * CLEAR_TOP reuses an existing instance in the back stack, and a missing class makes the tap
	 * do nothing.
	 */
	@Override
	public final void onPhotoSelected(int position)
	{
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.mivorio.dev825100.app981666.Gallery203872_Content");
			Intent i = new  Intent(this, c);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);
			ActivityLauncher.start(this, i);
		} catch (ClassNotFoundException e) {
			// ignore
		}
	}

	GalleryAdapter adapter;
	private int selectedIndex = -1;
	
	/**
	 * Binds one thumbnail per entry of the photo_index_files array, sized to the square cell width
	 * that onCreate computed. Images come from ImageCache by asset path.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter
	{
		private OnItemClickListener listener;
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
		private int thumbnailSize;
		int photoArrayResId = R.array.Gallery203872_photo_index_files;
		String[] photoFiles;
		Resources resources;

		// Allow for public construction.
		public GalleryAdapter(Context context, int size, OnItemClickListener listener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayResId);
			thumbnailSize = size;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
		     // Positions therefore run from 0 to the array length minus one.
		     return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		     PhotoViewHolder vh = (PhotoViewHolder) holder;
		     if (vh != null && vh.thumbnail != null)
			 {
				// create path to image
				String assetPath = "Gallery203872/gallery_981666_825100_203872/" + photoFiles[position];
		    	 
				ImageLoadCallback loadCallback = new ImageLoadCallback(vh.thumbnail, assetPath);
				// The view is tagged with the path it is waiting for; the tag is cleared once a
				// drawable is set directly.
				vh.thumbnail.setTag(assetPath);

				// Load the image.
				BitmapDrawable drawable = imageLoader.getDrawable(assetPath, loadCallback);
				// A non-null drawable is shown at once; otherwise the view is left to the callback
				// built above with the same view and path.
				if (drawable != null)
				{
					vh.thumbnail.setImageDrawable(drawable);
					vh.thumbnail.setTag(null);
				}
				
			 }	
		 }

		 @Override
		 public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		     View v = LayoutInflater.from(parent.getContext()).
		            inflate(R.layout.index_grid_entry, parent, false);
		     // Each holder gets the cell size and this activity as click listener.
		     PhotoViewHolder vh = new PhotoViewHolder(v, thumbnailSize, listener);
		     return vh;
		 }
		 
		 /**
		  * Registers for clicks always and for context menus only when at least one menu action is
		  * enabled, and sizes the thumbnail as a square of the given side.
		  */
		 public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnCreateContextMenuListener
		 {
			 ImageView thumbnail = null;
			 private OnItemClickListener clickListener;
			 
			public PhotoViewHolder(View rowView, int size, OnItemClickListener listener) {
				super(rowView);
				clickListener = listener;
				rowView.setOnClickListener(this);
				
				if (wallpaperEnabled || shareEnabled)
				{
					rowView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = rowView.findViewById(R.id.thumbnail);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				if (thumbnail != null)
				{
					thumbnail.setLayoutParams(lp);
				}
			}
			
			@Override
			public final void onClick(View v)
			{
				
				// Notify the active listener that the item was clicked.
				if (clickListener != null)
				{
					// getAdapterPosition returns -1 (NO_POSITION) when the holder is not bound,
					// and that value is passed on unchanged.
					int position = getAdapterPosition(); 
					clickListener.onPhotoSelected(position);
				}
			}
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
				      ContextMenu.ContextMenuInfo menuInfo) 
			{
				// The position becomes each item's id and the group id names the action (1
				// wallpaper, 3 share); onContextItemSelected reads both back.
				int position = getAdapterPosition();
		        menu.setHeaderTitle(R.string.photo_context_menu_title);
		        // If wallpaper option is disabled, don't show it.
		        if (wallpaperEnabled)
		        {
		        	menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		        }
		        if (shareEnabled)
		        {
		        	menu.add(3, position, 0, R.string.photo_context_menu_share);
		        }
			}
		 }
	}

	/**
	 * 1 selects a grid layout and 0 a vertical list; any other value also falls back to the list.
	 */
	private int layoutMode = 1;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	        
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

		// If the theme id is not set yet, resolve it.
		if (themeId == -1)
		{
			themeId = LayoutResolver.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery203872_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Example: 1000x1600 gives min(333, 533) = 333, then 1000/333 = 3 columns. Since 3 <
			// 1000/333.0 = 3.003, the count rises to 4, and the cell becomes 1000/4 = 250. A
			// 1080-wide screen gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			double size;
			columnCount = display.getWidth() / thumbnailSize;
			size = thumbnailSize;
			if (columnCount < (display.getWidth() / size))
				columnCount++;
			thumbnailSize = display.getWidth()/columnCount;
			// Tells RecyclerView that adapter changes do not change its own size, so it can skip
			// re-measuring.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode)
			{
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The activity is passed as listener, so taps arrive in onPhotoSelected.
			adapter = new GalleryAdapter(this, thumbnailSize, this);
			if (layoutMode == 1)
			{
				// Add spacing between the grid cells.
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0f);
				recyclerView.addItemDecoration(itemDecoration);
	
			}
			recyclerView.setAdapter(adapter);
		}

		// Load ads into the content ad layout.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * These lifecycle and menu overrides only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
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
	public void onDestroy()
	{
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id holds the adapter position set in onCreateContextMenu; -1 (NO_POSITION)
		// falls through to the superclass.
		int position = item.getItemId();
		if (position != -1)
		{
			int groupId = item.getGroupId();
			Intent intent;
			Uri contentUri;
			switch (groupId)
			{
				case 1:
					// Set as wallpaper selected, but do not honor it if wallpaper is disabled. 
					if (wallpaperEnabled)
					{
						// Both values are stored before any permission request so
						// onRequestPermissionsResult can finish the same wallpaper action later.
						pendingRequestCode = 2;
						pendingPosition = position;
						
						// Check for the write permission if necessary.
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) 
						{
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
							{
								// Show an alert dialog with an explanation
								String message = getString(R.string.file_save_permission_request);
								
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() 
								{
									@Override
									public final void onClick(DialogInterface dialog, int which) 
									{
										switch(which)
										{
										// A positive answer repeats the permission request with
										// the stored code; a negative one drops the action.
										case DialogInterface.BUTTON_POSITIVE:
											// Ask for the permission again.
											ActivityCompat.requestPermissions(Gallery203872.this, 
														new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
														pendingRequestCode);	
											break;
	
										case DialogInterface.BUTTON_NEGATIVE:
											// Permission request declined
											break;
										}
									}
								};
								
								// Display the dialog.
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
							    builder.setMessage(message)
						           .setPositiveButton(android.R.string.ok, dialogListener)
						           .setNegativeButton(android.R.string.cancel, dialogListener)
						           .create()
						           .show();
							} else {
								// No permission for storage granted, ask for one.
								ActivityCompat.requestPermissions(this,
										new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);	
							}
						} else {
							// We either have permission for storage, no explanation required. Go ahead and use it.
							setAsWallpaper(position);
						}
					}
					return true;

				// No item built in onCreateContextMenu uses group 2; it is consumed without
				// action.
				case 2:
					return true;
					
				case 3: // share selected, but do not honor it if sharing is disabled.
					if (shareEnabled)
					{
						intent = null;
						if (shareEnabled)
						{
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							String assetPath = assetPath(position);
							if (assetPath != "")
							{
								// Shares through a content URI of the app's FileAssetProvider
								// authority with the asset path appended, so no file copy is
								// needed. The MIME type is fixed to image/jpeg.
								contentUri = Uri.parse("content://com.mivorio.dev825100.app981666.provider.FileAssetProvider/" + assetPath);
								intent.putExtra(Intent.EXTRA_STREAM, contentUri);
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							} else {
								intent = null;
							}
						}
						
						if (intent != null)
						{
							startActivity(intent);
							return true;
						}
					}
					// Returns true even when sharing is off or no path exists, so the selection is
					// consumed either way.
					return true;

				default:
					return super.onContextItemSelected(item);
			}		
		}
		return super.onContextItemSelected(item);		
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery203872_activity_title);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) 
	{
        switch (requestCode) 
        {
	        // Matches pendingRequestCode; only a granted first result resumes setAsWallpaper with
	        // the stored position.
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {
	                // Permission granted, set the wallpaper.
	            	setAsWallpaper(pendingPosition);
	            } 
	            return;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            return;
        }
    }

	/**
	 * Shared between setAsWallpaper and the receiver. The chooser route never sets it, so the
	 * toast follows only direct WallpaperManager calls.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Shows the success toast once per pending request and then clears the flag, so later
            // wallpaper changes stay silent.
            if (wallpaperPending) 
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show(); 
                wallpaperPending = false;
            }
        }
	}

	/**
	 * One static instance is used by every Gallery203872 for theme checks.
	 */
	private final static MivorioActivity.ThemeSupport themeSupport = new MivorioActivity.ThemeSupport(); 

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() 
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable()
	{ 
		// The parent is reachable only when the current theme is "material".
		return themeSupport.isTheme(this, "material");
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Repeats the ad load from onCreate into the same layout.
		super.onDelayedAdLoad();
		
		// Try to load ads again
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void setContentView() 
	{
	    setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
}
