/*
 * Drives the nearby-services map, its search popup, the results and route pages, and the rescue
 * and driver phone lists under Robolectric. Before each test, the system properties baidu.location
 * and baidu.poi.file supply a fixed position and a POI file, and they are cleared after each test.
 * Clearing them mid-test yields the no-position and no-data paths. A search starts on NearbyPage,
 * whose popup panel is the newest window view. Tapping a category or typing a keyword starts
 * NearbyResultPage with the term in the search_content extra, and a result leads on to
 * NearbyRouteResultPage. Keyword history outlives one NearbyPage, so a page opened later shows
 * what earlier ones typed.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.application.ContactDrivePage;
import com.raldero.cl.application.EmergencyPage;
import com.raldero.cl.application.NearbyPage;
import com.raldero.cl.application.NearbyResultPage;
import com.raldero.cl.application.NearbyRouteResultPage;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MapSearchView;
import com.raldero.cl.entry.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Nearby services: the map and its search panel, the results, the route there; the rescue and driver phone lists. */
public class NearbyTest extends AppTest {

	@Before
	public void located() {
		// Comma-separated values; the first two, 39.9 and 116.4, are the position that ME holds in
		// millionths of a degree, and the two place names reappear in the result card.
		System.setProperty("baidu.location", "39.9,116.4,50,90,北京市,北京市东城区东长安街");
		System.setProperty("baidu.poi.file", "src/test/resources/pois.json");
	}

	@After
	public void clear() {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.poi.file");
	}

	/**
	 * Expected text of the gas-station results: name, distance, address and a map button per row,
	 * with the 556 m station before the 1113 m one.
	 */
	private static final String GAS = "中石油加油站\n556.5975米\n地址:王府井大街2号\n地图\n中石化加油站\n1113.1949米\n地址:东单北大街1号\n地图\n";

	private static NearbyPage nearbyPage() {
		NearbyPage page = open(home(), "周边服务");
		MapView map = page.findViewById(R.id.bmapView);
		// A page counts as ready once its map has a centre.
		waitFor(() -> map.getMapCenter() != null);
		return page;
	}

	/** The search panel, shown in a popup over the map. */
	private static View openSearch(NearbyPage page) {
		click(page, "搜索");
		// The popup is added as its own window, so the panel is taken as the last window view
		// registered with WindowManagerGlobal; any window opened after it would be picked instead.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		return windows.get(windows.size() - 1);
	}

	/** Types a keyword and presses the keyboard's search key. */
	private static void type(View panel, String keyword) {
		EditText edit = panel.findViewById(R.id.search_key_edit);
		edit.requestFocus();
		edit.setText(keyword);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	private static void assertCentre(GeoPoint expected, MapView map) {
		// Compared as integer millionths of a degree, so 39.9 must come out as exactly 39900000.
		assertEquals(expected.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), map.getMapCenter().getLongitudeE6());
	}

	private static final GeoPoint ME = new GeoPoint(39900000, 116400000);

	@SuppressWarnings("unchecked")
	private static <T extends Overlay> T overlay(Activity page, Class<T> type) {
		for (Overlay o : ((MapView) page.findViewById(R.id.bmapView)).getOverlays()) {
			if (type.isInstance(o)) {
				return (T) o;
			}
		}
		return null;
	}

	@Test
	public void mapCentresOnMeAndSearchesByCategoryOrKeyword() {
		NearbyPage page = nearbyPage();
		// The locating toast appears while the position is pending; afterwards the map is centred
		// on ME.
		assertEquals("正在定位……", toast());
		assertCentre(ME, page.findViewById(R.id.bmapView));

		View panel = openSearch(page);
		find(panel, "加油站").performClick();
		// Tapping a category starts the results page with the category as search_content.
		Intent results = shadowOf(page).getNextStartedActivity();
		assertEquals(NearbyResultPage.class.getName(), results.getComponent().getClassName());
		assertEquals("加油站", results.getStringExtra("search_content"));

		type(openSearch(page), "停车场");
		assertEquals("停车场", shadowOf(page).getNextStartedActivity().getStringExtra("search_content"));

		// the keywords are kept, newest first, and can be cleared
		page = nearbyPage();
		panel = openSearch(page);
		panel.findViewById(R.id.search_key_edit).requestFocus();
		assertTrue(text(panel), text(panel).contains("停车场\n加油站\n清除搜索记录"));
		((View) find(panel, "清除搜索记录").getParent()).performClick();
		// Once the history is cleared, the panel shows a list beginning with these three entries
		// instead.
		assertTrue(text(panel), text(panel).contains("加油站\n停车场\n厕所"));
		page.finish();
		// A fresh page confirms the clear also emptied the kept history, since no clear row comes
		// back.
		panel = openSearch(nearbyPage());
		panel.findViewById(R.id.search_key_edit).requestFocus();
		assertTrue(text(panel), !text(panel).contains("清除搜索记录"));
	}

	@Test
	public void fiveKeywordsAndTheClearRowFitTheHistoryList() {
		NearbyPage page = nearbyPage();
		for (String k : new String[] { "加油站", "洗车", "充电桩", "停车场", "酒店" }) {
			type(openSearch(page), k);
		}
		// Drops the five results pages that the searches started, so they are not read as a later
		// test step's started activity.
		shadowOf(page).clearNextStartedActivities();
		page.finish();
		View panel = openSearch(nearbyPage());
		panel.findViewById(R.id.search_key_edit).requestFocus();
		settle();
		ViewGroup list = panel.findViewById(R.id.history_view);
		assertEquals("酒店\n停车场\n充电桩\n洗车\n加油站\n清除搜索记录\n", text(list));
		// Each row's laid-out height must equal the height it measures to at the list's exact
		// width with unconstrained height; a list squeezing or stretching its six rows fails here.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int shown = row.getHeight();
			row.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			assertEquals(text(row), row.getMeasuredHeight(), shown);
		}
	}

	@Test
	public void resultsListNearestFirstWithinTheRadiusAndOnTheMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyResultPage.class);
		// Started directly with the category extra; rows appear only after the position and the
		// POI search have both arrived.
		NearbyResultPage page = start(intent.putExtra("search_content", "加油站"));
		ListView list = page.findViewById(R.id.map_poi_list);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(GAS, text(list));

		click(page, "地图");
		assertEquals(View.GONE, list.getVisibility());
		PoiOverlay pois = overlay(page, PoiOverlay.class);
		// The map overlay holds both stations, nearest first, and the map stays centred on ME.
		assertEquals(2, pois.size());
		assertEquals("中石油加油站", pois.getPoi(0).name);
		assertCentre(ME, page.findViewById(R.id.bmapView));

		// The same Intent, with the extra overwritten by a term that finds nothing, yields the
		// not-found text.
		NearbyResultPage none = start(intent.putExtra("search_content", "洗车"));
		waitFor(() -> text(none).contains("未在周边找到所需服务..."));
	}

	@Test
	public void aResultsRouteLeadsFromMeToIt() throws Exception {
		NearbyPage nearby = nearbyPage();
		find(openSearch(nearby), "加油站").performClick();
		NearbyResultPage page = next(nearby);
		waitFor(() -> text(page).contains("中石化加油站"));
		click(page, "中石化加油站");
		String card = text(page.findViewById(R.id.map_poi_parent));
		// The card shows the name, the close button, the distance, the current address from
		// baidu.location, the POI address, and the button leading to the route.
		assertEquals("中石化加油站\n关闭\n距离：\n1113.1949米\n北京市东城区东长安街\n地址： 东单北大街1号\n到这里去\n", card);

		click(page, "到这里去");
		NearbyRouteResultPage route = next(page);
		assertTrue(text(route).contains("驾车路线"));
		waitFor(() -> overlay(route, RouteOverlay.class) != null);
		// The route is read by reflection from the overlay's private field named route; the test
		// depends on that field name.
		java.lang.reflect.Field f = RouteOverlay.class.getDeclaredField("route");
		f.setAccessible(true);
		MKRoute shown = (MKRoute) f.get(overlay(route, RouteOverlay.class));
		assertEquals(ME.getLatitudeE6(), shown.getStart().getLatitudeE6());
		// The route ends 10000 millionths (0.01 degree) north of ME.
		assertEquals(39910000, shown.getEnd().getLatitudeE6());
		assertCentre(ME, route.findViewById(R.id.bmapView));
	}

	@Test
	public void nearbyPagesCheckWhatTheyAreGiven() {
		Intent results = new Intent(RuntimeEnvironment.getApplication(), NearbyResultPage.class);
		// Only created: with no search_content the page toasts and finishes during create.
		Activity page = Robolectric.buildActivity(NearbyResultPage.class, results).create().get();
		assertEquals("未接收到待搜索兴趣点", toast());
		assertTrue(page.isFinishing());
		// An Intent carrying only a latitude is rejected as a bad target.
		Intent route = new Intent(RuntimeEnvironment.getApplication(), NearbyRouteResultPage.class).putExtra("latitude", 39910000);
		page = Robolectric.buildActivity(NearbyRouteResultPage.class, route).create().get();
		assertEquals("目标地址异常,无法加载", toast());
		assertTrue(page.isFinishing());

		NearbyPage nearby = nearbyPage();
		// A keyword of one space is treated as empty.
		type(openSearch(nearby), " ");
		assertEquals("请输入搜索内容", toast());

		// Without a position the results page keeps waiting, and its map button only toasts the
		// please-wait message.
		System.clearProperty("baidu.location");
		NearbyResultPage waiting = start(results.putExtra("search_content", "加油站"));
		click(waiting, "地图");
		assertEquals("正在获取数据,请稍候...", toast());
		// A second results page is built and torn down while still locating; the final check shows
		// it stays in the locating state.
		ActivityController<NearbyResultPage> left = Robolectric.buildActivity(NearbyResultPage.class, results).setup();
		left.get().finish(); // closed while locating: the next fix is not its
		left.pause().stop().destroy();
		// Restoring the position without a POI file and then requesting location by hand makes the
		// search end with no results.
		System.clearProperty("baidu.poi.file");
		System.setProperty("baidu.location", "39.9,116.4,50,90,北京市,北京市东城区东长安街");
		waiting.requestLocClick(null);
		waitFor(() -> "抱歉，未找到结果".equals(toast()));
		// The not-found text must replace the searching text, not sit beside it.
		assertTrue(text(waiting), text(waiting).contains("未在周边找到所需服务...") && !text(waiting).contains("正在检索……"));
		assertTrue(text(left.get()), text(left.get()).contains("正在定位……"));
	}

	@Test
	public void historyKeepsTheLastFiveKeywordsNewestFirst() {
		NearbyPage page = nearbyPage();
		MapSearchView search = new MapSearchView(page);
		// Two separate MapSearchView instances share keywords only through saveHistory on one and
		// init on the other.
		search.init(-3, null, null);
		// Traced: 1–5 give 5,4,3,2,1; the repeated 3 is ignored and keeps its place; 6 goes in
		// front and the cap of five drops 1, giving 6,5,4,3,2.
		for (String k : new String[] { "1", "2", "3", "4", "5", "3", "6" }) {
			search.addSearchHistory(k);
		}
		search.saveHistory();
		MapSearchView again = new MapSearchView(page);
		again.init(-3, null, null);
		assertEquals("6\n5\n4\n3\n2\n清除搜索记录\n", text(again.findViewById(R.id.history_view)));
	}

	private static void dials(Activity page, String entry, String number) {
		click(page, entry);
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("电话费由运营商收取，\n是否立即拨打？", shadowOf(ask).getMessage().toString());
		// The positive button must be pressed and the result settled before the dial Intent is
		// read.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getData().toString());
	}

	@Test
	public void rescueAndDriverListsDialTheirNumbers() {
		MainPage home = home();
		EmergencyPage rescue = open(home, "救援");
		waitFor(() -> text(rescue).contains("平安救援"));
		// Name and number lines alternate, in the order the list was loaded.
		assertEquals("122交通事故报警\n122\n中国人保\n95518\n平安救援\n95511\n", text(rescue.findViewById(R.id.common_list)));
		dials(rescue, "中国人保", "95518");

		ContactDrivePage driver = open(home, "代驾");
		waitFor(() -> text(driver).contains("爱代驾"));
		assertEquals("e代驾\n400-690-3939\n安师傅代驾\n010-52345678/010-52345679\n爱代驾\n400-800-1234转2\n",
				text(driver.findViewById(R.id.common_list)));
		// Of two numbers joined by a slash, only the one before the slash is dialled.
		dials(driver, "安师傅代驾", "010-52345678");
		// A 转 extension is dialled as the main number, two commas, then the extension digits.
		dials(driver, "爱代驾", "400-800-1234,,2");
	}

	@Test
	public void aFailedPhoneListOffersRetry() {
		IOManager.mNetWorkState = 0;
		// EmergencyPage is held in a ContactDrivePage variable, so it inherits that page's list
		// and retry views; offline, the retry view shows at once.
		ContactDrivePage page = start(new Intent(RuntimeEnvironment.getApplication(), EmergencyPage.class));
		View retry = page.findViewById(R.id.loadingError);
		assertEquals(View.VISIBLE, retry.getVisibility());
		IOManager.mNetWorkState = 1;
		retry.performClick();
		waitFor(() -> text(page).contains("中国人保"));
		assertEquals(View.GONE, page.findViewById(R.id.mPageInfoView).getVisibility());
	}
}
