/*
 * Tests the settings area: city and cache size, clearing the cache, the about page and its update
 * check, feedback validation and storage, the recommended-app list and its download prompt, and
 * restoring a hidden home tile. Pages are opened from home or started with bare intents. Network
 * failure is simulated by setting IOManager.mNetWorkState to 0. Some tests call the pages' task
 * callbacks directly to reach error answers.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldero.cl.application.AboutPage;
import com.raldero.cl.application.CityPage;
import com.raldero.cl.application.DownloadAppPage;
import com.raldero.cl.application.FeedBackPage;
import com.raldero.cl.application.HotAppPage;
import com.raldero.cl.application.MoreAppPage;
import com.raldero.cl.application.SettingsPage;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.application.model.HotApp;
import com.raldero.cl.application.model.PluginBean;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.entry.MainPage;
import com.raldero.cl.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** Settings, about and the update check, feedback, recommended apps, restoring hidden tiles. */
public class SettingsTest extends AppTest {

	/**
	 * The intent carries no extras, so each page starts as it would with no input.
	 */
	private static <T extends Activity> T page(Class<T> c) {
		return start(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/**
	 * The text of the single view with that id on the page.
	 */
	private static String texts(Activity page, int id) {
		return text(page.findViewById(id));
	}

	@Test
	public void settingsShowTheCityAndClearTheCache() throws Exception {
		MainPage home = home();
		// The file is 1536 × 1024 bytes, 1.5 MB. The other cached answers add about 1 KB, which is
		// lost at two decimals, so the page shows "1.50 MB".
		File image = new File(IOManager.mCacheDataDir, "web_image_cache/x.png");
		image.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
			f.setLength(1536 * 1024); // the other cached answers are about 1 KB
		}
		SettingsPage settings = open(home, "设置");
		waitFor(() -> !texts(settings, R.id.clear_cache_text).isEmpty());
		assertEquals("北京\n", texts(settings, R.id.city_text));
		assertEquals("1.50 MB\n", texts(settings, R.id.clear_cache_text));

		// Clearing deletes the files, shows "0.0 B" and closes the progress dialog.
		click(settings, "清除缓存");
		waitFor(() -> "清除缓存成功".equals(toast()));
		assertEquals("0.0 B\n", texts(settings, R.id.clear_cache_text));
		assertFalse(image.exists());
		assertFalse(dialog().isShowing());

		CityPage city = open(settings, "切换城市");
		// Picking list index 1 and going back must update the city on the settings page already
		// open.
		waitFor(() -> city.findViewById(R.id.cityListParent).getVisibility() == View.VISIBLE);
		((ListView) city.findViewById(R.id.cityList)).performItemClick(null, 1, 1);
		back(settings);
		assertEquals("上海\n", texts(settings, R.id.city_text));
	}

	@Test
	public void cacheSizeIsShownInItsUnit() {
		// Under 1024 bytes the size has one decimal and unit B; from 1024 up it has two decimals.
		// The unit comes from the raw value, so 1024 × 1024 − 1 bytes is 1023.999 KB and rounds to
		// "1024.00 KB". Integer.MAX_VALUE is about 1.99999 GB, shown as "2.00 GB".
		assertEquals("0.0 B", StringUtils.getCacheSize(0));
		assertEquals("1023.0 B", StringUtils.getCacheSize(1023));
		assertEquals("1.00 KB", StringUtils.getCacheSize(1024));
		assertEquals("1024.00 KB", StringUtils.getCacheSize(1024 * 1024 - 1));
		assertEquals("1.00 MB", StringUtils.getCacheSize(1024 * 1024));
		assertEquals("2.00 GB", StringUtils.getCacheSize(Integer.MAX_VALUE));
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() {
		AboutPage about = open(page(SettingsPage.class), "关于");
		assertEquals("v1.0\n", texts(about, R.id.about_version_name));
		click(about, "检查更新");
		assertEquals("已是最新版本", toast());

		IOManager.mNetWorkState = 0;
		// With network state 0 the check gives the network-error toast.
		click(about, "检查更新");
		assertEquals("网络异常，请检查网络设置", toast());
	}

	@Test
	public void feedbackIsKeptAndThanked() {
		// The content is stored trimmed under reply_0 in the "umeng_fb" preferences, and the
		// contact is stored under contact_plain.
		FeedBackPage page = open(page(SettingsPage.class), "反馈评价");
		((EditText) page.findViewById(R.id.feed_back_content)).setText(" 希望能查洗车店 ");
		((EditText) page.findViewById(R.id.feed_back_contact)).setText("13800000000");
		click(page, "提交");
		settle();
		assertEquals("感谢您的宝贵意见和建议", toast());
		assertTrue(page.isFinishing());
		SharedPreferences store = page.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		assertEquals("希望能查洗车店", store.getString("reply_0", null));
		assertEquals("13800000000", store.getString("contact_plain", null));
	}

	@Test
	public void feedbackNeedsContentAndContact() {
		// Content or contact made only of spaces is rejected. The page stays open and reply_count
		// stays 0.
		FeedBackPage page = page(FeedBackPage.class);
		((EditText) page.findViewById(R.id.feed_back_content)).setText("   ");
		((EditText) page.findViewById(R.id.feed_back_contact)).setText("qq 10000");
		click(page, "提交");
		assertEquals("请输入反馈内容", toast());
		((EditText) page.findViewById(R.id.feed_back_content)).setText("好用");
		((EditText) page.findViewById(R.id.feed_back_contact)).setText(" ");
		click(page, "提交");
		settle();
		assertEquals("请输入联系方式", toast());
		assertFalse(page.isFinishing());
		assertEquals(0, page.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).getInt("reply_count", 0));
	}

	@Test
	public void recommendedAppOpensItsDownloadLink() {
		MainPage home = home();
		HotAppPage page = open(home, "热门应用");
		ListView list = page.findViewById(R.id.common_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("CarBox\n买车用车工具箱\n某导航\n语音导航\n", text(list));
		// The icon must load before the click, which waits for its bitmap.
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.hot_item_icon))
				.getDrawable() instanceof BitmapDrawable);

		list.performItemClick(list.getChildAt(0), 0, 0);
		DownloadAppPage prompt = next(page);
		assertTrue(text(prompt), text(prompt).contains("名称: CarBox\n开发: 示例网\n      买车用车工具箱\n"));
		click(prompt, "下载");
		// Download starts an ACTION_VIEW intent with the app's link and closes the prompt.
		Intent browser = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.raldero.example/app/carbox.apk", browser.getDataString());
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void recommendedAppsSayWhyTheListIsEmpty() {
		// Starting offline shows the retry view. Clicking it after the network is back loads both
		// apps.
		IOManager.mNetWorkState = 0;
		HotAppPage page = page(HotAppPage.class);
		View retry = page.findViewById(R.id.loadingError);
		assertEquals(View.VISIBLE, retry.getVisibility());
		IOManager.mNetWorkState = 1;
		retry.performClick();
		waitFor(() -> ((ListView) page.findViewById(R.id.common_list)).getChildCount() == 2);

		// A failed task shows "暂无数据". A blank answer shows "暂无精品应用", and both an empty array and
		// non-JSON text show "列表为空".
		page.handleTask(new Task(page, ""), IEvent.OP_FAIL); // an HTTP error
		assertEquals("暂无数据\n", texts(page, R.id.loadingResult));
		String[][] answers = { { "", "暂无精品应用" }, { "[]", "列表为空" }, { "<html>", "列表为空" } };
		for (String[] answer : answers) {
			Task task = new Task(page, "");
			task.setData(answer[0]);
			page.handleTask(task, IEvent.OP_SUCCESS);
			settle();
			assertEquals(answer[1] + "\n", texts(page, R.id.loadingResult));
		}
	}

	@Test
	public void downloadPromptNamesTheDeveloperOrGoesAway() {
		HotApp app = new HotApp();
		app.name = "某导航";
		app.link = "http://other.example/nav.apk";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadAppPage.class).putExtra("recommend", app);
		DownloadAppPage prompt = start(intent);
		// A link outside the app's own site names the developer as "其它".
		assertEquals("开发: 其它\n", texts(prompt, R.id.download_company));
		click(prompt, "取消");
		assertTrue(prompt.isFinishing());
		assertNull(shadowOf(prompt).getNextStartedActivity());

		// With no "recommend" extra the prompt closes with a toast.
		DownloadAppPage gone = page(DownloadAppPage.class);
		assertEquals("应用已下架...", toast());
		assertTrue(gone.isFinishing());
	}

	/**
	 * A depth-first search for the view tagged with the "更多功能" plugin, returning null if there is
	 * none. The instanceof test in the loop condition ends the loop at once for leaf views.
	 */
	private static View moreTile(View view) {
		if (view.getTag() instanceof PluginBean && "更多功能".equals(((PluginBean) view.getTag()).getLabel())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = moreTile(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aHiddenTileIsRestoredFromMore() throws Exception {
		PluginManager.init(RuntimeEnvironment.getApplication());
		// The fifth tile of the first page is hidden before home is built, so home opens without
		// it.
		PluginManager.toHide(PluginManager.getParts(0).get(4)); // 代驾, hidden earlier
		MainPage home = home();
		assertFalse(text(home.findViewById(R.id.pager)).contains("代驾"));
		home.findViewById(R.id.home_arrow).performClick();
		settle();
		// The more tile opens the page listing hidden tiles, here only 代驾.
		moreTile(home.findViewById(R.id.pager)).performClick();
		MoreAppPage more = next(home);
		assertEquals("更多功能\n", texts(more, R.id.common_center_title));
		assertEquals("代驾\n代驾服务电话\n", texts(more, R.id.common_list));

		// Restoring empties the list, puts 代驾 after 团购优惠 on home and removes the more tile.
		click(more, "代驾");
		assertEquals("功能已恢复到首页", toast());
		settle();
		assertEquals("", texts(more, R.id.common_list));
		more.finish();
		back(home);
		assertTrue(text(home.findViewById(R.id.pager)).contains("团购优惠\n代驾\n"));
		assertEquals(null, moreTile(home.findViewById(R.id.pager)));

		// After the singletons are rebuilt from stored state, no tile is hidden and 代驾 sits at
		// index 10, before "更多功能" at 11.
		resetSingletons();
		PluginManager tiles = PluginManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(PluginManager.getNotNormalPluginQueue().isEmpty());
		assertEquals("代驾", tiles.getPlugin(10).getLabel()); // kept, and before the "更多功能" tile
		assertEquals("更多功能", tiles.getPlugin(11).getLabel());
	}
}
