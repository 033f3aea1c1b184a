/*
 * Shows full-screen pictures from the "Pictures" extra in two galleries kept on the same position:
 * a large one built from MAlbumView items and a thumbnail strip. Selecting in either gallery moves
 * the other one, updates the "n/total" counter and records the position. A tap without a drag on
 * the large gallery toggles the overlay content. The zoom buttons and downLoadImage act on the
 * large gallery's currently selected view. seriesName is assigned in initUI and read in
 * initTitleBar, so the title shows it only when initUI runs first.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Picture;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.MAlbumView;
import com.raldero.cl.engine.render.view.MGallery;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;

/**
 * 图片展示页面：处理相册样式
 * 
 */
public class PictureDetailPage extends BasePage {
	private View piectureDetailContent;
	private TextView mPictureSource;
	private ArrayList<Picture> mPictureList;
	private MGallery mAlbumGallery;
	private MGallery mBigAlbumGallery;
	private ImageView mZoomOutButton;
	private ImageView mZoomInButton;
	private TextView mCureentIndex;
	private String seriesName;
	/**
	 * Set by the touch listener on a move and cleared on each down, so an up event can tell a tap
	 * from a drag.
	 */
	private boolean isScroll = false;
	/**
	 * The thumbnail that is currently highlighted. Its tag holds its position so that the next
	 * selection can compare against it.
	 */
	private View tempSelectView = null;
	/**
	 * Starts at the intent's position and follows every selection change in either gallery.
	 */
	private int curSelectPosition = -1;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(seriesName);
		mTitleBar.initLeftButton("", R.drawable.btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.picture_detail_page);
		mPictureSource = (TextView) findViewById(R.id.picture_detail_source);
		mZoomOutButton = (ImageView) findViewById(R.id.zoomOutButton);
		mZoomOutButton.setOnClickListener(mZoomOutButtonClickListener);
		mZoomInButton = (ImageView) findViewById(R.id.zoomInButton);
		mZoomInButton.setOnClickListener(mZoomInButtonClickListener);
		mCureentIndex = (TextView) findViewById(R.id.picture_cur_count);

		Intent intent = getIntent();
		seriesName = intent.getStringExtra("series_name");
		String tempSource = intent.getStringExtra("page_source");
		// The source caption is hidden when StringUtils.isNull reports the extra as missing.
		// Otherwise it is shown with that text.
		if (StringUtils.isNull(tempSource)) {
			mPictureSource.setVisibility(View.GONE);
		} else {
			mPictureSource.setVisibility(View.VISIBLE);
			mPictureSource.setText(tempSource);
		}
		mPictureList = intent.getParcelableArrayListExtra("Pictures");
		int position = intent.getIntExtra("position", 0);
		curSelectPosition = position;

		piectureDetailContent = findViewById(R.id.picture_detail_content);
		mBigAlbumGallery = (MGallery) findViewById(R.id.big_picture_gallery);
		// The large gallery is sized to the full screen width and two thirds of the height, so a
		// 1920-pixel-high screen gives 1280.
		mBigAlbumGallery.setScreenWH(ClApplication.mScreenWidth,(ClApplication.mScreenHeight*2/3));
		mBigAlbumGallery.setAdapter(new BigImageAdapter());
		mBigAlbumGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					isScroll = false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					isScroll = true;
				} else if (action == MotionEvent.ACTION_UP) {
					// An up event with no move since the down counts as a tap. The overlay
					// switches between VISIBLE and INVISIBLE, and INVISIBLE keeps its layout
					// space.
					if (!isScroll) {
						piectureDetailContent
								.setVisibility(piectureDetailContent
										.getVisibility() == View.VISIBLE ? View.INVISIBLE
										: View.VISIBLE);
					}
				}
				// Returning false leaves the event to the gallery, so scrolling and flinging still
				// work.
				return false;
			}
		});
		mBigAlbumGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Both adapters return the position as the item id, so this compares
						// positions. The check stops the two selection listeners from endlessly
						// re-selecting each other.
						if (position != mAlbumGallery.getSelectedItemId()) {
							// The counter is 1-based, so position 0 of 12 pictures shows "1/12".
							mCureentIndex.setText((position + 1) + "/"
									+ mPictureList.size());
							mAlbumGallery.setSelection(position, true);
							curSelectPosition = position;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		mBigAlbumGallery.setSelection(position);

		mAlbumGallery = (MGallery) findViewById(R.id.picture_gallery);
		mAlbumGallery.setAdapter(new ImageAdapter());
		mAlbumGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 大图布局处理: 同时保证小图和大图是相同的position
						if (position != mBigAlbumGallery.getSelectedItemId()) {
							mCureentIndex.setText((position + 1) + "/"
									+ mPictureList.size());
							mBigAlbumGallery.setSelection(position, true);
							curSelectPosition = position;
						}
						// 小图布局处理，同时点中的效果
						if (tempSelectView != null ) {
							// The previous thumbnail loses its highlight only when its recorded
							// position differs, because a recycled view can be the same one that
							// is now selected.
							if((Integer) tempSelectView.getTag() != position) {
								tempSelectView
										.setBackgroundDrawable(null);
							}
						}
						tempSelectView = view;
						// The tag records this view's position for the comparison on the next
						// selection.
						tempSelectView.setTag(position);
						tempSelectView
								.setBackgroundResource(R.drawable.thumbnail_select);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		mAlbumGallery.setSelection(position);
		// The counter is set directly here as well, because the selection listeners skip updating
		// it when both galleries already share the position.
		mCureentIndex.setText((position + 1) + "/" + mPictureList.size());
	}

	private View.OnClickListener mZoomOutButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			narrow();
		}
	};

	private View.OnClickListener mZoomInButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			enlarge();
		}
	};

	private void narrow() {
		// getSelectedView can return null, for example before the gallery has laid out, so zooming
		// does nothing in that case.
		MAlbumView mAlbumView = ((MAlbumView) mBigAlbumGallery.getSelectedView());
		if(mAlbumView != null){
			mAlbumView.zoomOut();
		}
	}

	private void enlarge() {
		MAlbumView mAlbumView = ((MAlbumView) mBigAlbumGallery.getSelectedView());
		if(mAlbumView != null){
			mAlbumView.zoomIn();
		}
	}

	public void downLoadImage(View v) {
		MAlbumView mImageViewTemp = ((MAlbumView) mBigAlbumGallery.getSelectedView());
		// The string returned by saveImageToSDCard is shown through MToastDialog. When it is the
		// camera-folder literal, it is first wrapped in a saved-to sentence.
		String saveResult = mImageViewTemp.saveImageToSDCard();
		if(saveResult == "/sdcard/DCIM/Camera") saveResult = "图片己保存至"+saveResult + "/文件夹";
		MToastDialog.showMsg(PictureDetailPage.this, saveResult,3500);
	}

	/**
	 * Builds the thumbnail cells, reusing convertView when one is given, and loads each picture's
	 * imagePath with thumbnail_b shown as the placeholder.
	 */
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPictureList == null ? 0 : mPictureList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPictureList == null ? null : mPictureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which the selection listeners above rely on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureDetailPage.this)
						.inflate(R.layout.picture_detail_item, null);
			}
			Picture picture = mPictureList.get(position);
			String mSmallPic = picture.imagePath;
			SmartImageView mImageView = (SmartImageView) convertView
					.findViewById(R.id.picture_detail_item);
			mImageView.setAdjustViewBounds(true);
			mImageView.setImageUrl(mSmallPic, R.drawable.thumbnail_b);
			return convertView;
		}
	}

	/**
	 * Builds the large views. A recycled convertView is reused as an MAlbumView; otherwise a new
	 * view is created on a black background, filling the cell and sized the same as the gallery.
	 * Either way, bigImagePath is then loaded into it.
	 */
	private class BigImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPictureList == null ? 0 : mPictureList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPictureList == null ? null : mPictureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Picture picture = mPictureList.get(position);
			String mBigImagePath = picture.bigImagePath;
			MAlbumView mImageViewTemp = null;
			if (convertView != null) {
				mImageViewTemp = (MAlbumView) convertView;
			} else {
				mImageViewTemp = new MAlbumView(PictureDetailPage.this);
				mImageViewTemp.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
				mImageViewTemp.setScreenWH(ClApplication.mScreenWidth,(ClApplication.mScreenHeight*2/3));
				mImageViewTemp.setBackgroundColor(getResources().getColor(android.R.color.black));
			}
			mImageViewTemp.setImageUrl(mBigImagePath);
			return mImageViewTemp;
		}
	}
}
