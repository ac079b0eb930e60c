/*
 * Shows a swipeable viewer for a fixed set of bundled photo assets, whose file names, titles and
 * captions come from three parallel string arrays indexed by page position. The pager adapter
 * builds one viewer fragment per page and keeps weak references to them by position, so a captions
 * toggle can reach pages that are already alive. The options and context menus lead to sharing or
 * setting a wallpaper. Sharing copies the asset into private storage and exposes it through a file
 * provider. Setting a wallpaper goes through the storage permission check, copies the asset into
 * the public Pictures folder, resolves a media store URI and offers an attach-data chooser, with
 * WallpaperManager as the last resort. Caption visibility survives recreation under the
 * "CaptionState" key.
 */
package com.mivorio.dev623844.app705285;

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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class Gallery217152_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Listens for wallpaper-changed broadcasts and shows a success toast only while
	 * wallpaperPending is set by a direct WallpaperManager call. It then clears the flag, so later
	 * wallpaper changes made elsewhere stay silent.
	 */
	private class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the fragment last instantiated at each position, and the captions toggle in
		 * onOptionsItemSelected reads it. Weak references do not stop the fragments from being
		 * collected once the adapter drops them.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			super.destroyItem(container, position, obj);

			// Clears the reference for the removed page. The map entry stays, and get() on its
			// cleared reference returns null, which the captions loop skips.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
				fragmentRef.clear();
		}

		@Override
		public int getCount() {
			// The page count is the length of the file-name array. The titles and captions arrays
			// are read at the same positions, so each needs at least as many entries.
			return getResources().getStringArray(R.array.Gallery217152_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] photoFilesArray = resources.getStringArray(R.array.Gallery217152_photo_files);
				String[] photoTitlesArray = resources.getStringArray(R.array.Gallery217152_photo_titles);
				String[] photoCaptionsArray = resources.getStringArray(R.array.Gallery217152_photo_captions);

				// Each page gets the captionsShown value current at its creation, so pages built
				// after a toggle start in the new state. Every fragment receives the same
				// imageCache.
				if (photoFilesArray != null && photoTitlesArray != null && photoCaptionsArray != null)
					f = PhotoViewerFragment.newInstance("Gallery217152/gallery_705285_623844_217152/" + photoFilesArray[position], photoTitlesArray[position], photoCaptionsArray[position], captionsShown, imageCache);
			}

			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// FragmentStatePagerAdapter returns the fragment it already holds for this position
			// when there is one. This lets setFragmentCaptions call it to reach a live page.
			Object obj = super.instantiateItem(container, position);

			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

				// drop any stale reference kept for this position
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
					fragmentRef.clear();

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return obj;
		}
	}

	int initialIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean scrollToIndexOnCreate = true;

	/**
	 * When false, the wallpaper menu items are removed and setAsWallpaper returns at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private boolean wallpaperPending = false;

	/**
	 * Field initializers run in declaration order, so this copies captionsEnabled's value;
	 * onCreate then overwrites it from saved state.
	 */
	private boolean captionsShown = captionsEnabled;

	private ImageCache imageCache = null;

	private Uri copyAssetToGallery(int index, boolean copyForWallpaper) {
		String assetPath = getPhotoPath(index);

		Uri newFileUri = null;
		File newFile = null;
		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);
			if (uri != null) {
				String lastSegment = uri.getLastPathSegment();
				String filenameWithoutExtension = lastSegment;
				// Takes everything from the last dot, e.g. "folder/sunset.png" gives ".png".
				String extension = lastSegment.substring(lastSegment.lastIndexOf("."));

				if (copyForWallpaper) {
					if (lastSegment == null || "".equals(lastSegment)) {
						filenameWithoutExtension = "wallpaper";
						extension = ".jpg";
					} else {
						filenameWithoutExtension = "wallpaper";
						extension = lastSegment.substring(lastSegment.lastIndexOf("."));
					}
				} else {
					if (lastSegment == null || "".equals(lastSegment)) {
						filenameWithoutExtension = "image";
						extension = ".jpg";
					}
				}

				File file;
				// getExternalStoragePublicDirectory exists only from FROYO, so on older platforms
				// the Pictures path is assembled from the storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "AMOLED Wallpapers");
				else
					file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "AMOLED Wallpapers");
				if (!file.exists())
					file.mkdirs();

				String folderPath = file.getAbsolutePath();
				String newFileUrl = null;
				if (folderPath != null)
					newFileUrl = uniqueFileUrl(folderPath, filenameWithoutExtension, extension);
				if (newFileUrl != null) {
					newFileUri = Uri.parse(newFileUrl);
					if (newFileUri != null)
						newFile = new File(newFileUri.getPath());
				}

				if (newFile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(assetPath), newFile);

						// The scan broadcast lets the media store index the new file, and
						// setAsWallpaper looks the file up there by its path.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partly written copy after a failed copy.
						newFile.delete();
					}
				}
			}
		}

		return newFileUri;
	}

	private static String uniqueFileUrl(String folderPath, String filenameWithoutExtension, String extension) {
		int duplicatesCount = 0;

		String filename = filenameWithoutExtension + extension;
		File testFile = new File(folderPath, filename);
		while (testFile.exists()) {
			++duplicatesCount;

			filename = filenameWithoutExtension + duplicatesCount + extension;
			testFile = new File(folderPath, filename);
		}

		return "file://" + folderPath + File.separator + filename;
	}

	private void setFragmentCaptions(int index, boolean show, boolean animate) {
		// Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 while on
		// the last page.
		if (index < 0 || index >= pagerAdapter.getCount())
			return;

		PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
		if (f != null)
			f.setCaptionVisible(show, animate);
	}

	/**
	 * Streams the asset through an 8 KiB buffer into outputFile, creating or truncating it. Errors
	 * from copying or closing are logged and rethrown so copyAssetToGallery can delete the partial
	 * file. Both streams are closed in finally on every path.
	 */
	private static void copyAsset(AssetFileDescriptor input, File outputFile) throws IOException {
		InputStream source = null;
		OutputStream target = null;
		try {
			byte[] inputBuffer = new byte[8192];
			int bytesRead;

			source = new BufferedInputStream(input.createInputStream());
			target = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((bytesRead = source.read(inputBuffer)) != -1)
				target.write(inputBuffer, 0, bytesRead);
		} catch (IOException e) {
			e.printStackTrace();

			throw e;
		} finally {
			try {
				if (source != null)
					source.close();
				if (target != null)
					target.close();
			} catch (IOException e) {
				e.printStackTrace();

				throw e;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent by copying the asset into the app's private files directory,
	 * named with the current time in milliseconds plus the asset's extension. The copy is exposed
	 * through a content URI from the package-name-plus-".provider" authority, with read permission
	 * granted to the receiver. Returns null when sharing is disabled, the index has no asset, or
	 * any step throws.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;

		if (shareEnabled) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String assetPath = getPhotoPath(index);
			if (assetPath != "") {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String tempFilename = System.currentTimeMillis() + extension;
				File tempFile = new File(getFilesDir(), tempFilename);

				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = getAssets().open(assetPath);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int bytesRead;
					out = new FileOutputStream(tempFile);
					// The loop ends on a read that returns 0 or -1.
					while ((bytesRead = in.read(buffer, 0, bufferSize)) > 0)
						out.write(buffer, 0, bytesRead);
					out.close();
					in.close();

					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} catch (Exception e) {
					try {
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					} catch (IOException closeException) {
					}
					// Any failure drops the whole intent rather than sending one without a stream.
					shareIntent = null;
				}
			} else
				shareIntent = null;
		}

		return shareIntent;
	}

	/**
	 * Wraps the share intent in a system chooser; a null from createShareIntent is passed through,
	 * and callers start the chooser only when it is non-null.
	 */
	private Intent createShareChooser(int index) {
		Intent shareChooserIntent = null;

		if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null)
				shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return shareChooserIntent;
	}

	/**
	 * Maps a page index to its asset path inside the gallery folder. It returns an empty string
	 * for out-of-range indices or blank file-name entries, which callers test before opening
	 * assets.
	 */
	private String getPhotoPath(int index) {
		String assetPath = "";

		String[] photoFilesArray = getResources().getStringArray(R.array.Gallery217152_photo_files);
		if (index >= 0 && index < photoFilesArray.length) {
			String filename = photoFilesArray[index];
			if (!"".equals(filename))
				assetPath = "Gallery217152/gallery_705285_623844_217152/" + filename;
		}

		return assetPath;
	}

	/**
	 * On GINGERBREAD and later, or when the fallback chooser is usable, copies the photo to shared
	 * storage and offers its media store URI through an ACTION_ATTACH_DATA chooser, so the user
	 * picks the app that sets it. If no activity handles the chooser, WallpaperFallback is shown
	 * when available, otherwise the asset is written directly through WallpaperManager. Older
	 * platforms without the chooser take only the direct path.
	 */
	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled)
			return;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.canUseChooser()) {
			if (wallpaperEnabled) {
				String assetPath = getPhotoPath(index);
				if (assetPath != "") {
					Uri newFileUri = copyAssetToGallery(index, wallpaperEnabled);
					Uri intentUri = null;

					File wallpaperFile = new File(newFileUri.getPath());
					String wallpaperFilename = wallpaperFile.getAbsolutePath();

					Cursor imagesCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[] {wallpaperFilename}, null);
					if (imagesCursor != null && imagesCursor.moveToFirst()) {
						int id = imagesCursor.getInt(imagesCursor.getColumnIndex(MediaStore.MediaColumns._ID));
						intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						if (wallpaperFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, wallpaperFilename);
							intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (imagesCursor != null)
						imagesCursor.close();

					if (intentUri != null) {
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(intentUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						// The receiving app gets read and write grants on the content URI, and
						// NEW_TASK starts the chooser in its own task.
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e) {
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.show(Gallery217152_Content.this);
							} else {
								try {
									if (assetPath != "") {
										try {
											// Set before setStream so the wallpaper-changed
											// broadcast from this call shows the success toast; it
											// is cleared again if opening or writing fails.
											wallpaperPending = true;
											InputStream in = getResources().getAssets().open(assetPath);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											wallpaperManager.setStream(in);
											in.close();
										} catch (IOException ioException) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ex) {
								}
							}
						}
					}
				}
			}
		} else {
			String assetPath = getPhotoPath(index);
			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream in = getResources().getAssets().open(assetPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(in);
					in.close();
				} catch (IOException ioException) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Request code 2 is matched in onRequestPermissionsResult, which resumes setAsWallpaper for
	 * the current page once write permission is granted.
	 */
	private int storageRequestCode;

	/**
	 * Goes straight to setAsWallpaper when write permission is already granted. Otherwise, when
	 * the platform asks for a rationale, it shows a dialog and requests only on the positive
	 * button; if not, it requests directly.
	 */
	private void requestStoragePermission() {
		storageRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			setAsWallpaper(pager.getCurrentItem());
		else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(Gallery217152_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			} else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, both the page being left and the one coming in from the right are kept
		// in the current caption state, without animation.
		setFragmentCaptions(position, captionsShown, false);
		setFragmentCaptions(position + 1, captionsShown, false);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;

		setFragmentCaptions(position, captionsShown, false);
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Photo";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery217152_activity_title);
	}

	@Override
	protected boolean checkActivityHelper() {
		return themeHelper.check(this, "none");
	}

	@Override
	protected void loadContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public int getThemeResId() {
		// Maps the two unpinned detail themes to their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other theme passes through unchanged.
		int baseThemeResId = super.getThemeResId();

		if (baseThemeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (baseThemeResId == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		else
			return baseThemeResId;
	}

	@Override
	public void refreshAds() {
		super.refreshAds();

		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share, while group 2 is
		// consumed with no action.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled)
						requestStoragePermission();
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent shareChooserIntent = createShareChooser(index);
						if (shareChooserIntent != null)
							startActivity(shareChooserIntent);
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupScreen();

		// Captions default to captionsEnabled on first launch. After recreation the saved
		// "CaptionState" value wins, and it defaults to shown if the key is absent.
		captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);

		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);
		// Converts a 16dp gap between pages to pixels for the screen density, e.g. 32 px at
		// density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (scrollToIndexOnCreate) {
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				index = extras.getInt("index_position", -1);

			// A missing extra gives -1, which keeps the pager on its first page.
			if (index != -1)
				pager.setCurrentItem(index, false);
		}

		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// The share item is added in code rather than from the menu resource, and it is always
		// shown as an action with the share icon.
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				requestStoragePermission();
				return true;
			case R.id.share:
				Intent shareChooserIntent = createShareChooser(pager.getCurrentItem());
				if (shareChooserIntent != null)
					startActivity(shareChooserIntent);
				return true;
			case R.id.captions:
				// The current page animates the change, and every other page still reachable
				// through fragmentRefs switches without animation. Pages created later read
				// captionsShown in getItem.
				captionsShown = !captionsShown;

				int currentPagerItem = pager.getCurrentItem();
				setFragmentCaptions(currentPagerItem, captionsShown, true);

				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = null;
					if (fragmentRef != null)
						fragment = (PhotoViewerFragment) fragmentRef.get();

					if (i != currentPagerItem && fragment != null)
						fragment.setCaptionVisible(captionsShown, false);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only the first result is checked because a single permission is requested.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsWallpaper(pager.getCurrentItem());
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default as onCreate.
		if (savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Read back by onCreate and onRestoreInstanceState after recreation.
		if (icicle != null)
			icicle.putBoolean("CaptionState", captionsShown);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
