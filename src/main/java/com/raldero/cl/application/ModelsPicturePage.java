/*
 * Shows three picture categories of one model series (exterior, interior, detail) as tiles, each
 * with a count and a cover image, and opens a gallery page for a tapped tile. initTitleBar reads
 * the intent and sends the first request. handleTask fills the tile for the category named by
 * picType, then advances picType and requests the next, so the three requests run one after
 * another. picType ties each response to its tile, so only one request may be in flight at a time.
 * The parsed lists stay in fields that toPictureDetailPage later hands to PicturePage.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Picture;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModelsPicturePage extends BasePage {

	public final static String PICTURE_EXTERIOR = "A";
	public final static String PICTURE_INTERIOR = "B";
	public final static String PICTURE_DETAIL = "C";

	/**
	 * Tile width is half the screen width minus 30, read once when the class loads; for a 720
	 * pixel screen that is 360 - 30 = 330.
	 */
	private final static int TEMP_W = (ClApplication.mScreenWidth >> 1) - 30;
	/**
	 * Height keeps a 4:3 ratio with integer division, so 330 gives 990 / 4 = 247.
	 */
	private final static int TEMP_H = TEMP_W * 3 / 4;

	/**
	 * Category of the request in flight and of the next response to arrive; handleTask moves it
	 * from exterior to interior to detail, and it is compared by reference against the constants
	 * above.
	 */
	private String picType = PICTURE_EXTERIOR;

	private SmartImageView mPictureExteriorView, mPictureInteriorView, mPictureDetailView;
	private TextView mPictureExteriorCount, mPictureInteriorCount, mPictureDetailCount;
	private View mPictureExteriorCountTip, mPictureInteriorCountTip, mPictureDetailCountTip;

	@Override
	public void initTitleBar() {
		// initData runs here, so the first request goes out while the title bar is built;
		// handlePictures later uses views found in initUI, so those must exist before any response
		// arrives.
		initData();
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(mModelName);
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.models_picture_page);
		((View) findViewById(R.id.picture_exterior).getParent()).setLayoutParams(new LinearLayout.LayoutParams(TEMP_W, TEMP_H));
		mPictureExteriorView = (SmartImageView) findViewById(R.id.picture_exterior_image);
		mPictureExteriorCount = (TextView) findViewById(R.id.picture_exterior_count);
		mPictureExteriorCountTip = findViewById(R.id.picture_exterior_count_tip);
		// The count tips start visible, and handlePictures hides one only when its category
		// returns at least one picture.
		mPictureExteriorCountTip.setVisibility(View.VISIBLE);

		((View) findViewById(R.id.picture_interior).getParent()).setLayoutParams(new LinearLayout.LayoutParams(TEMP_W, TEMP_H));
		mPictureInteriorView = (SmartImageView) findViewById(R.id.picture_interior_image);
		mPictureInteriorCount = (TextView) findViewById(R.id.picture_interior_count);
		mPictureInteriorCountTip = findViewById(R.id.picture_interior_count_tip);
		mPictureInteriorCountTip.setVisibility(View.VISIBLE);

		((View) findViewById(R.id.picture_detail).getParent()).setLayoutParams(new LinearLayout.LayoutParams(TEMP_W, TEMP_H));
		mPictureDetailView = (SmartImageView) findViewById(R.id.picture_detail_image);
		mPictureDetailCount = (TextView) findViewById(R.id.picture_detail_count);
		mPictureDetailCountTip = findViewById(R.id.picture_detail_count_tip);
		mPictureDetailCountTip.setVisibility(View.VISIBLE);
	}

	private String mModelName, mSeriesId;

	public void initData() {
		mModelName = getIntent().getStringExtra("Model_Name");
		mSeriesId = getIntent().getStringExtra("Series_Id");

		if (StringUtils.isNull(mModelName)) {
			finish();
		}
		requestPictures();
	}

	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("pType", picType);
		params.put("seriesId", mSeriesId);
		return params;
	}

	private void requestPictures() {
		Task t = new Task(this, "http://api.autotool.example/mobile/downScenePicInfo.do");
		t.setOwner(this);
		t.setParameter(getRequestParams());
		IOManager.getInstance().addTask(t);
	}

	private String getProgressTip() {
		return (picType == PICTURE_EXTERIOR ? "获取[外观]图片" : (picType == PICTURE_INTERIOR ? "获取[内饰]图片" : "获取[细节]图片"));
	}

	private final Gson mGson = new Gson();

	/**
	 * Returns null when StringUtils.isNull rejects the input, which is how failed responses arrive
	 * here; otherwise Gson needs the TypeToken because the list's element type is erased at
	 * runtime.
	 */
	private ArrayList<Picture> parserJsonData(String jsonStr) {
		ArrayList<Picture> list = null;
		if (!StringUtils.isNull(jsonStr)) {
			Type type = new TypeToken<List<Picture>>() {
			}.getType();
			list = mGson.fromJson(jsonStr, type);
		}
		return list;
	}

	@Override
	public void handleTask(Task task, int what) {
		if (task != null) {
			// Success, failure and exception all end the current step, but only success supplies
			// data, so a failed category leaves its field null while the chain still moves on;
			// other event codes are ignored.
			if (what == IEvent.OP_SUCCESS || what == IEvent.OP_FAIL || what == IEvent.OP_EXCEPTION) {
				// task finished or failed: show this type, then request the next one
				String data = what == IEvent.OP_SUCCESS ? task.getData().toString() : null;
				ArrayList<Picture> mPictures = parserJsonData(data);
				handlePictures(mPictures); // an empty category is kept: a tap on it says 暂无对应图片
				// The toast also fires for a successful response that parses to an empty JSON
				// array.
				if (mPictures == null || mPictures.isEmpty()) {
					MToastDialog.showMsg(ModelsPicturePage.this, getProgressTip() + "  失败");
				}

				// After detail neither branch matches, so the chain stops after three responses.
				if (picType == PICTURE_EXTERIOR) {
					picType = PICTURE_INTERIOR;
					requestPictures();
				} else if (picType == PICTURE_INTERIOR) {
					picType = PICTURE_DETAIL;
					requestPictures();
				}

			}
		}
	}

	private ArrayList<Picture> mExteriors, mInteriors, mDetails;

	/**
	 * Stores the list in the field for the current picType, where any value other than exterior or
	 * interior counts as detail. With 5 pictures, the tip is hidden, the count reads "5" and the
	 * first picture's bigImagePath becomes the cover; an empty or null list is stored but leaves
	 * the tile unchanged.
	 */
	private void handlePictures(ArrayList<Picture> mPictures) {
		if (picType == PICTURE_EXTERIOR) {
			mExteriors = mPictures;
			int size = mExteriors != null && !mExteriors.isEmpty() ? mExteriors.size() : 0;
			if (size > 0) {
				mPictureExteriorCountTip.setVisibility(View.INVISIBLE);
				((View) mPictureExteriorCount.getParent()).setVisibility(View.VISIBLE);
				mPictureExteriorCount.setText(String.valueOf(size));
				mPictureExteriorView.setImageUrl(mExteriors.get(0).bigImagePath);
			}
		} else if (picType == PICTURE_INTERIOR) {
			mInteriors = mPictures;
			int size = mInteriors != null && !mInteriors.isEmpty() ? mInteriors.size() : 0;
			if (size > 0) {
				mPictureInteriorCountTip.setVisibility(View.INVISIBLE);
				((View) mPictureInteriorCount.getParent()).setVisibility(View.VISIBLE);
				mPictureInteriorCount.setText(String.valueOf(size));
				mPictureInteriorView.setImageUrl(mInteriors.get(0).bigImagePath);
			}
		} else {
			mDetails = mPictures;
			int size = mDetails != null && !mDetails.isEmpty() ? mDetails.size() : 0;
			if (size > 0) {
				mPictureDetailCountTip.setVisibility(View.INVISIBLE);
				((View) mPictureDetailCount.getParent()).setVisibility(View.VISIBLE);
				mPictureDetailCount.setText(String.valueOf(size));
				mPictureDetailView.setImageUrl(mDetails.get(0).bigImagePath);
			}
		}
	}

	/**
	 * Picks the stored list by the tapped view's id. A null list means that category has not
	 * loaded or has failed, and the tap is ignored; an empty list or an unknown id shows a
	 * no-pictures toast. The model name, the list, the title colour and the category label are
	 * sent to PicturePage.
	 */
	public void toPictureDetailPage(View view) {
		String source = "";
		ArrayList<Picture> pictures = null;
		Intent toIntent = new Intent(this, PicturePage.class);
		switch (view.getId()) {
		case R.id.picture_exterior:
			if (mExteriors != null) {
				source = "外观";
				pictures = mExteriors;
			} else {
				return;
			}
			break;
		case R.id.picture_interior:
			if (mInteriors != null) {
				source = "内饰";
				pictures = mInteriors;
			} else {
				return;
			}
			break;
		case R.id.picture_detail:
			if (mDetails != null) {
				source = "细节";
				pictures = mDetails;
			} else {
				return;
			}
			break;
		default:
			break;
		}
		if (pictures != null && pictures.size() > 0) {
			toIntent.putExtra("series_name", mModelName);
			toIntent.putParcelableArrayListExtra("Pictures", pictures);
			toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
			toIntent.putExtra("page_source", source);
			startActivity(toIntent);
		} else {
			MToastDialog.showMsg(this, "暂无对应图片");
		}
	}
}
