/*
 * Drives the dealer-offer and group-buy screens under Robolectric, for a city set through
 * LocationManager before each test (Beijing, id 1, unless a test changes it). BuyOffersPage holds
 * two tabs in a pager: PreferentialView for offers and BuyView for group-buys. The list helper
 * finds each tab's pull-down list by that part's class. Paths run from an offer to its article and
 * dealer, and from a group-buy to its detail, phone dial, models and SignUpPage. SignUpPage picks
 * a model through ModelsPage, whose result is fed back by hand, and then submits the order. Other
 * cities and mNetWorkState 0 reach the empty, failure and retry states.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cl.application.AgreementPage;
import com.raldero.cl.application.BuyDetailPage;
import com.raldero.cl.application.BuyOffersPage;
import com.raldero.cl.application.DealerDetailPage;
import com.raldero.cl.application.ModelsPage;
import com.raldero.cl.application.PreferentialDetailPage;
import com.raldero.cl.application.SignUpPage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Buy;
import com.raldero.cl.application.part.BuyView;
import com.raldero.cl.application.part.PreferentialView;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.PullDownView;
import com.raldero.cl.entry.MainPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Dealer offers and group-buys in the app's city, a group-buy's detail, signing up for it, the terms. */
public class OffersTest extends AppTest {

	@Before
	public void beijing() {
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("北京", "1");
	}

	private static BuyOffersPage offersPage() {
		// Started directly with the same title as the home tile, plus a title colour.
		return start(new Intent(RuntimeEnvironment.getApplication(), BuyOffersPage.class).putExtra("page_title", "团购优惠")
				.putExtra("page_title_color", "#E67E22"));
	}

	/** The list of the tab that this part makes. */
	private static ListView list(Activity page, Class<?> part) {
		ViewGroup pager = page.findViewById(R.id.pager);
		// Has no upper bound: if no child holds the part, getChildAt past the end returns null and
		// the loop throws instead of returning.
		for (int i = 0;; i++) { // the fragment's view, in its wrapper
			ViewGroup tab = (ViewGroup) pager.getChildAt(i);
			if (part.isInstance(tab.getChildAt(0))) {
				// Both tabs hold their list inside a PullDownView with the id preferential_list.
				return ((PullDownView) tab.findViewById(R.id.preferential_list)).getListView();
			}
		}
	}

	private static BuyDetailPage detailPage() {
		BuyOffersPage page = offersPage();
		click(page, "团购");
		waitFor(() -> text(list(page, BuyView.class)).contains("速腾团购会"));
		click(page, "速腾团购会");
		return next(page);
	}

	/** As the group-buy's detail opens it (a group-buy without a phone: the order's data file name stays short). */
	private static SignUpPage signUpPage() {
		// Only ID and SeriesId are set; ID 77 is also the id of the group-buy row named 速腾团购会
		// elsewhere in this class.
		Buy buy = new Buy();
		buy.ID = "77";
		buy.SeriesId = "701";
		return start(new Intent(RuntimeEnvironment.getApplication(), SignUpPage.class).putExtra("Buys", buy)
				.putExtra("page_title_color", "#E67E22"));
	}

	/** Picks the model in ModelsPage, which hands it back to the sign-up page. */
	private static void pickModel(SignUpPage page, String model) {
		click(page, "车型：");
		// Robolectric only records the Intent the sign-up page started, so the models page is
		// launched from it by hand.
		Intent pick = shadowOf(page).getNextStartedActivity();
		ModelsPage models = start(pick);
		waitFor(() -> text(models).contains(model) && text(models).contains("紧凑型车"));
		click(models, model);
		assertTrue(models.isFinishing());
		// The models page's result code and Intent are delivered back to the sign-up page as its
		// activity result.
		shadowOf(page).receiveResult(pick, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
	}

	@Test
	public void offersOfTheCityLoadMoreOpenTheirArticleAndShowAsRead() {
		MainPage home = home();
		((View) find(home.findViewById(R.id.pager), "团购优惠").getParent()).performClick();
		BuyOffersPage page = next(home);
		assertEquals("团购优惠", ((TextView) page.findViewById(R.id.common_center_title)).getText().toString());
		ListView list = list(page, PreferentialView.class);
		waitFor(() -> list.getCount() == 21); // a full page of 20, the footer
		list.setSelection(19); // at the end: the next page
		// The second page arrives when the list is scrolled to its end, taking the count from 21
		// to 22.
		waitFor(() -> list.getCount() == 22);
		list.setSelection(0);
		settle();
		// After scrolling back to the top, the first rows read title then date for each offer.
		assertTrue(text(list), text(list).startsWith("A4L 限时优惠\n2013-05-01\n优惠2\n2013-05-02\n"));

		click(page, "优惠2");
		PreferentialDetailPage article = next(page);
		WebView web = article.findViewById(R.id.webView);
		assertEquals("http://news.dealer-site.example/DealerNewsDetail.aspx?id=9002", shadowOf(web).getLastLoadedUrl());
		// The page-finished callback is invoked by hand; only then does the web view show.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		click(article, "进入4S店");
		Intent dealer = shadowOf(article).getNextStartedActivity();
		assertEquals(DealerDetailPage.class.getName(), dealer.getComponent().getClassName());
		// The dealer page receives the dealer's id as a string extra.
		assertEquals("5002", dealer.getStringExtra("DealerId"));

		// After returning, the list is looked up again; the opened offer renders in gray_dark
		// while an unopened one stays black.
		back(page);
		waitFor(() -> find(list(page, PreferentialView.class), "优惠2") != null);
		ListView read = list(page, PreferentialView.class);
		assertEquals(page.getColor(R.color.gray_dark), ((TextView) find(read, "优惠2")).getCurrentTextColor());
		assertEquals(page.getColor(R.color.black), ((TextView) find(read, "优惠3")).getCurrentTextColor());
	}

	@Test
	public void fullPagesOfOffersKeepLoading() {
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("广州", "3"); // every page full
		ListView list = list(offersPage(), PreferentialView.class);
		// Counts go 21, 41, 61, 81, since each full page adds 20 rows and the footer stays;
		// selecting row n-2, the last offer, asks for the next page.
		for (int rows = 21; rows <= 81; rows += 20) {
			int n = rows;
			waitFor(() -> list.getCount() == n);
			list.setSelection(n - 2);
		}
	}

	@Test
	public void groupBuysShowPicturePriceDiscountSignUpsAndTimeLeft() {
		BuyOffersPage page = offersPage();
		click(page, "团购");
		ListView list = list(page, BuyView.class);
		waitFor(() -> list.getChildCount() >= 2);
		String rows = text(list);
		// The time left varies, so it is matched as digits of days and hours; an ended group-buy
		// shows 已结束, and (?s).* allows further rows.
		assertTrue(rows, rows.matches("速腾团购会\n指导价：\n13.18万\n优惠：\n直降2万\n123人报名\n剩余：\n\\d+天\\d+时\n"
				+ "高尔夫团购\n指导价：\n12.00万\n优惠：\n9折\n5人报名\n剩余：\n已结束\n(?s).*"));
		// The row's picture counts as loaded once its ImageView holds a BitmapDrawable.
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		click(page, "速腾团购会");
		BuyDetailPage detail = next(page);
		assertEquals("77", ((Buy) detail.getIntent().getParcelableExtra("Buys")).ID);
	}

	@Test
	public void groupBuyDetailDialsItsPhoneAndShowsTheSeriesModels() {
		BuyDetailPage page = detailPage();
		String shown = text(page);
		assertTrue(shown, shown.matches("(?s).*团购详情\n北京速腾团购会\n指导价格: 13.18万\n优惠：\n直降\n2万\n已报名：\n123人\n"
				+ "剩余时间：\n\\d+天\\d+时\n.*"));
		waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// The detail's web view loads a page named after the group-buy's id, 77.
		assertEquals("http://m.tuan.example/77.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		click(page, "电话咨询");
		assertTrue(text(dialog().getWindow().getDecorView()).contains("是否立即拨打"));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialled number comes from the group-buy that the detail page was opened for.
		assertEquals("tel:400-000-0000", dial.getDataString());

		click(page, "我要报名");
		Intent signUp = shadowOf(page).getNextStartedActivity();
		assertEquals(SignUpPage.class.getName(), signUp.getComponent().getClassName());
		assertEquals("77", ((Buy) signUp.getParcelableExtra("Buys")).ID);

		click(page, "看车型");
		ModelsPage models = next(page);
		waitFor(() -> text(models).contains("1.4T豪华型"));
		assertTrue(text(models).contains("速腾"));
	}

	@Test
	public void signingUpGetsTheCodeAndSendsTheOrderWithThePickedModel() {
		SignUpPage page = signUpPage();
		type(page, R.id.sign_up_username, "张三");
		type(page, R.id.sign_up_phone, "13800138000");
		click(page, "获取验证码");
		waitFor(() -> "验证码已发送".equals(toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView code = page.findViewById(R.id.verificationBtn);
		// Same 60-second countdown as the SMS alert: 59 after one second, plain and clickable
		// again after 60.
		assertEquals("获取验证码  59", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(code.isClickable() && "获取验证码".equals(code.getText().toString()));

		type(page, R.id.sign_up_verification_code, "1234");
		pickModel(page, "1.4T豪华型");
		assertEquals("1.4T豪华型", ((TextView) page.findViewById(R.id.sign_up_model)).getText().toString());
		type(page, R.id.sign_up_color, "白");
		((CheckBox) page.findViewById(R.id.agreementState)).setChecked(true);
		click(page, "提交报名");
		answered("恭喜您！团购成功，稍后您将收到我们的短信通知，请注意查收！");
		assertTrue(page.isFinishing());
	}

	@Test
	public void theAgreementShowsTheTerms() throws Exception {
		SignUpPage page = signUpPage();
		click(page, "使用协议");
		AgreementPage terms = next(page);
		assertEquals("示例网使用协议", ((TextView) terms.findViewById(R.id.common_center_title)).getText().toString());
		WebView web = terms.findViewById(R.id.agreement_content);
		assertEquals("file:///android_asset/html/shiyongxieyi.html", shadowOf(web).getLastLoadedUrl());
		// The asset is read as UTF-8 to check the terms' text itself, not only the URL the web
		// view loaded.
		String html = new String(terms.getAssets().open("html/shiyongxieyi.html").readAllBytes(), "UTF-8");
		assertTrue(html, html.contains("示例网团购使用协议") && html.contains("报名不收取任何费用"));
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheOrdersAnswer() {
		SignUpPage page = signUpPage();
		// Fields are checked in order — name, phone, code, model, colour, agreement — and each
		// failure toasts and stops the submission, so an empty form reports the name first.
		click(page, "提交报名");
		assertEquals("请输入您的姓名", toast());
		type(page, R.id.sign_up_username, "张三");
		for (String phone : new String[] { "", "1380013800", "12800138000" }) {
			type(page, R.id.sign_up_phone, phone);
			click(page, "提交报名");
			// Submit's phone message has no trailing period, while the get-code button's message
			// ends with one.
			assertEquals(phone, "请输入有效手机号码", toast());
			click(page, "获取验证码");
			assertEquals(phone, "请输入有效手机号码.", toast());
		}
		type(page, R.id.sign_up_phone, "13800138000");
		click(page, "提交报名");
		assertEquals("验证码不得为空", toast());
		// 0000 passes the local non-empty check and is rejected only by the server, after every
		// other field has passed.
		type(page, R.id.sign_up_verification_code, "0000");
		click(page, "提交报名");
		assertEquals("请选择正确车型", toast());
		pickModel(page, "1.4T豪华型");
		click(page, "提交报名");
		assertEquals("请输入意向颜色", toast());
		type(page, R.id.sign_up_color, "白");
		click(page, "提交报名");
		assertEquals("请查看并同意安驰团购使用协议", toast());

		((CheckBox) page.findViewById(R.id.agreementState)).setChecked(true);
		click(page, "提交报名");
		answered("验证码错误");
		assertFalse(page.isFinishing());
		type(page, R.id.sign_up_verification_code, "9999");
		click(page, "提交报名");
		// 9999 gets the no-contact answer, and the page stays open.
		answered("未与服务端取得联系，请稍候再次尝试！");
		assertFalse(page.isFinishing());
	}

	@Test
	public void emptyCityFailuresAndMissingDataSaySo() {
		// Shanghai, id 2, has neither offers nor group-buys, so each tab shows its own empty text.
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("上海", "2");
		BuyOffersPage empty = offersPage();
		waitFor(() -> text(empty).contains("当前地区暂无优惠，可切换城市再次刷新")
				&& text(empty).contains("当前地区暂无团购，可切换城市再次刷新"));

		LocationManager.getInstance(RuntimeEnvironment.getApplication()).updateCityInfo("北京", "1");
		IOManager.mNetWorkState = 0;
		BuyOffersPage page = offersPage();
		// Offline, both tabs show the retry text; clicking the first one back online reloads the
		// offers list.
		assertTrue(text(page), text(page).contains("网络异常,点击重试\n网络异常,点击重试"));
		IOManager.mNetWorkState = 1;
		click(page, "网络异常,点击重试");
		waitFor(() -> text(list(page, PreferentialView.class)).contains("优惠2"));

		// Each detail page started without its extra toasts and finishes.
		Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), BuyDetailPage.class));
		assertEquals("详情数据异常,不可加载", toast());
		assertTrue(detail.isFinishing());
		Activity article = start(new Intent(RuntimeEnvironment.getApplication(), PreferentialDetailPage.class));
		assertEquals("地址异常,无法加载", toast());
		assertTrue(article.isFinishing());
	}
}
