/*
 * Tests the compare basket and the side-by-side compare page. ContrastStylePage shows the models
 * saved by ContrastManager; ticking two rows and pressing 开始对比 starts ModelComparePage with those
 * two Models, which loads and lists their parameters in two columns. The basket is built through
 * an ActivityController kept in a field. That lets a test hand the models page's result Intent
 * back to the same basket with newIntent. restart() resets singletons and loads ContrastManager
 * again, to check what the basket saved.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.cl.application.BrandPage;
import com.raldero.cl.application.ContrastStylePage;
import com.raldero.cl.application.ModelComparePage;
import com.raldero.cl.application.ModelsPage;
import com.raldero.cl.application.manager.ContrastManager;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.PinnedHeaderListView;
import com.raldero.cl.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The compare basket and two models' parameters side by side. */
public class CompareTest extends AppTest {

	/**
	 * Controller of the most recent basket; each call to basket() replaces it.
	 */
	private ActivityController<ContrastStylePage> basket;

	/** The basket as its home tile opens it. */
	private ContrastStylePage basket() {
		// Built directly rather than through start, so the controller is kept for newIntent later.
		basket = Robolectric.buildActivity(ContrastStylePage.class,
				new Intent(RuntimeEnvironment.getApplication(), ContrastStylePage.class)
						.putExtra("page_title", "车型对比").putExtra("page_title_color", "#7F8C8D")).setup();
		settle();
		return basket.get();
	}

	/** A new process: the managers load again what they saved. */
	private void restart() throws Exception {
		resetSingletons();
		// Comes after the reset, so the manager reads its saved queue afresh instead of keeping
		// its in-memory one.
		ContrastManager.init(RuntimeEnvironment.getApplication());
	}

	private static Models model(String id, String name) {
		Models m = new Models();
		m.modelId = id;
		m.modelName = name;
		m.seriesName = "奥迪A4L";
		// The compare page loads this image into both header images, which the side-by-side test
		// waits for.
		m.imagePath = "http://img.autoportal.example/app/carbox.png";
		return m;
	}

	/**
	 * Puts three models in the basket in order 1001, 1002, 1003; the checks test relies on this
	 * order.
	 */
	private static void fill() {
		ContrastManager m = ContrastManager.getInstance(RuntimeEnvironment.getApplication());
		m.addContrastToQueue(model("1001", "35 TFSI 自动标准型"));
		m.addContrastToQueue(model("1002", "40 TFSI 自动舒适型"));
		m.addContrastToQueue(model("1003", "30 TFSI 手动舒适型"));
	}

	private static String list(ContrastStylePage page) {
		settle();
		return text(page.findViewById(R.id.contrast_list));
	}

	private static ModelComparePage compare(String id1, String id2) {
		return start(new Intent(RuntimeEnvironment.getApplication(), ModelComparePage.class).putExtra("page_title_color",
				"#7F8C8D").putParcelableArrayListExtra("Models",
						new ArrayList<>(Arrays.asList(model(id1, "35 TFSI 自动标准型"), model(id2, "40 TFSI 自动舒适型")))));
	}

	@Test
	public void aPickedModelJoinsTheBasketStaysAfterARestartAndCanBeDeleted() throws Exception {
		ContrastStylePage page = basket();
		click(page, "添加对比车型");
		BrandPage brands = next(page);
		// The brand page is opened in picking mode, so a tapped model is sent back instead of
		// opening its detail tab.
		assertEquals(C.IS_CONTRASTSTYLE, brands.getIntent().getIntExtra("select_model", -1));
		waitFor(() -> brands.findViewById(R.id.brandListParent).getVisibility() == View.VISIBLE);
		click(brands, "奥迪");
		waitFor(() -> text(brands).contains("奥迪A4L"));
		click(brands, "奥迪A4L");
		ModelsPage models = next(brands);
		waitFor(() -> text(models).contains("40 TFSI 自动舒适型"));
		click(models, "40 TFSI 自动舒适型");
		Intent picked = shadowOf(models).getNextStartedActivity();
		assertEquals(C.CONTRAST_STYLE_SELECT_CAR, picked.getAction());
		assertTrue(models.isFinishing());
		// The pick returns as an Intent with the compare action while the models page finishes;
		// delivering it as a new Intent adds the model to the basket.
		basket.newIntent(picked);
		// Each row reads series name slash model name, and the add row always comes last.
		assertEquals("奥迪A4L/40 TFSI 自动舒适型\n添加对比车型\n", list(page));

		restart();
		ContrastStylePage again = basket();
		assertEquals("奥迪A4L/40 TFSI 自动舒适型\n添加对比车型\n", list(again));
		click(again, "编辑");
		click(again, "删除");
		// Edit mode shows a delete control; after one delete only the add row is left.
		assertEquals("添加对比车型\n", list(again));

		restart();
		assertEquals("添加对比车型\n", list(basket()));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void twoTickedModelsShowTheirParametersSideBySideAndHideTheSameOnes() throws Exception {
		fill();
		ContrastStylePage page = basket();
		click(page, "奥迪A4L/35 TFSI 自动标准型");
		click(page, "奥迪A4L/40 TFSI 自动舒适型");
		click(page, "开始对比");
		ModelComparePage compare = next(page);
		PinnedHeaderListView params = compare.findViewById(R.id.paramters_list);
		waitFor(() -> text(params).contains("车门数"));
		assertEquals("奥迪A4L/35 TFSI 自动标准型", ((TextView) compare.findViewById(R.id.original_models_name)).getText().toString());
		assertEquals("奥迪A4L/40 TFSI 自动舒适型", ((TextView) compare.findViewById(R.id.compare_models_name)).getText().toString());
		waitFor(() -> ((ImageView) compare.findViewById(R.id.originalImage)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) compare.findViewById(R.id.compareImage)).getDrawable() instanceof BitmapDrawable);
		// the answer lists the second model first: columns follow the ticked models
		String all = "基本参数\n厂商指导价\n27.28万\n31.88万\n变速箱\n8挡手自一体\n8挡手自一体\n"
				+ "发动机\n排量(mL)\n1984\n1984\n最大功率(kW)\n132\n155\n车身\n车门数\n4\n4\n";
		assertEquals(all, text(params));
		// The pinned header view is private, so reflection reads it; it must show the first group,
		// 基本参数.
		java.lang.reflect.Field pinned = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		pinned.setAccessible(true);
		assertEquals("基本参数\n", text((View) pinned.get(params)));

		click(compare, "隐藏相同参数");
		settle();
		// Rows equal in both columns are dropped (变速箱, 排量, 车门数), and so is a group left empty
		// (车身). 发动机 stays because 最大功率 differs: 132 against 155.
		assertEquals("基本参数\n厂商指导价\n27.28万\n31.88万\n发动机\n最大功率(kW)\n132\n155\n", text(params));
		click(compare, "显示相同参数");
		settle();
		assertEquals(all, text(params));
		// After showing all again, the toggle's label is back to hide.
		assertTrue(text(compare).contains("隐藏相同参数"));
	}

	@Test
	public void theBasketsChecks() {
		click(basket(), "开始对比");
		// With an empty basket, comparing is refused before any ticks are counted.
		assertEquals("请先添加车型,再进行对比", toast());

		fill();
		ContrastStylePage page = basket();
		click(page, "开始对比");
		assertEquals("请选择车型对比", toast());
		click(page, "奥迪A4L/35 TFSI 自动标准型");
		click(page, "开始对比");
		// One ticked model is not enough, and a third tick is refused with the same message.
		assertEquals("每次只能对比两款车型", toast());
		click(page, "奥迪A4L/40 TFSI 自动舒适型");
		click(page, "奥迪A4L/30 TFSI 手动舒适型");
		assertEquals("每次只能对比两款车型", toast());
		click(page, "开始对比");
		ArrayList<Models> picked = shadowOf(page).getNextStartedActivity().getParcelableArrayListExtra("Models");
		// Only the first two ticks hold, because the 30 TFSI tick was refused; the Intent carries
		// them in basket order.
		assertEquals("1001 1002", picked.get(0).modelId + " " + picked.get(1).modelId);
	}

	@Test
	public void theComparePagesErrors() {
		ModelComparePage one = start(new Intent(RuntimeEnvironment.getApplication(), ModelComparePage.class)
				.putParcelableArrayListExtra("Models", new ArrayList<>(Arrays.asList(model("1001", "x")))));
		assertEquals("选择的对比车型异常,请重新选择", toast());
		// A list of one model is rejected at start and the page finishes.
		assertTrue(one.isFinishing());

		ModelComparePage empty = compare("1001", "1003");
		// The pair 1001 and 1003 has no parameter answer, so the page shows its empty text.
		waitFor(() -> text(empty).contains("暂无数据"));

		IOManager.mNetWorkState = 0;
		ModelComparePage offline = compare("1001", "1002");
		// Offline, the compare page shows its own network message, with a full-width comma.
		waitFor(() -> text(offline).contains("网络异常，请检查网络设置"));
	}
}
