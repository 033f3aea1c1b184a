/*
 * Shows the "Pictures" extra as a grid that fills in pages of 20. Clicking the final cell loads
 * the next page until the last page is in; any other click opens PictureDetailPage. initTitleBar
 * calls initData, which calls requestPictures, and that uses the adapter created in initUI, so
 * initUI has to run first.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.PictureAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.Picture;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;

import java.util.ArrayList;

/**
 * 图片列表页面
 * 
 */
public class PicturePage extends BasePage {
	private PictureAdapter mPictureAdapter;
	private GridView mPictureGrid;
	/**
	 * The number of pages already added to the adapter. It starts at 0 and stops at mPageCount.
	 */
	private int mCurrentPage = 0;
	private int mPageCount = 1;
	private int mPageSize = 20;
	private ArrayList<Picture> mPictureList;
	/**
	 * Set once the last page is loaded and passed to the adapter. From then on, a click on the
	 * final cell opens that picture.
	 */
	private boolean mHideStatus;
	private String seriesName;
	private String source;

	private final AdapterView.OnItemClickListener mPictureItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Until every page is loaded, the final cell acts as a load-more trigger rather than a
			// picture.
			if (position == (mPictureAdapter.getCount() - 1)) {
				if (mHideStatus) {
					showPictureDetail(position);
				} else {
					requestPictures();
				}
			} else {
				showPictureDetail(position);
			}
		}
	};

	@Override
	public void initTitleBar() {
		initData();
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
		setContentView(R.layout.picture_page);
		mPictureAdapter = new PictureAdapter(PicturePage.this);
		mPictureGrid = (GridView) findViewById(R.id.pictureGrid);
		mPictureGrid.setAdapter(mPictureAdapter);
		mPictureGrid.setVerticalScrollBarEnabled(false);// 关闭滚动条
		mPictureGrid.setOnItemClickListener(mPictureItemClickListener);
	}

	/**
	 * 分页设置
	 */
	public void initData() {
		Intent intent = getIntent();
		seriesName = intent.getStringExtra("series_name");
		source = intent.getStringExtra("page_source");
		mPictureList = intent.getParcelableArrayListExtra("Pictures");
		// Without a list the page shows a message and finishes. initTitleBar still goes on to set
		// up the title bar after this return.
		if (mPictureList == null) {
			MToastDialog.showMsg(this, "数据异常无法加载");
			finish();
			return;
		}
		int mPicturesSize = mPictureList.size();
		// This is ceiling division: 45 pictures give 2 pages with 5 left over, so 3 pages. An
		// empty list gives 0 pages, and requestPictures then adds nothing.
		mPageCount = mPicturesSize / mPageSize;
		if (mPicturesSize % mPageSize != 0) {
			mPageCount++;
		}
		requestPictures();
	}

	private void requestPictures() {
		if (mCurrentPage < mPageCount) {
			mCurrentPage++;
			if (mCurrentPage == mPageCount) {
				mHideStatus = true;
				mPictureAdapter.setHideStatus(mHideStatus);
			}
			// The end of the slice is clamped to the list size. For page 3 of 45 pictures, 60
			// becomes 45, so the slice is 40 to 45.
			int end = mCurrentPage * mPageSize > mPictureList.size() ? mPictureList.size()
					: mCurrentPage * mPageSize;
			mPictureAdapter.addData(mPictureList.subList((mCurrentPage - 1) * mPageSize, end));
		}
	}

	private void showPictureDetail(int position) {
		// Only the pictures loaded so far are passed on, and the position indexes into that list.
		ArrayList<Picture> pictures = mPictureAdapter.getData();
		Intent toIntent = new Intent(this, PictureDetailPage.class);
		toIntent.putExtra("position", position);
		toIntent.putExtra("page_source", source);
		toIntent.putExtra("series_name", seriesName);
		toIntent.putParcelableArrayListExtra("Pictures", pictures);
		toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
		startActivity(toIntent);
	}
}
