/*
 * Keeps a fuel log: the entries held in OilManager's queue are listed through OilLogAdapter, and
 * an average consumption figure is shown above them. An inline panel, shown and hidden by
 * changeOilDialog, collects the date, mileage and litres; addLog validates them and adds an Oil
 * entry to the manager. The title bar's right button switches the rows between normal and delete
 * mode. After every add, after every delete and in onStart, updateAverage refreshes the list, the
 * empty-state text and the average label from the manager.
 */
package com.raldero.cl.application;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.OilLogAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.OilManager;
import com.raldero.cl.application.model.Oil;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.StringUtils;

import java.util.Calendar;

public class OilComputingPage extends BasePage {

	private TextView mRightBtn;
	private ListView oilListView;
	private OilLogAdapter mOilLogAdapter;
	private TextView oilAverage;
	private TextView oilLogNull;
	/**
	 * This calendar is static and so shared by every instance of the page. showDatePick resets it
	 * to the current time before reading today's date from it.
	 */
	private static final Calendar calendar = Calendar.getInstance();
	private View addOilDialog;
	private TextView addOilTime;
	private EditText addOilMileage;
	private EditText addOilLite;
	private Button addCancel;
	private Button addOk;
	// 记录当前状态 true 完成. false 编辑
	private boolean isOk = true;
	/**
	 * The animation is loaded the first time the panel opens and set back to null when the panel
	 * closes, so it is reloaded on the next open.
	 */
	private Animation animation = null;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Each tap flips isOk and hands the new value to changeEditState, which switches the
		// button text between 编辑 and 完成.
		mRightBtn = mTitleBar.initRightButton("编辑",
				-1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOk = !isOk;
						changeEditState(isOk);
					}
				});
	}

	/**
	 * 改变编辑状态
	 * 
	 * @param isOk
	 *            true:完成 false：编辑
	 */
	private void changeEditState(boolean isOk) {
		// 更新Item中的delView。
		if (mOilLogAdapter != null && mOilLogAdapter.getCount() > 0) {
			// The adapter's flag is the inverse of isOk: done mode means not editing. The call is
			// skipped while the adapter is null or has no rows.
			mOilLogAdapter.updateIsEditing(!isOk);
		}
		// 变更按钮文字

		if (isOk) {
			// 完成模式
			mRightBtn.setText("编辑");
		} else {
			mRightBtn.setText("完成");
		}
		// This keeps the field matching the argument for any caller that passes a state directly.
		this.isOk = isOk;
	}

	@Override
	public void initUI() {
		setContentView(R.layout.oil_computing_page);
		oilListView = (ListView) findViewById(R.id.oilList);
		// delClickListener is a final field set when the object is built, so it is already
		// assigned when initUI passes it here.
		mOilLogAdapter = new OilLogAdapter(OilComputingPage.this, delClickListener);
		oilListView.setAdapter(mOilLogAdapter);

		oilAverage = (TextView) findViewById(R.id.oil_average);
		oilLogNull = (TextView) findViewById(R.id.oil_log_null);
		initOilDailg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing in onStart makes the list and the average match the manager's queue each time
		// the page becomes visible.
		updateAverage();
	}

	private void initOilDailg() {
		addOilDialog = findViewById(R.id.oil_dialog);
		addOilDialog.setVisibility(View.GONE);

		addOilTime = (TextView) addOilDialog.findViewById(R.id.oil_createtime);
		// The date defaults to today. Only showDatePick changes it afterwards.
		addOilTime.setText(DateUtils.getCurDate(false));
		addOilMileage = (EditText) addOilDialog.findViewById(R.id.oil_mileage);
		addOilLite = (EditText) addOilDialog.findViewById(R.id.oil_liter);
		addCancel = (Button) addOilDialog.findViewById(R.id.add_cancel);
		addCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOilDialog(false);
			}
		});
		addOk = (Button) addOilDialog.findViewById(R.id.add_ok);
		addOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes only after an entry was stored. When validation fails it stays
				// open behind the toast message.
				if (addLog()) {
					updateAverage();
					changeOilDialog(false);
				}
			}
		});
	}

	private final View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked delete view is expected to carry its Oil entry as its tag. The entry is
			// removed from the manager, and then the screen is redrawn.
			Oil temp = (Oil) v.getTag();
			OilManager.getInstance(OilComputingPage.this)
					.removeOilFromQueue(temp);
			updateAverage();
		}

	};

	/**
	 * Takes a View so it can act as a click handler. It opens a picker on today's date and accepts
	 * only dates that are not in the future.
	 */
	public void showDatePick(View v) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int years,
							int monthOfYear, int dayOfMonth) {
						// The check compares the year first, then the month, then the day. For
						// example, with today at month index 4, day 10, picking month 4 day 11 is
						// an error, while month 3 day 30 is accepted.
						boolean errorDate = false;
						if (years > year) {
							errorDate = true;
						} else if (years == year) {
							if (monthOfYear > month) {
								errorDate = true;
							} else if (monthOfYear == month) {
								if (dayOfMonth > day) {
									errorDate = true;
								}
							}
						}
						if (errorDate) {
							MToastDialog.showMsg(OilComputingPage.this, "选择日期超出当前时期");
						} else {
							// monthOfYear is zero-based, hence the +1. Parts are not zero-padded,
							// so the fifth of March is written as year-3-5.
							addOilTime.setText(years + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}

					}
				}, year, month, day);
		dpd.show();
	}

	/**
	 * 添加日志
	 * 
	 * @param v
	 */
	public void toAddLog(View v) {
		changeOilDialog(true);
	}

	public void toCloseDialog(View v) {
		changeOilDialog(false);
	}

	private void changeOilDialog(boolean isShow) {
		if (isShow) {
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(this,
						R.anim.oil_dialog_open);
			}
			// Clearing first lets the cached animation start again from the beginning on each
			// open.
			addOilDialog.clearAnimation();
			addOilDialog.setAnimation(animation);
		} else {
			addOilDialog.clearAnimation();
			animation = null;
		}
		addOilDialog.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns true only when an entry was stored. The checks run in this order: the date is
	 * non-empty, the mileage is non-empty, the mileage is greater than the last recorded one, and
	 * the litres are non-empty. Each failure shows its own message.
	 */
	private boolean addLog() {
		boolean added = false;
		String time = addOilTime.getText().toString();
		if (StringUtils.isNull(time)) {
			MToastDialog.showMsg(OilComputingPage.this, "时间格式不正确");
		} else {
			String mileage = addOilMileage.getText().toString();
			if (StringUtils.isNull(mileage)) {
				MToastDialog.showMsg(OilComputingPage.this, "当前里程数不得为空");
			} else {
				long curMileage = OilManager.getInstance(OilComputingPage.this)
						.getLastMileage();
				try {
					// With a last mileage of 1200, an entry of 1200 is rejected and 1201 passes.
					// If the text does not parse as an int, the exception is swallowed and this
					// check is skipped.
					if (Integer.parseInt(mileage) <= curMileage) {
						MToastDialog.showMsg(OilComputingPage.this,
								"输入的里程应大于：" + curMileage);
						return added;
					}
				} catch (Exception e) {
				}
				String lite = addOilLite.getText().toString();
				if (StringUtils.isNull(lite)) {
					MToastDialog.showMsg(OilComputingPage.this, "加油量不得为空");
				} else {
					// The keyboard is hidden before the entry is stored and the panel is closed.
					hideInputMethod(addOilTime);
					Oil mOil = new Oil();
					mOil.createTime = time;
					mOil.mileage = Long.parseLong(mileage);
					// The litres are parsed as a whole long number.
					mOil.liter = Long.parseLong(lite);
					OilManager.getInstance(OilComputingPage.this).addOilToQueue(
							mOil);
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * Called after every data change. It redraws the rows, swaps the list for the empty-log text
	 * when the queue is empty, and shows "--" in place of the average when the manager returns
	 * none.
	 */
	private void updateAverage() {
		if (mOilLogAdapter != null) {
			mOilLogAdapter.notifyDataSetChanged();
		}
		if (StringUtils.isEmpty(OilManager.getOilQueue())) {
			oilLogNull.setVisibility(View.VISIBLE);
			oilListView.setVisibility(View.GONE);
		} else {
			oilLogNull.setVisibility(View.GONE);
			oilListView.setVisibility(View.VISIBLE);
		}

		if (oilAverage != null) {

			String tempAverage = OilManager.getOilAverage();
			if (!StringUtils.isNull(tempAverage)) {
				oilAverage.setText("当前平均油耗为：" + tempAverage + "升/百公里");
			} else {
				oilAverage.setText("当前平均油耗为：--升/百公里");
			}
		}
	}
}
