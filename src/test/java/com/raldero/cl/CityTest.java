/*
 * Tests choosing the app's city. The city page is opened from the home screen's city button and
 * sectioned into hot cities and initials with a touch letter bar. Picking a row or the
 * located-city entry finishes the page and stores the city through LocationManager. A system
 * property supplies a fixed location fix, and the @After clears it so the fix cannot reach other
 * tests. Failure cases set IOManager.mNetWorkState to 0 around a request and back to 1. The last
 * test drives IOManager directly with a Task to show a cached answer served while the network is
 * off.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cl.application.CityPage;
import com.raldero.cl.application.adapter.CityAdapter;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IPinnedHeaderAdapter;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MultiDirectionSlidingDrawer;
import com.raldero.cl.entry.MainPage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Choosing the app's city from the list or by location. */
public class CityTest extends AppTest {

	@After
	public void noFix() {
		// Runs after each test, so tests that set no fix see none.
		System.clearProperty("baidu.location");
	}

	private static CityPage cityPage(MainPage home) {
		home.findViewById(R.id.main_city).performClick();
		CityPage page = next(home);
		waitFor(() -> page.findViewById(R.id.cityListParent).getVisibility() == View.VISIBLE);
		return page;
	}

	private static void touchLetter(CityPage page, int index) {
		View bar = page.findViewById(R.id.MyLetterListView01);
		// This bar has 27 slots, the hot-city mark followed by 26 letters. Index 19 gives 19.5 × h
		// / 27; with h = 540 that is y = 390, the middle of slot 19.
		float y = (index + 0.5f) * bar.getHeight() / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		// Lets the list scroll to the chosen section before callers read it.
		settle();
	}

	@Test
	public void pickingACityFromTheListMakesItTheAppsCity() throws Exception {
		MainPage home = home();
		CityPage page = cityPage(home);
		ListView list = page.findViewById(R.id.cityList);
		assertTrue(text(list), text(list).startsWith("热门城市\n北京\n上海\n广州\n深圳\nA\n安庆\n"));

		touchLetter(page, 19); // S
		// Each first row of a section carries its header line, so element 1 is the city name: 上海
		// is the first S city.
		assertEquals("上海", text(list.getChildAt(0)).split("\n")[1]);
		touchLetter(page, 0); // 热
		assertEquals(0, list.getFirstVisiblePosition());

		// Position 1 is 上海, since row 0 holds the 热门城市 header with 北京.
		list.performItemClick(null, 1, 1);
		assertTrue(page.isFinishing());
		assertEquals("上海", LocationManager.getInstance(page).getCityName());
		// The id stored with the name comes from the list answer: 上海 is 2, 北京 is 1.
		assertEquals("2", LocationManager.getInstance(page).getCityID());

		back(home);
		// Back on the home screen, the handle reloads for the new city.
		waitFor(() -> text(home.findViewById(R.id.handle)).contains("上海 限行: --"));
		((MultiDirectionSlidingDrawer) home.findViewById(R.id.drawer)).animateOpen();
		waitFor(() -> text(home.findViewById(R.id.content)).contains("9~3℃"));

		resetSingletons();
		// After singletons are reset, as in a new process, the city is read back from storage.
		assertEquals("上海", LocationManager.getInstance(RuntimeEnvironment.getApplication()).getCityName());
	}

	@Test
	public void theLocatedCityCanBeChosen() {
		// A fix in 上海市; the page shows the city without its 市 suffix.
		System.setProperty("baidu.location", "31.2304,121.4737,30,0,上海市,上海市黄浦区人民大道");
		CityPage page = cityPage(home());
		waitFor(() -> text(page).contains("定位城市: 上海"));
		click(page, "定位城市: 上海");
		assertTrue(page.isFinishing());
		assertEquals("上海", LocationManager.getInstance(page).getCityName());
		assertEquals("2", LocationManager.getInstance(page).getCityID());
	}

	@Test
	public void aLocatedCityOutsideTheListChangesNothing() {
		System.setProperty("baidu.location", "29.65,91.13,30,0,拉萨市,拉萨市城关区");
		CityPage page = cityPage(home());
		assertEquals("1", LocationManager.getInstance(page).getCityID()); // the default city, found in the list
		waitFor(() -> text(page).contains("定位城市: 拉萨"));
		click(page, "定位城市: 拉萨");
		assertTrue(page.isFinishing());
		// 拉萨 is not in the list, so tapping it finishes the page and keeps 北京.
		assertEquals("北京", LocationManager.getInstance(page).getCityName());
	}

	@Test
	public void pinnedHeaderFollowsTheSections() {
		CityPage page = cityPage(home());
		CityAdapter adapter = (CityAdapter) ((ListView) page.findViewById(R.id.cityList)).getAdapter();
		View header = page.getLayoutInflater().inflate(R.layout.list_short_header, null);
		assertEquals(IPinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
		// The last hot city's header is pushed up by the next section's header.
		assertEquals(IPinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(3)); // 深圳, last hot city
		// Position 14 is 深圳 again, this time under the S section, so the pinned header shows S.
		adapter.configurePinnedHeader(header, 14, 255); // 深圳 under S
		assertEquals("S", ((TextView) header.findViewById(R.id.shortName)).getText().toString());

		page.sendBroadcast(new Intent("get_city_list")); // the list again, e.g. when the start's request answers late
		settle();
		// After the list is refilled, position 17 is the last row, and with no section after it
		// the header stays fully visible.
		assertEquals(IPinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(17)); // 西安, the last
	}

	@Test
	public void aFailedListOffersRetry() {
		IOManager.mNetWorkState = 0;
		CityPage page = start(new Intent(RuntimeEnvironment.getApplication(), CityPage.class));
		View retry = page.findViewById(R.id.loadingError);
		// With the network flag at 0 the first request fails at once and the retry view is shown.
		assertEquals(View.VISIBLE, retry.getVisibility());

		IOManager.mNetWorkState = 1;
		retry.performClick();
		waitFor(() -> page.findViewById(R.id.cityListParent).getVisibility() == View.VISIBLE);
		assertTrue(text(page.findViewById(R.id.cityList)).startsWith("热门城市\n北京\n"));
	}

	@Test
	public void aCachedAnswerServesTheRequestWithoutTheNetwork() {
		String url = "http://dealer.carportal.example/api/GetCityInfo.ashx?Hot=1";
		ConfigCache.setUrlCache("{\"hotcity\":[]}", url);
		IOManager.mNetWorkState = 0;
		Task task = new Task(url, url);
		// A one-element array lets the lambda record the event it receives.
		int[] event = { 0 };
		task.setOwner((t, op) -> event[0] = op);
		// The cached body for this URL answers the task inside addTask, so the event is already
		// set when the next lines check it.
		IOManager.getInstance().addTask(task);
		// The flag is restored before the asserts, so a failing assert still leaves the network
		// on.
		IOManager.mNetWorkState = 1;
		assertEquals(IEvent.OP_SUCCESS, event[0]);
		assertEquals("{\"hotcity\":[]}", task.getData());
	}
}
