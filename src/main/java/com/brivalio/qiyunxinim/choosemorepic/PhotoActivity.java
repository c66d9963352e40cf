/*
 * Shows the device's images in a grid and lets the user toggle picks up to a limit worked out from
 * the launch Intent. onCreate computes that limit, wires the views and listeners, then loads the
 * media store at once or after the read-storage permission is granted. Each tap edits the shared
 * selected list, refreshes the done label and redraws the grid so the check marks follow. The done
 * button hands that same list back as the result and closes the screen.
 */
package com.brivalio.qiyunxinim.choosemorepic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Picks up to max_select_count (minus selected_count) pictures of the device's media store,
 * newest first; "done" returns them as gl_arr (ArrayList of PhotoItem).
 */
public class PhotoActivity extends BaseActivity {
	/**
	 * Every row of the media query, in cursor order; grid positions index straight into this list.
	 */
	private final ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	/**
	 * Holds the same instances taken from photos, so contains and remove find them by reference
	 * even if PhotoItem keeps the default equals.
	 */
	private final ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
	private int maxCount;
	private TextView doneTv;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_photo_grid);
		// The limit is what is left for this pick: max 9 with 3 already chosen gives 6, and a
		// seventh new pick shows the max-count toast. This must run before initView, because
		// updateDone prints maxCount.
		maxCount = getIntent().getIntExtra("max_select_count", 9) - getIntent().getIntExtra("selected_count", 0);
		initView();
		initListener();
		backListener(null);
		// Below API 23 the install-time grant is enough; on newer systems a denied request leaves
		// photos empty and the grid blank.
		if (Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		}
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_photo);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		doneTv = (TextView) findViewById(R.id.title_right_tv);
		adapter = new PhotoAdapter();
		((GridView) findViewById(R.id.photo_grid)).setAdapter(adapter);
		updateDone();
	}

	@Override
	protected void initListener() {
		((GridView) findViewById(R.id.photo_grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem item = photos.get(position);
				if (selected.contains(item)) {
					selected.remove(item);
				} else if (selected.size() < maxCount) {
					selected.add(item);
				} else {
					Toast.makeText(PhotoActivity.this, MessageFormat.format(
							getString(R.string.photo_max_count), maxCount), Toast.LENGTH_SHORT).show();
				}
				updateDone();
				// Redraws the visible cells so each check icon matches the new selected state.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries the live selected list, in the order the pictures were
				// picked.
				setResult(RESULT_OK, new Intent().putExtra("gl_arr", selected));
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked; this class makes only one request. A denial loads
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		}
	}

	private void loadPhotos() {
		// The projection order fixes the cursor indices below: 0 is the file path, 1 the display
		// name, 2 the size read as text.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.SIZE },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(new PhotoItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
			cursor.close();
		}
		// Needed because the rows were added after the adapter was attached in initView.
		adapter.notifyDataSetChanged();
	}

	private void updateDone() {
		doneTv.setText(MessageFormat.format(getString(R.string.photo_done), selected.size(), maxCount));
	}

	/** Thumbnails decoded off the UI thread; a recycled cell ignores a late thumbnail. */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell keeps its inflated layout; the check icon and thumbnail are set
				// again below for the new position.
				convertView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item_photo_grid, parent, false);
			}
			final PhotoItem item = photos.get(position);
			((ImageView) convertView.findViewById(R.id.photo_check_iv)).setImageResource(
					selected.contains(item) ? R.drawable.icon_checked : R.drawable.icon_uncheck);
			// Thumbnail loading is handed to CameraActivity, keyed by the item's path.
			CameraActivity.showThumb((ImageView) convertView.findViewById(R.id.photo_iv), item, item.getPath());
			return convertView;
		}
	}
}
