/*
 * Tests the car catalogue screens end to end under Robolectric: brand list, series, models by
 * year, a model's dealer prices and parameters, and recently viewed models. Each test starts a
 * page with an Intent built from hand-made Series or Models objects. It waits until the shown text
 * reaches an expected state, then checks that text or the Intent of the next started page. The
 * @Before method pins one city name and id, so dealer and price answers do not depend on test
 * order. Two of the page helpers return only once their first content is shown; modelsTabPage
 * leaves the waiting to its callers.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.raldero.cl.application.BrandPage;
import com.raldero.cl.application.ModelsPage;
import com.raldero.cl.application.ModelsTabPage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Dealer;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The catalogue: brands, series, models, a model's dealer prices and parameters, recently viewed models. */
public class CatalogueTest extends AppTest {

	@Before
	public void beijing() {
		// Runs before each test, so every test starts from the same city name and id.
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("北京", "1");
	}

	private static BrandPage brandPage() {
		BrandPage page = start(new Intent(RuntimeEnvironment.getApplication(), BrandPage.class));
		// Returns only after the brand list container turns visible, so callers can read or touch
		// the list at once.
		waitFor(() -> page.findViewById(R.id.brandListParent).getVisibility() == View.VISIBLE);
		return page;
	}

	private static ModelsPage modelsPage() {
		Series series = new Series();
		series.seriesId = "101";
		series.seriesName = "奥迪A4L";
		ModelsPage page = start(new Intent(RuntimeEnvironment.getApplication(), ModelsPage.class).putExtra("Series", series)
				.putExtra("select_model", -1));
		// Blocks until the first model of series 101 is shown; callers then read or click rows
		// without waiting again.
		waitFor(() -> text(page).contains("35 TFSI 自动标准型"));
		return page;
	}

	/**
	 * Does not wait, because what appears depends on the series id: 101 lists dealers and 102
	 * shows the no-dealer hint.
	 */
	private static ModelsTabPage modelsTabPage(String seriesId) {
		Models models = new Models();
		models.modelId = "1001";
		models.seriesId = seriesId;
		models.modelName = "35 TFSI 自动标准型";
		return start(new Intent(RuntimeEnvironment.getApplication(), ModelsTabPage.class).putExtra("Models", models));
	}

	@Test
	public void brandsThenTheBrandsSeriesInTheSlidingPanel() {
		BrandPage page = brandPage();
		ListView brands = page.findViewById(R.id.brandList);
		assertTrue(text(brands), text(brands).startsWith("A\n奥迪\nB\n宝马\n奔驰\n本田\n"));
		View bar = page.findViewById(R.id.MyLetterListView01);
		// The letter bar is split into 26 equal slots, and 5.5 slots down is the middle of slot 5.
		// With a 520 px bar each slot is 20 px, so y is 110.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
				5.5f * bar.getHeight() / 26, 0)); // F
		settle();
		assertTrue(text(brands), text(brands).startsWith("F\n丰田\n福特\nJ\n吉利\n"));
		// A MOVE within the same gesture to the middle of slot 0 scrolls back to A, so 奥迪 is on
		// screen for the click below.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5,
				0.5f * bar.getHeight() / 26, 0)); // A
		settle();

		click(page, "奥迪");
		waitFor(() -> text(page).contains("奥迪A4L"));
		String series = text(page.findViewById(R.id.carsList));
		assertTrue(series, series.startsWith("一汽-大众奥迪\n") && series.indexOf("奥迪A4L") < series.indexOf("奥迪Q5"));

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back while the series panel is open closes the panel instead of finishing the page.
		assertFalse(page.isFinishing());
		settle();
		click(page, "宝马");
		// 宝马 has an empty series answer, which the panel reports with its empty-list text.
		waitFor(() -> text(page).contains("车系列表为空"));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void aSeriesListsItsModelsByYearWithPrices() {
		String shown = text(modelsPage().findViewById(R.id.modelsList));
		assertTrue(shown, shown.startsWith("2013款\n35 TFSI 自动标准型\n指导价:\n27.28万元\n4S店报价:\n25.50万起\n"
				+ "40 TFSI 自动舒适型\n指导价:\n31.88万元\n4S店报价:\n30.00万元\n2012款\n30 TFSI 手动舒适型\n指导价:\n26.50万元\n4S店报价:\n审核中"));
	}

	@Test
	public void aModelsDealerPricesSortedAndPagedAndItsParameters() {
		ModelsTabPage page = modelsTabPage("101");
		waitFor(() -> text(page).contains("经销商1\n"));
		String shown = text(page.findViewById(R.id.models_dealer_List));
		assertTrue(shown, shown.startsWith("金牌\n经销商1\n朝阳区1号\n24.10万\n经销商2\n"));
		ListView list = ((PullDownView) page.findViewById(R.id.models_dealer_List)).getListView();
		waitFor(() -> list.getCount() == 12); // more rows at the end of the list: 11 dealers and the footer
		// Position 10 is the eleventh dealer, the last row before the footer, so the second page
		// was appended after the first.
		assertEquals("经销商11", ((Dealer) list.getItemAtPosition(10)).dealerName);

		click(page, "价格");
		// Sorting by price puts 经销商7 at 23.10万 ahead of 经销商3; the list no longer begins with the
		// 金牌 row.
		waitFor(() -> text(page.findViewById(R.id.models_dealer_List)).startsWith("经销商7\n朝阳区7号\n23.10万\n经销商3\n"));

		click(page, "参数");
		// The parameters load only when their tab is chosen, so this waits for a late row before
		// the first group is checked.
		waitFor(() -> text(page).contains("最大功率(kW)\n132"));
		assertTrue(text(page).contains("基本参数\n厂商指导价\n27.28万\n变速箱\n8挡手自一体\n发动机\n排量(mL)\n1984\n"));
	}

	@Test
	public void recentlyViewedModelsComeFirstInTheBrandList() {
		ModelsPage models = modelsPage();
		click(models, "40 TFSI 自动舒适型");
		// Tapping a model row starts a page whose Intent carries the tapped Models.
		assertEquals("40 TFSI 自动舒适型", ((Models) next(models).getIntent().getParcelableExtra("Models")).modelName);

		BrandPage page = brandPage();
		// Viewing a model adds a recently viewed entry that sits ahead of the A section.
		assertTrue(text(page.findViewById(R.id.brandList)).startsWith("最近浏览\n最近浏览\nA\n奥迪\n"));
		((ListView) page.findViewById(R.id.brandList)).getChildAt(0).findViewById(R.id.list_item_parent).performClick();
		// Tapping that entry lists the viewed models as series name slash model name.
		waitFor(() -> text(page).contains("奥迪A4L/40 TFSI 自动舒适型"));
		click(page, "奥迪A4L/40 TFSI 自动舒适型");
		ModelsTabPage tab = next(page);
		// The model opened from the recent list keeps its id, 1002.
		assertEquals("1002", ((Models) tab.getIntent().getParcelableExtra("Models")).modelId);
	}

	@Test
	public void failuresOfferRetryAndEmptyAnswersSaySo() {
		// The network flag is 0 only while the page starts, so its first load fails and shows
		// retry.
		IOManager.mNetWorkState = 0;
		BrandPage page = start(new Intent(RuntimeEnvironment.getApplication(), BrandPage.class));
		// It is restored before the retry click so the second load succeeds.
		IOManager.mNetWorkState = 1;
		click(page, "网络异常,点击重试");
		waitFor(() -> text(page).contains("奔驰"));
		click(page, "奔驰"); // the server has no series for it: an HTTP error, not a network one
		waitFor(() -> text(page).contains("暂无数据"));
		// An HTTP error shows the empty-data text and never brings back the network retry row.
		assertTrue(find(page.getWindow().getDecorView(), "网络异常,点击重试") == null);

		ModelsTabPage tab = modelsTabPage("102");
		// Series 102 has no dealers, so the dealer tab shows the hint to switch city.
		waitFor(() -> text(tab).contains("未获取到相关经销商,可切换城市再次查找"));

		// opened by a series id whose series info fails (404): its models can still be opened
		ModelsPage models = start(new Intent(RuntimeEnvironment.getApplication(), ModelsPage.class).putExtra("Series_Id", "901"));
		// The page still lists the models of series 901 even though that series' own info failed.
		waitFor(() -> text(models).contains("1.4T 自动豪华型"));
		click(models, "查看图片");
		// Without series info, 查看图片 starts no page.
		assertNull(shadowOf(models).getNextStartedActivity());
		click(models, "1.4T 自动豪华型");
		assertEquals(ModelsTabPage.class.getName(), shadowOf(models).getNextStartedActivity().getComponent().getClassName());
	}
}
