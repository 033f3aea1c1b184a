/*
 * Tests launch and the home screen of MainPage. It covers the paged grid of tiles, the long-press
 * menu that pins, hides or makes a shortcut (kept by PluginManager), and the pull-down drawer with
 * weather and driving restriction. It also covers start through OOBE with a redirect path, and
 * pressing back twice to quit. tile() finds a tile by its label and returns the label's parent,
 * which receives the clicks. menu() long-presses that tile and picks the dialog item with the
 * given text. weatherRules feeds MaintenanceManager.handleTask Tasks that carry JSON, with no
 * network involved.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldero.cl.application.BrandPage;
import com.raldero.cl.application.OilComputingPage;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.manager.MaintenanceManager;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.MultiDirectionSlidingDrawer;
import com.raldero.cl.entry.MainPage;
import com.raldero.cl.entry.OOBE;
import com.raldero.cl.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The start and the home screen: tiles, their menu, the pull-down panel, shortcuts, quitting. */
public class HomeTest extends AppTest {

	private View tile(MainPage home, String label) {
		View title = find(home.findViewById(R.id.pager), label);
		assertNotNull(label, title);
		// The label's parent is the tile view that takes clicks and long presses.
		return (View) title.getParent();
	}

	@Test
	public void startShowsTheFirstPageOfTiles() {
		MainPage home = home();
		String screen = text(home.findViewById(R.id.pager));
		assertTrue(screen, screen.startsWith("车型大全\n周边服务\n摇号查询\n违章查询\n代驾\n救援\n汽车小百科\n油耗计算\n"));
		// The first of two pages of tiles is shown at start.
		assertEquals("1/2", ((TextView) home.findViewById(R.id.nav_index)).getText().toString());
		home.findViewById(R.id.home_arrow).performClick();
		waitFor(() -> "2/2".equals(((TextView) home.findViewById(R.id.nav_index)).getText().toString()));
		assertTrue(text(home.findViewById(R.id.pager)).contains("购车计算\n车型对比\n团购优惠\n"));
	}

	@Test
	public void tileOpensItsPageWithTitleAndColour() {
		MainPage home = home();
		tile(home, "油耗计算").performClick();
		OilComputingPage page = next(home);
		assertEquals("油耗计算", ((TextView) page.findViewById(R.id.common_center_title)).getText().toString());
		// Each tile passes its own title and colour to the page it opens.
		assertEquals("#D35400", ((MTitleBarView) page.findViewById(R.id.mTitleBarView)).getBgColor());
	}

	private void menu(MainPage home, String label, String item) {
		tile(home, label).performLongClick();
		AlertDialog menu = (AlertDialog) dialog();
		// Clicks every item whose text matches; an item label not in the menu leaves the dialog
		// untouched.
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (item.equals(menu.getListView().getItemAtPosition(i).toString())) {
				shadowOf(menu.getListView()).performItemClick(i);
			}
		}
		settle();
	}

	@Test
	public void longPressMovesHidesAndLinksTiles() throws Exception {
		MainPage home = home();
		menu(home, "救援", "置顶功能");
		assertEquals("插件已置顶...", toast());
		// Pinning moves 救援 to the front of the first page.
		assertTrue(text(home.findViewById(R.id.pager)).startsWith("救援\n车型大全\n"));
		menu(home, "救援", "置顶功能");
		// Pinning a tile that is already first only warns.
		assertEquals("无需重复置顶...", toast());

		menu(home, "代驾", "隐藏功能");
		assertEquals("插件已隐藏,可在更多功能中重新恢复", toast());
		assertFalse(text(home.findViewById(R.id.pager)).contains("代驾"));

		menu(home, "摇号查询", "创建桌面快捷方式");
		assertEquals("快捷方式创建成功", toast());
		// The shortcut is made by a launcher broadcast, whose target Intent carries the page's
		// class name.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.raldero.cl.application.YaoHaoInquiryPage", target.getStringExtra(C.REDIRECT_PATH));

		// kept across a restart
		resetSingletons();
		PluginManager.init(RuntimeEnvironment.getApplication());
		// After a restart the hidden tile is in the not-normal queue, and the pinned one still
		// leads part 0.
		assertEquals("代驾", PluginManager.getNotNormalPluginQueue().get(0).getLabel());
		assertEquals("救援", PluginManager.getParts(0).get(0).getLabel());
	}

	@Test
	public void panelShowsTheCitysWeatherAndRestriction() {
		MainPage home = home();
		View panel = home.findViewById(R.id.content);
		// The handle shows the restriction digits 4 and 9 once the weather answer is in.
		waitFor(() -> text(home.findViewById(R.id.handle)).contains("限行: 4 - 9"));
		((MultiDirectionSlidingDrawer) home.findViewById(R.id.drawer)).animateOpen();
		waitFor(() -> panel.getVisibility() == View.VISIBLE && text(panel).contains("2~-6℃"));
		String shown = text(panel);
		for (String s : new String[] { "星期", "北京", "4\n和\n9", "7.45", "7.82", "8.33", "2~-6℃", "3~-5℃", "1~-7℃", "适宜", "68", "良" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
	}

	@Test
	public void aDamagedCachedWeatherIsLoadedAgain() {
		// Non-JSON is cached for the weather URL with an empty city name; the home must fetch
		// again and still show the restriction.
		ConfigCache.setUrlCache("<html>", "http://bbs.carinfo.example/api/getcityinfo.php?cityname=");
		MainPage home = home();
		waitFor(() -> text(home.findViewById(R.id.handle)).contains("限行: 4 - 9"));
	}

	@Test
	public void panelSaysSoWhenTheWeatherFails() {
		IOManager.mNetWorkState = 0;
		MainPage home = home();
		// With no network the home warns once at start.
		assertEquals("天气等信息获取失败...", toast());
		((MultiDirectionSlidingDrawer) home.findViewById(R.id.drawer)).animateOpen();
		waitFor(() -> home.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		String shown = text(home.findViewById(R.id.content));
		// The panel shows its placeholders: --~-- for temperature, 00.0 for prices, 暂未获取 for text.
		assertTrue(shown, shown.contains("--~--") && shown.contains("00.0") && shown.contains("暂未获取"));
	}

	private static Task weather(String city, String json) {
		// The task's key is the city name, and the city is appended to the weather URL.
		Task task = new Task(city, "http://bbs.carinfo.example/api/getcityinfo.php?cityname=" + city);
		task.setData(json);
		return task;
	}

	@Test
	public void weatherRules() {
		MaintenanceManager weather = MaintenanceManager.getInstance(RuntimeEnvironment.getApplication());
		weather.handleTask(weather("北京", "{\"cityname\":\"上海\",\"jtemp\":\"9~3℃\"}"), IEvent.OP_SUCCESS);
		// An answer naming another city is ignored, so the temperature keeps its placeholder.
		assertEquals("answer for another city", "--~--", weather.getJtemp());
		weather.handleTask(weather("北京", "{\"cityname\":\"北京\",\"aqi\":\"68\",\"limitnum1\":\"4\",\"limitnum2\":\"9\"}"), IEvent.OP_SUCCESS);
		// An AQI of 68 maps to the 75 colour; 300 maps to the 350 colour below.
		assertEquals(R.color.nav_aqi_75, weather.getAqiColor());
		assertEquals("4,9", weather.getXX(","));
		weather.handleTask(weather("北京", "{\"cityname\":\"北京\",\"aqi\":\"300\",\"limitnum1\":\"-\",\"limitnum2\":\"-\"}"), IEvent.OP_SUCCESS);
		assertEquals(R.color.nav_aqi_350, weather.getAqiColor());
		// Limit numbers of - mean no restriction.
		assertEquals("不限行", weather.getXX(","));
		weather.handleTask(weather("北京", ""), IEvent.OP_FAIL);
		// A failed task warns just as a failed start does.
		assertEquals("天气等信息获取失败...", toast());
	}

	@Test
	public void shortcutOpensItsPageThroughTheHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), C.ENTRY_STR)
				.putExtra(C.REDIRECT_PATH, BrandPage.class.getName()).putExtra(C.PAGE_TITLE, "车型大全");
		OOBE oobe = Robolectric.buildActivity(OOBE.class, intent).setup().get();
		MainPage home = next(oobe);
		BrandPage page = next(home);
		// The page sets its own title, so the passed title is not what it shows.
		assertEquals("选择车型", ((TextView) page.findViewById(R.id.common_center_title)).getText().toString());
	}

	@Test
	public void backTwiceQuits() {
		MainPage home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		// The first back only warns; the process is still alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.dispatchKeyEvent(back);
		// A second back kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
