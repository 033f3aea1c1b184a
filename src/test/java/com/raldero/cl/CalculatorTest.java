/*
 * Drives the purchase cost calculator, its fee and insurance pages, the model catalogue and the
 * fuel log through their visible texts, checking the amounts shown for given inputs. Pages are
 * opened from the home screen or started directly. The insurance page's result is fed back with
 * receiveResult, and a picked model arrives as a new intent on the purchase page's controller. The
 * fuel log tests restart the app through its exit and fresh singletons to check that entries are
 * kept.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raldero.cl.application.CarComputingPage;
import com.raldero.cl.application.InsurancePage;
import com.raldero.cl.application.ModelsPage;
import com.raldero.cl.application.OilComputingPage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.OilManager;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The purchase cost calculator with its fee and insurance pages, and the fuel log. */
public class CalculatorTest extends AppTest {

	private static void enter(Activity page, int id, String text) {
		// Pages without that form, such as the purchase and insurance pages, are searched from the
		// whole window.
		View form = page.findViewById(R.id.oil_dialog); // the fuel log's rows have ids of its form
		((EditText) (form != null ? form : page.getWindow().getDecorView()).findViewById(id)).setText(text);
	}

	/** Picks a choice in one of the insurance page's choice dialogs. */
	private static void choose(InsurancePage page, int row, String choice) {
		page.findViewById(row).performClick();
		// The row's click opens the choice dialog, which is taken as the latest dialog; the choice
		// is then clicked by its exact text.
		find(dialog().getWindow().getDecorView(), choice).performClick();
	}

	/** Back from the insurance page with its result. */
	private static void returnTo(CarComputingPage page, InsurancePage insurance) {
		click(insurance, "返回");
		// Hands the purchase page the insurance page's result code, matched by the intent it was
		// started with, and no data intent.
		shadowOf(page).receiveResult(insurance.getIntent(), shadowOf(insurance).getResultCode(), null);
	}

	@Test
	public void purchaseCostFromATypedPrice() {
		CarComputingPage page = open(home(), "购车计算");
		enter(page, R.id.barePrice, "100000");
		// tax 100000/1.17*10% = 8547 + 1930; insurance 971+1200+1000+150+150+434+194+50+570
		assertEquals("10477 元", shown(page, R.id.needSpend));
		assertEquals("4719 元", shown(page, R.id.insurance));
		// The full price is shown in units of 10,000: 100000 + 10477 + 4719 = 115196, shown as
		// 11.52.
		assertEquals("11.52", shown(page, R.id.fullAmountSum));

		click(page, "贷款");
		click(page, "50%");
		click(page, "3年");
		// down 50000; month 50000/36 = 1388.89 * 1.09569 = 1522; total 65196 + 36*1522
		String loan = text(page);
		// 65196 is 50000 + 10477 + 4719; the total 119988 shows as 12.00, and 119988 − 115196
		// gives the 4792 extra over full payment.
		assertTrue(loan, loan.contains("贷款购车总价：\n12.00\n万元\n首付款：\n65196\n元\n月供：\n1522\n元\n总计付款：\n119988\n元\n比全款多花：\n4792\n"));
		click(page, "全款");
		assertEquals(View.GONE, page.findViewById(R.id.creditC).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fullAmountC).getVisibility());
	}

	@Test
	public void feeAndInsurancePagesShowTheBreakdownAndTheChoiceIsKept() {
		CarComputingPage page = start(new Intent(RuntimeEnvironment.getApplication(), CarComputingPage.class));
		enter(page, R.id.barePrice, "100000");
		click(page, "必要花费：");
		String fees = text(next(page));
		// The listed fees add up to the total: 8547 + 500 + 480 + 950 = 10477.
		assertTrue(fees, fees.contains("必要花费合计：\n10477\n元\n购置税\n8547元\n") && fees.contains("上牌费用\n500元")
				&& fees.contains("车船使用税\n480元") && fees.contains("交强险\n950元"));

		click(page, "商业保险：");
		InsurancePage insurance = next(page);
		assertEquals("4719", shown(insurance, R.id.sum));
		choose(insurance, R.id.thridInsuranceB, "50万");
		// 1293 + 1200 + 1000 + 150 + 150 + (1293+1200)*20% + 1293*20% + 50 + 570
		assertEquals("50万 1293 499 259 5171", shown(insurance, R.id.thridInsuranceTip) + " " + shown(insurance, R.id.thridInsurance) + " "
				+ shown(insurance, R.id.deductibleInsurance) + " " + shown(insurance, R.id.liabilityInsurance) + " " + shown(insurance, R.id.sum));
		returnTo(page, insurance);
		assertEquals("5171 元", shown(page, R.id.insurance));
		// 100000 + 10477 + 5171 = 115648, shown as 11.56.
		assertEquals("11.56", shown(page, R.id.fullAmountSum));

		click(page, "商业保险：");
		// Reopening shows 50万 again, so the choice outlives the insurance page.
		assertEquals("50万", shown(next(page), R.id.thridInsuranceTip));
	}

	@Test
	public void aModelPickedInTheCatalogueFillsInNameAndPrice() {
		// Built through a controller so that newIntent can deliver the model picked in the
		// catalogue.
		ActivityController<CarComputingPage> controller = Robolectric.buildActivity(CarComputingPage.class,
				new Intent(RuntimeEnvironment.getApplication(), CarComputingPage.class).putExtra("page_title_color", "#2980B9")).setup();
		CarComputingPage page = controller.get();
		click(page, "车型：");
		Intent brand = shadowOf(page).getNextStartedActivity();
		assertEquals(C.IS_CARCOMPUTING, brand.getIntExtra("select_model", 0));

		Series series = new Series();
		series.seriesId = "901";
		series.seriesName = "速腾";
		ModelsPage models = start(new Intent(RuntimeEnvironment.getApplication(), ModelsPage.class).putExtra("Series", series)
				.putExtra("select_model", brand.getIntExtra("select_model", 0)).putExtra("page_title_color", "#2980B9"));
		ListView list = models.findViewById(R.id.modelsList);
		// The rows appear only when the model list's answer arrives from the background threads,
		// hence the wait.
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(text(list.getChildAt(1)), text(list.getChildAt(1)).startsWith("1.4T 自动豪华型\n指导价:\n19.99万元"));
		list.performItemClick(list.getChildAt(1), 1, 1);

		// The intent the models page started is delivered as a new intent to the purchase page,
		// which is already running.
		controller.newIntent(shadowOf(models).getNextStartedActivity());
		assertEquals("速腾 1.4T 自动豪华型", shown(page, R.id.modelsName));
		assertEquals("199900", shown(page, R.id.barePrice));
		// Same rule as for 100000: 199900/1.17*10% = 17085, plus 1930 gives 19015.
		assertEquals("19015 元", shown(page, R.id.needSpend));
		assertEquals("22.64", shown(page, R.id.fullAmountSum));
	}

	@Test
	public void purchaseRules() {
		ActivityController<CarComputingPage> controller = Robolectric.buildActivity(CarComputingPage.class).setup();
		CarComputingPage page = controller.get();
		enter(page, R.id.barePrice, "100000");
		// Clearing the price zeroes every amount, shown as 0元 with no space, and the fee page then
		// leaves out the fixed fees.
		enter(page, R.id.barePrice, "");
		assertEquals("0元 0元 0", shown(page, R.id.needSpend) + " " + shown(page, R.id.insurance) + " " + shown(page, R.id.fullAmountSum));
		click(page, "必要花费：");
		String fees = text(next(page));
		assertTrue(fees, fees.contains("必要花费合计：\n0\n") && !fees.contains("500元") && !fees.contains("950元"));

		// a model without a price
		enter(page, R.id.barePrice, "100000");
		// A selection with a model name but no price sets the price to 0 and the fees with it,
		// even though a price was typed before.
		controller.newIntent(new Intent("car_computing_select_car").putExtra("Model_Name", "速腾 1.6L"));
		assertEquals("速腾 1.6L 0 0元", shown(page, R.id.modelsName) + " " + shown(page, R.id.barePrice) + " " + shown(page, R.id.needSpend));

		// the choices made on the insurance page are the ones the purchase page counts
		enter(page, R.id.barePrice, "100000");
		click(page, "商业保险：");
		InsurancePage insurance = next(page);
		// These clicks turn the two covers off, which then show 0 and add nothing to the sum.
		click(insurance, "车辆损失险");
		click(insurance, "自燃损失险");
		choose(insurance, R.id.glassBreakageB, "进口");
		choose(insurance, R.id.bodyScratchesB, "2万");
		enter(insurance, R.id.vehicleLiabilityInsurance, "200");
		// 971 + 0 + 1000 + 250 + 0 + 971*20% + 194 + 200 + 1140
		assertEquals("0 250 0 194 1140 3949", shown(insurance, R.id.vehicleInsurance) + " " + shown(insurance, R.id.glassBreakage) + " "
				+ shown(insurance, R.id.naturalDamage) + " " + shown(insurance, R.id.deductibleInsurance) + " "
				+ shown(insurance, R.id.bodyScratches) + " " + shown(insurance, R.id.sum));
		returnTo(page, insurance);
		assertEquals("3949 元", shown(page, R.id.insurance));

		click(page, "商业保险：");
		insurance = next(page);
		// The reopened insurance page starts from the choices made before, not from its defaults.
		assertEquals("3949", shown(insurance, R.id.sum));
		click(insurance, "车上人员责任险");
		// Turning this row off lowers the sum by 200, from 3949 to 3749.
		assertEquals("3749", shown(insurance, R.id.sum));
		returnTo(page, insurance);
		assertEquals("3749 元", shown(page, R.id.insurance));
	}

	private static void addLog(OilComputingPage page, String km, String litres) {
		click(page, "添加加油记录");
		enter(page, R.id.oil_mileage, km);
		enter(page, R.id.oil_liter, litres);
		// 确定 saves the entry and closes the form; on invalid input the form stays open and a toast
		// says why.
		click(page, "确定");
	}

	private static void pickDate(OilComputingPage page, int year, int month, int day) {
		// Months are 0-based, so pickDate(page, 2013, 4, 1) gives 2013-5-1.
		page.findViewById(R.id.oil_createtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void fuelLogAveragesDeletesAndIsKept() throws Exception {
		OilComputingPage page = open(home(), "油耗计算");
		click(page, "添加加油记录");
		pickDate(page, 2013, 4, 1);
		// The form is cancelled, yet the rows below carry the picked 2013-5-1, so the date stays
		// set for the following entries.
		click(page, "取消");
		addLog(page, "12000", "40");
		addLog(page, "12700", "35");
		// 40 L used over 700 km
		assertEquals("当前平均油耗为：5.71升/百公里", shown(page, R.id.oil_average));
		String rows = text(page.findViewById(R.id.oilList));
		assertTrue(rows, rows.startsWith("加油时间:2013-5-1\n里程：\n12700公里\n加油量：\n35升\n加油时间:2013-5-1\n里程：\n12000公里\n"));

		click(page, "编辑");
		click(page, "删除");
		// Deleting removes the top row, 12700 km; with one entry left there is no distance to
		// divide by, so the average shows --.
		assertEquals("当前平均油耗为：--升/百公里", shown(page, R.id.oil_average));
		assertEquals(1, ((ListView) page.findViewById(R.id.oilList)).getAdapter().getCount());

		page = restart(page);
		assertTrue(text(page.findViewById(R.id.oilList)).startsWith("加油时间:2013-5-1\n里程：\n12000公里\n加油量：\n40升\n"));
		click(page, "编辑");
		click(page, "删除");
		page = restart(page);
		assertEquals(View.VISIBLE, page.findViewById(R.id.oil_log_null).getVisibility());
		assertEquals(0, ((ListView) page.findViewById(R.id.oilList)).getAdapter().getCount());
	}

	/** Quits the app as its exit does, and opens the fuel log in a new start. */
	private OilComputingPage restart(OilComputingPage page) throws Exception {
		((ClApplication) page.getApplication()).exitApp();
		// Waits for background work and clears the manager singletons, so the new page loads its
		// entries from storage.
		resetSingletons();
		OilManager.init(page.getApplication()); // as the app's start does
		return start(new Intent(page.getApplication(), OilComputingPage.class));
	}

	@Test
	public void fuelLogChecks() {
		OilComputingPage page = start(new Intent(RuntimeEnvironment.getApplication(), OilComputingPage.class));
		addLog(page, "", "40");
		assertEquals("当前里程数不得为空", toast());
		enter(page, R.id.oil_mileage, "12000");
		enter(page, R.id.oil_liter, "");
		click(page, "确定");
		assertEquals("加油量不得为空", toast());
		enter(page, R.id.oil_liter, "40");
		click(page, "确定");
		// The 12000 km entry was saved by the click before, so a second one at 12000 is refused
		// because mileage has to grow.
		addLog(page, "12000", "30");
		assertEquals("输入的里程应大于：12000", toast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.oil_dialog).getVisibility());
		enter(page, R.id.oil_mileage, "12700");
		click(page, "确定");
		addLog(page, "13200", "35");
		// (30*100/500 + 40*100/700) / 2: each fill-up's litres over the distance to the next
		assertEquals("当前平均油耗为：5.86升/百公里", shown(page, R.id.oil_average));

		String today = shown(page, R.id.oil_createtime);
		click(page, "添加加油记录");
		pickDate(page, 2099, 0, 1);
		// 2099-01-01 (month 0) lies in the future, so it is refused with a toast and the date
		// field keeps today's date.
		assertEquals("选择日期超出当前时期", toast());
		assertEquals(today, shown(page, R.id.oil_createtime));
	}
}
