/*
 * One screen with two views swapped by visibility: a folder list and a photo grid. onCreate fills
 * the parallel lists mFolderDirs and mFolderPhotos once through loadFolders before the adapters
 * are attached; both adapters read this state, and showPhotos points mPhotos at one folder's list
 * for the grid. mSelected holds absolute paths, so checks survive switching folders and are shared
 * by the grid listener, PhotoAdapter and the confirm button.
 */
package com.dalnorex.sunjincnsfa.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Photo picker. Lists the folders holding .jpg/.jpeg/.png images, found from MediaStore rows plus
 * a walk of external storage (so files MediaStore has not indexed are found too); a tapped folder
 * shows its images in a grid where several can be checked, across folders. 확인 puts the checked
 * absolute paths, in the order checked, after what Globals.getGalleryPhoto() holds and finishes
 * with 1002. 취소, or back from the folder list, finishes with 1005; back from a grid returns to
 * the folders. The caller enforces its own photo limit.
 */
public class GalleryFolderActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes the calling screen checks for.
	 */
	private static final int RESULT_PICKED = 1002, RESULT_CANCEL = 1005;

	/**
	 * Same index in both lists: mFolderDirs.get(i) is a folder path and mFolderPhotos.get(i) its
	 * image paths.
	 */
	private final ArrayList<String> mFolderDirs = new ArrayList<>();
	private final ArrayList<ArrayList<String>> mFolderPhotos = new ArrayList<>();
	/**
	 * Empty until a folder is opened, so the grid adapter starts with no items.
	 */
	private ArrayList<String> mPhotos = new ArrayList<>();	// images of the open folder
	/**
	 * Insertion ordered, which keeps paths in the order they were checked; unchecking and checking
	 * again moves a path to the end.
	 */
	private final LinkedHashSet<String> mSelected = new LinkedHashSet<>();

	private ListView lv_gallery_folder;
	private GridView gv_gallery_photo;
	private TextView tv_gallery_title, tv_gallery_empty;
	private Button btn_gallery_confirm;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_folder);

		mImageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton and is set up only once.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// resetViewBeforeLoading clears a recycled cell before its new image arrives, so a reused
		// view never briefly shows the previous photo.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).build();

		tv_gallery_title = (TextView) findViewById(R.id.tv_gallery_title);
		tv_gallery_empty = (TextView) findViewById(R.id.tv_gallery_empty);
		btn_gallery_confirm = (Button) findViewById(R.id.btn_gallery_confirm);
		lv_gallery_folder = (ListView) findViewById(R.id.lv_gallery_folder);
		gv_gallery_photo = (GridView) findViewById(R.id.gv_gallery_photo);
		findViewById(R.id.btn_gallery_cancel).setOnClickListener(this);
		btn_gallery_confirm.setOnClickListener(this);

		// Must run before the adapters are set, since they read the filled lists for their counts.
		loadFolders();
		lv_gallery_folder.setAdapter(new FolderAdapter());
		gv_gallery_photo.setAdapter(new PhotoAdapter());
		lv_gallery_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(position);
			}
		});
		gv_gallery_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPhotos.get(position);
				// Toggle: remove returns false when the path was not checked, and only then is it
				// added.
				if (!mSelected.remove(path)) {
					mSelected.add(path);
				}
				((CheckBox) view.findViewById(R.id.cb_gallery_photo)).setChecked(mSelected.contains(path));
				updateConfirm();
			}
		});
		// Starts on the folder list, or on the empty message when no folder holds an image.
		showFolders();
		updateConfirm();
	}

	private void loadFolders() {
		// A TreeMap keeps folders sorted by absolute path, and that becomes the list order.
		TreeMap<String, Set<String>> folders = new TreeMap<>();
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			// query may return null, in which case only the file walk supplies folders.
			while (c != null && c.moveToNext()) {
				if (c.getString(0) != null) addImage(folders, new File(c.getString(0)));
			}
		} catch (RuntimeException e) {	// e.g. SecurityException without the storage permission
			Log.w("GalleryFolderActivity", "MediaStore query failed", e);
		} finally {
			if (c != null) c.close();
		}

		// Directories already walked; DCIM and Pictures usually lie under external storage, so the
		// later walks stop at once instead of adding everything twice.
		Set<String> seen = new HashSet<>();
		walk(folders, Environment.getExternalStorageDirectory(), seen);
		walk(folders, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), seen);
		walk(folders, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), seen);

		for (Map.Entry<String, Set<String>> e : folders.entrySet()) {
			ArrayList<String> photos = new ArrayList<>(e.getValue());
			// Sorted by file modification time, newest first; equal times keep their insertion
			// order.
			Collections.sort(photos, new Comparator<String>() {	// newest first
				@Override
				public int compare(String a, String b) {
					return Long.compare(new File(b).lastModified(), new File(a).lastModified());
				}
			});
			mFolderDirs.add(e.getKey());
			mFolderPhotos.add(photos);
		}
	}

	private void walk(TreeMap<String, Set<String>> folders, File dir, Set<String> seen) {
		// A null or unreadable directory gives no file list and is skipped, as is a path already
		// in seen.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || !seen.add(dir.getAbsolutePath())) return;
		for (File f : files) {
			// Hidden entries (names starting with a dot) and any folder or file named Android are
			// skipped.
			if (f.getName().startsWith(".") || f.getName().equals("Android")) continue;
			if (f.isDirectory()) walk(folders, f, seen);
			else addImage(folders, f);
		}
	}

	private void addImage(TreeMap<String, Set<String>> folders, File f) {
		String name = f.getName().toLowerCase();
		// The extension test ignores case, so IMG.JPG counts; paths that are not regular files are
		// dropped.
		if (!(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) || !f.isFile()) return;
		String dir = f.getParentFile().getAbsolutePath();
		// Each folder set is created on its first image, so every folder listed has at least one
		// photo; the set also removes a path found by both MediaStore and the walk.
		if (!folders.containsKey(dir)) folders.put(dir, new LinkedHashSet<String>());
		folders.get(dir).add(f.getAbsolutePath());
	}

	private void showFolders() {
		tv_gallery_title.setText("사진 폴더");
		gv_gallery_photo.setVisibility(View.GONE);
		// With no folders, the list is hidden and the empty message shown instead.
		lv_gallery_folder.setVisibility(mFolderDirs.isEmpty() ? View.GONE : View.VISIBLE);
		tv_gallery_empty.setVisibility(mFolderDirs.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showPhotos(int folder) {
		// The grid reads this folder's list directly, so no copy is made.
		mPhotos = mFolderPhotos.get(folder);
		tv_gallery_title.setText(new File(mFolderDirs.get(folder)).getName());
		((BaseAdapter) gv_gallery_photo.getAdapter()).notifyDataSetChanged();
		// Scrolls the grid back to its first photo, because the same grid is reused for every
		// folder.
		gv_gallery_photo.setSelection(0);
		lv_gallery_folder.setVisibility(View.GONE);
		gv_gallery_photo.setVisibility(View.VISIBLE);
	}

	private void updateConfirm() {
		btn_gallery_confirm.setText(mSelected.isEmpty() ? "확인" : "확인(" + mSelected.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_gallery_cancel:
				setResult(RESULT_CANCEL);
				finish();
				break;
			case R.id.btn_gallery_confirm:
				// Confirming with nothing checked only shows a toast; the screen stays open.
				if (mSelected.isEmpty()) {
					Toast.makeText(this, "사진을 선택해 주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Checked paths are appended in check order to whatever the shared collection
				// already holds.
				Globals.getInstance().getGalleryPhoto().addAll(mSelected);
				setResult(RESULT_PICKED);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back while the grid shows returns to the folder list and keeps every check.
		if (gv_gallery_photo.getVisibility() == View.VISIBLE) {
			showFolders();
		} else {
			setResult(RESULT_CANCEL);
			super.onBackPressed();
		}
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolderDirs.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolderDirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallery_folder_item, parent, false);
			}
			ArrayList<String> photos = mFolderPhotos.get(position);
			((TextView) convertView.findViewById(R.id.tv_gallery_folder_name)).setText(new File(mFolderDirs.get(position)).getName());
			((TextView) convertView.findViewById(R.id.tv_gallery_folder_count)).setText(String.valueOf(photos.size()));
			// photos.get(0) is the folder's newest image and always exists, because folders are
			// only created when an image is added.
			mImageLoader.displayImage("file://" + photos.get(0), (ImageView) convertView.findViewById(R.id.iv_gallery_folder_thumb), mOptions);
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallery_photo_item, parent, false);
			}
			String path = mPhotos.get(position);
			((CheckBox) convertView.findViewById(R.id.cb_gallery_photo)).setChecked(mSelected.contains(path));
			mImageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_gallery_photo), mOptions);
			return convertView;
		}
	}
}
