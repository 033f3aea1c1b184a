/*
 * Tests the dealer detail page and the ask-price form. A dealer page is reached from a dealer row
 * of ModelsTabPage, from an offer page, or by a DealerId extra. dealer() joins title, name,
 * address, phone, gold badge visibility and marker position into one pipe-separated string, and
 * asserts the map is centred on the marker at zoom 16. dial() taps a phone, confirms the dialog
 * and returns the data of the resulting ACTION_DIAL Intent. The ask-price tests cover the form's
 * checks, the code button's countdown with the main looper's clock advanced by hand, and both
 * submit answers.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.application.AskPricePage;
import com.raldero.cl.application.CityPage;
import com.raldero.cl.application.DealerDetailPage;
import com.raldero.cl.application.ModelsTabPage;
import com.raldero.cl.application.PreferentialDetailPage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Models;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A dealer's page with its map and phone, and asking for a model's lowest price. */
public class DealerTest extends AppTest {

	@Before
	public void beijing() {
		// Runs before each test, so every test starts with 北京, the city the ask-price form first
		// shows.
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("北京", "1");
	}

	private static ModelsTabPage dealers() {
		Models models = new Models();
		models.brandId = "1";
		models.seriesId = "101";
		models.modelId = "1001";
		models.yearName = "2013款";
		models.seriesName = "奥迪A4L";
		models.modelName = "35 TFSI 自动标准型";
		ModelsTabPage tab = start(new Intent(RuntimeEnvironment.getApplication(), ModelsTabPage.class).putExtra("Models", models));
		// Blocks until the first dealer row is shown, so callers can click it at once.
		waitFor(() -> text(tab).contains("经销商1\n"));
		return tab;
	}

	private static DealerDetailPage byId(String id) {
		return start(new Intent(RuntimeEnvironment.getApplication(), DealerDetailPage.class).putExtra("DealerId", id));
	}

	/** Title, name, address, phone, whether the gold badge shows, and the marker (centre and zoom too) in micro-degrees. */
	private static String dealer(Activity page) {
		MapView map = page.findViewById(R.id.baiduMap);
		// The dealer is the first item of the first map overlay.
		GeoPoint marker = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint();
		assertEquals(marker, map.getMapCenter());
		assertEquals(16, map.getZoomLevel());
		// Micro-degrees are degrees times one million: 39.92° and 116.46° read as
		// 39920000,116460000.
		return shown(page, R.id.common_center_title) + "|" + shown(page, R.id.dealer_name) + "|" + shown(page, R.id.dealer_address)
				+ "|" + shown(page, R.id.dealer_phone) + "|" + (page.findViewById(R.id.dealer_gold).getVisibility() == View.VISIBLE)
				+ "|" + marker.getLatitudeE6() + "," + marker.getLongitudeE6();
	}

	private static String dial(Activity page, String phone) {
		click(page, phone);
		AlertDialog ask = (AlertDialog) dialog();
		assertTrue(text(ask.getWindow().getDecorView()).contains("电话费由运营商收取，\n是否立即拨打？"));
		Button call = ask.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("拨打", call.getText().toString());
		// Pressing 拨打 is what starts the dial Intent; the dialog alone starts nothing.
		call.performClick();
		settle();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void aDealerFromItsRowOrLoadedById() {
		ModelsTabPage tab = dealers();
		click(tab, "经销商1");
		DealerDetailPage page = next(tab);
		assertEquals("店1|经销商1|朝阳区1号|010-60000001|true|39920000,116460000", dealer(page));

		PreferentialDetailPage offer = start(new Intent(RuntimeEnvironment.getApplication(), PreferentialDetailPage.class)
				.putExtra("preferential_url", "http://m.dealer.example/offer/1.html").putExtra("DealerId", "5001"));
		click(offer, "进入4S店");
		DealerDetailPage loaded = next(offer);
		// A page opened by id fills its fields only after its request answers.
		waitFor(() -> shown(loaded, R.id.dealer_name).length() > 0);
		// no short name: the full name is the title; no sale phone: the service phone; level 61 is gold
		assertEquals("运通博奥|运通博奥|东四环北路6号|010-12345678转8/010-87654321|true|39920000,116460000", dealer(loaded));

		DealerDetailPage noPhone = byId("5002");
		waitFor(() -> shown(noPhone, R.id.dealer_name).equals("无电话车行"));
		assertEquals(View.INVISIBLE, noPhone.findViewById(R.id.dealer_gold).getVisibility()); // level 60
		// A dealer without a phone shows - in its place, and tapping it gives a format warning
		// instead of the dialog.
		click(noPhone, "-");
		assertEquals("电话号码格式异常,无法拨打!", toast());
	}

	@Test
	public void tappingThePhoneAsksThenDials() {
		ModelsTabPage tab = dealers();
		click(tab, "经销商1");
		assertEquals("tel:010-60000001", dial(next(tab), "010-60000001"));
	}

	@Test
	public void dealerPageRules() {
		DealerDetailPage page = byId("5001");
		waitFor(() -> shown(page, R.id.dealer_name).length() > 0);
		// the first of several numbers; an extension after 转 is dialled after pauses
		assertEquals("tel:010-12345678,,8", dial(page, "010-12345678转8/010-87654321"));

		DealerDetailPage none = start(new Intent(RuntimeEnvironment.getApplication(), DealerDetailPage.class));
		// Without a DealerId the page warns and finishes without a request.
		assertEquals("数据异常,无法加载详情页", toast());
		assertTrue(none.isFinishing());

		// Clears the earlier toast with the same text, so the wait below only passes on a new one.
		ShadowToast.reset();
		DealerDetailPage unknown = byId("5999"); // answered []
		waitFor(() -> toast() != null);
		assertEquals("数据异常,无法加载详情页", toast());
		assertTrue(unknown.isFinishing());
	}

	private static AskPricePage askPrice() {
		ModelsTabPage tab = dealers();
		tab.findViewById(R.id.dealer_ask_price).performClick(); // slides in
		tab.findViewById(R.id.dealer_ask_price).performClick(); // opens
		return next(tab);
	}

	@Test
	public void askingTheLowestPrice() {
		AskPricePage page = askPrice();
		assertTrue(text(page).contains("询最低价"));
		assertEquals("2013款/奥迪A4L/35 TFSI 自动标准型", shown(page, R.id.ask_model));
		// The form opens with the current city, 北京.
		assertEquals("北京", shown(page, R.id.ask_city));

		click(page, "选择城市 >");
		CityPage cities = next(page);
		waitFor(() -> text(cities).contains("上海"));
		click(cities, "上海");
		assertTrue(cities.isFinishing());
		// The city page's result is handed to the ask-price page by hand.
		shadowOf(page).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		back(page);
		assertEquals("上海", shown(page, R.id.ask_city));

		type(page, R.id.ask_username, "王");
		type(page, R.id.ask_phone, "13800138000");
		click(page, "获取验证码");
		waitFor(() -> "验证码已发送".equals(toast()));
		Button code = page.findViewById(R.id.verificationBtn);
		// While the code request is counting down, the button cannot be clicked.
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second the label shows 59 seconds left.
		assertEquals("获取验证码  59", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("获取验证码", code.getText().toString());
		// After 60 seconds in all, the label and clickability return.
		assertTrue(code.isClickable());

		type(page, R.id.ask_verification_code, "0000");
		click(page, "提交");
		answered("验证码异常或未与服务端取得联系，请稍候再次尝试！");
		// A wrong code keeps the page open so the user can try again.
		assertFalse(page.isFinishing());
		type(page, R.id.ask_verification_code, "1234");
		click(page, "提交");
		answered("恭喜您！您的问优惠价意向已经提交，稍后将有经销商与您取得了联系，请耐心等待！");
		// Only the accepted code's answer finishes the page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void askPriceChecksAndCodeAnswers() {
		AskPricePage page = askPrice();
		// The checks run in order: surname, then phone, then code; 12800138000 fails the phone
		// check.
		assertEquals("请输入本人姓氏.", toastOf(page, "提交"));
		type(page, R.id.ask_username, "王");
		type(page, R.id.ask_phone, "12800138000");
		assertEquals("请输入有效手机号码.", toastOf(page, "提交"));
		assertEquals("请输入有效手机号码.", toastOf(page, "获取验证码"));
		type(page, R.id.ask_phone, "13900139000");
		assertEquals("验证码不得为空", toastOf(page, "提交"));

		toastOf(page, "获取验证码");
		// A code request for 13900139000 is answered as too frequent.
		waitFor(() -> "获取验证码过于频繁".equals(toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		type(page, R.id.ask_phone, "13700137000");
		// After the 60-second countdown, a request for another number is allowed again.
		toastOf(page, "获取验证码");
		waitFor(() -> "服务繁忙".equals(toast())); // not JSON: shown as it came
	}
}
