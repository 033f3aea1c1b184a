/*
 * Shows the header panel from a MaintenanceManager record: date, weekday, city button, restriction
 * numbers, three number fields, three image and text pairs, and a value whose colour comes from
 * getAqiColor. init inflates and binds the views once, and the caller must call updateUI to fill
 * them, since init does not.
 */
package com.raldero.cl.application.manager;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.CityPage;

/**
 * 顶部天气等信息
 */
public class PanContentView extends LinearLayout {
	private Context mContext;

	private TextView mPanDay, mPanWeek, mPanWeather1, mPanWeather2,
			mPanWeather3;
	private TextView mPanXX1, mPanXX2, mPanXXComma, mPanYJ1, mPanYJ2, mPanYJ3,
			mPanXC, mPanKQZL, mPanKQZL_TS;
	private ImageView mPanWeatherPic1, mPanWeatherPic2, mPanWeatherPic3;
	private Button mPanCity;

	private MaintenanceManager mMaintenanceManager;
	private LocationManager mLocationManager;

	public PanContentView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PanContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is inflated with this view as its root, so lookups through v find the
		// children just added.
		View v = inflater.inflate(R.layout.pen_content, this);

		mPanDay = (TextView) v.findViewById(R.id.main_day);
		mPanCity = (Button) v.findViewById(R.id.main_city);
		// The city button opens CityPage with the "locationed" extra set to true.
		mPanCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, CityPage.class)
						.putExtra("locationed", true));
			}
		});
		mPanWeek = (TextView) v.findViewById(R.id.main_week);
		mPanXX1 = (TextView) v.findViewById(R.id.main_xianxing1);
		mPanXX2 = (TextView) v.findViewById(R.id.main_xianxing2);
		mPanXXComma = (TextView) v.findViewById(R.id.main_xianxing_comma);
		mPanYJ1 = (TextView) v.findViewById(R.id.main_youjia1);
		mPanYJ2 = (TextView) v.findViewById(R.id.main_youjia2);
		mPanYJ3 = (TextView) v.findViewById(R.id.main_youjia3);
		mPanWeather1 = (TextView) v.findViewById(R.id.main_weather1);
		mPanWeather2 = (TextView) v.findViewById(R.id.main_weather2);
		mPanWeather3 = (TextView) v.findViewById(R.id.main_weather3);
		mPanWeatherPic1 = (ImageView) v.findViewById(R.id.main_weather_pic1);
		mPanWeatherPic2 = (ImageView) v.findViewById(R.id.main_weather_pic2);
		mPanWeatherPic3 = (ImageView) v.findViewById(R.id.main_weather_pic3);
		mPanXC = (TextView) v.findViewById(R.id.main_xiche);
		mPanKQZL = (TextView) v.findViewById(R.id.main_zhiliangzhi);
		mPanKQZL_TS = (TextView) v.findViewById(R.id.main_zhiliangzhi_tip);

		// Both managers are fetched once here and kept; if MaintenanceManager.getInstance returned
		// null, updateUI would throw.
		mMaintenanceManager = MaintenanceManager.getInstance(mContext);
		mLocationManager = LocationManager.getInstance(mContext);
	}

	public void updateUI() {
		mPanDay.setText(mMaintenanceManager.getDate());
		mPanWeek.setText(mMaintenanceManager.getWeek());

		mPanCity.setText(mLocationManager.getCityName());

		// The "不限行" literal returned by getXX is the same interned string as this one, so the
		// reference test matches that case.
		Object xx = mMaintenanceManager.getXX(",");
		if (xx == "不限行") {
			mPanXXComma.setText("不限行");
			mPanXX1.setVisibility(View.GONE);
			mPanXX2.setVisibility(View.GONE);
		} else {
			// Any other result is split on the comma. "--" gives one part and falls into the 不限行
			// display, while "3,8" gives two parts shown joined by "和".
			String[] limitNumber = ((String) xx).split(",");
			mPanXX1.setVisibility(View.VISIBLE);
			mPanXX2.setVisibility(View.VISIBLE);
			if (limitNumber.length != 2
					|| (limitNumber[0].equals("-") && limitNumber[1]
							.equals("-"))) {
				mPanXXComma.setText("不限行");
				mPanXX1.setVisibility(View.GONE);
				mPanXX2.setVisibility(View.GONE);
			} else {
				mPanXXComma.setText("和");
				mPanXX1.setText(limitNumber[0]);
				mPanXX2.setText(limitNumber[1]);
			}
		}

		mPanYJ1.setText(mMaintenanceManager.getOil0());
		mPanYJ2.setText(mMaintenanceManager.getOil93());
		mPanYJ3.setText(mMaintenanceManager.getOil97());

		// When no image is found, C.INVALID is passed straight to setImageResource.
		mPanWeatherPic1.setImageResource(mMaintenanceManager.getJdimg());
		mPanWeatherPic2.setImageResource(mMaintenanceManager.getMdimg());
		mPanWeatherPic3.setImageResource(mMaintenanceManager.getHdimg());

		mPanWeather1.setText(mMaintenanceManager.getJtemp());
		mPanWeather2.setText(mMaintenanceManager.getMtemp());
		mPanWeather3.setText(mMaintenanceManager.getHtemp());

		mPanXC.setText(mMaintenanceManager.getXiche());

		mPanKQZL.setText(mMaintenanceManager.getAqi());
		// getAqiColor returns a colour resource id, so it is resolved through getResources before
		// being applied.
		mPanKQZL.setTextColor(getResources().getColor(
				mMaintenanceManager.getAqiColor()));
		mPanKQZL_TS.setText(mMaintenanceManager.getAqiTip());
	}
}
