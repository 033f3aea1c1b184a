/*
 * Drives the plate-lottery screens and two web pages through Robolectric, reaching each from a
 * home tile or starting it directly by Intent, then reading back toasts, visible text and started
 * Intents. Every lookup goes through query, which returns either the toast or the text of the
 * result panes. Later tests run a losing lookup first, because that result leads on to the SMS
 * alert and luck-meter pages. The static IOManager.mNetWorkState is set to 0 to force the
 * network-failure paths and back to 1 before the next step that needs data.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.raldero.cl.application.CharacterPage;
import com.raldero.cl.application.RemindPage;
import com.raldero.cl.application.YaoHaoInquiryPage;
import com.raldero.cl.engine.io.IOManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The plate lottery (lookup, SMS alert, luck meter, sharing) and the violations and encyclopedia web pages. */
public class LotteryTest extends AppTest {

	/**
	 * Opens a feature page by its tile label on a freshly obtained home page; the result is cast
	 * to whatever page type the caller assigns it to.
	 */
	private static <T extends Activity> T open(String tile) {
		return open(home(), tile);
	}

	/**
	 * Consumes the next started activity and requires it to be a chooser whose EXTRA_INTENT is an
	 * ACTION_SEND, returning that Intent's EXTRA_TEXT; each call needs its own share to have
	 * happened.
	 */
	private static String shared(Activity page) {
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String query(YaoHaoInquiryPage page, String number) {
		// Resetting first keeps a toast left by an earlier query from satisfying the wait below or
		// being returned as this query's answer.
		ShadowToast.reset();
		type(page, R.id.applicationNumber, number);
		click(page, "查询");
		// Three outcomes end the wait: a toast for a bad input or a failed request, or the fail or
		// success pane becoming visible.
		waitFor(() -> toast() != null || page.findViewById(R.id.inquiry_fail).getVisibility() == View.VISIBLE
				|| page.findViewById(R.id.inquiry_success).getVisibility() == View.VISIBLE);
		// A toast wins; otherwise the fail pane's text and the success pane's text are joined in
		// that order.
		return toast() != null ? toast() : text(page.findViewById(R.id.inquiry_fail)) + text(page.findViewById(R.id.inquiry_success));
	}

	@Test
	public void lookupShowsAWinAndSharesIt() {
		YaoHaoInquiryPage page = open("摇号查询");
		assertTrue(text(page).contains("查询北京市机动车摇号中签情况："));
		// A winning number yields the success text followed by the share button's label.
		assertEquals(" 恭喜您, 编号: 1234567890123 姓名：张* 在201306期 已中签！\n分享\n", query(page, "1234567890123"));

		click(page, "分享");
		// Only the fixed prefix is compared; whatever follows the opening parenthesis is not
		// checked.
		assertTrue(shared(page).startsWith("人品爆发啦！摇号中签了哦~ (消息来自：CarBox)http://m.autoportal.example/carbox-android/index.html ("));

		// A new instance of the page must come up with the last queried number already filled in.
		YaoHaoInquiryPage again = start(new Intent(page, YaoHaoInquiryPage.class));
		assertEquals("1234567890123", ((EditText) again.findViewById(R.id.applicationNumber)).getText().toString());
	}

	@Test
	public void lookupAnswersAndChecks() {
		YaoHaoInquiryPage page = open("摇号查询");
		// Empty input, twelve digits, and twelve digits plus a non-digit all fail the local check,
		// so no request is made.
		for (String number : new String[] { "", "123456789012", "123456789012三" }) {
			assertEquals(number, "请输入正确的编号", query(page, number));
		}
		for (String number : new String[] { "1234567890125", "1234567890126", "1234567890127" }) { // [], not JSON, 404
			assertEquals(number, "网络不通或数据出现异常,请稍候再试吧", query(page, number));
		}
		// With mNetWorkState at 0 even the winning number gets the network-failure toast; it is
		// set back to 1 so the next lookup reaches the server's losing answer.
		IOManager.mNetWorkState = 0;
		assertEquals("网络不通或数据出现异常,请稍候再试吧", query(page, "1234567890123"));
		IOManager.mNetWorkState = 1;
		assertEquals("SORRY！ 您201306期未中签！ 求人品？\n求人品\n", query(page, "1234567890124"));
	}

	@Test
	public void smsAlertSendsTheCodeCountsDownAndSubscribes() {
		YaoHaoInquiryPage lookup = open("摇号查询");
		query(lookup, "1234567890124");
		click(lookup, "中签短信提醒");
		// The alert page is reached from a page showing a losing result, and it carries that
		// number over into remind_number.
		RemindPage page = next(lookup);
		assertTrue(text(page).contains("中签短信提醒"));
		assertEquals("1234567890124", ((EditText) page.findViewById(R.id.remind_number)).getText().toString());

		type(page, R.id.remind_phone, "13800138000");
		click(page, "获取验证码");
		waitFor(() -> "验证码已发送".equals(toast()));
		Button code = page.findViewById(R.id.verificationBtn);
		// While the countdown runs, the code button is not clickable.
		assertFalse(code.isClickable());
		// One second of main-looper time gives the 59 label; 59 more (60 in all) end the
		// countdown, restoring both the plain label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码  59", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());

		type(page, R.id.verification_code, "1234");
		click(page, "开通提醒");
		answered("恭喜您，定制服务成功开通！");
		assertTrue(page.isFinishing());
	}

	@Test
	public void smsAlertChecksAndAnswers() {
		// Started with no extras, so remind_number starts empty and each value below is typed into
		// it.
		RemindPage page = start(new Intent(RuntimeEnvironment.getApplication(), RemindPage.class));
		for (String number : new String[] { "", "123456789012", "123456789012三" }) {
			type(page, R.id.remind_number, number);
			assertEquals(number, "请输入正确的编号", toastOf(page, "开通提醒"));
		}
		type(page, R.id.remind_number, "1234567890124");
		// Empty, ten digits, and eleven digits starting with 12 are rejected by both buttons,
		// since each checks the phone number first.
		for (String phone : new String[] { "", "1380013800", "12800138000" }) {
			type(page, R.id.remind_phone, phone);
			assertEquals(phone, "请输入有效手机号码.", toastOf(page, "开通提醒"));
			assertEquals(phone, "请输入有效手机号码.", toastOf(page, "获取验证码"));
		}
		type(page, R.id.remind_phone, "13900139000");
		assertEquals("验证码不得为空", toastOf(page, "开通提醒"));
		// The daily-limit answer for this second phone number arrives after the request, so the
		// toastOf result is ignored and the toast is awaited instead.
		toastOf(page, "获取验证码");
		waitFor(() -> "该手机号今日获取次数已达上限".equals(toast()));

		type(page, R.id.remind_phone, "13800138000");
		// Pairs of a typed code and the server's answer; none of these answers closes the page.
		String[][] answers = { { "0000", "验证码错误" }, { "1111", "验证码异常或未与服务端取得联系，请稍候再次尝试！" },
				{ "9999", "验证码异常或未与服务端取得联系，请稍候再次尝试！" } };
		for (String[] answer : answers) {
			type(page, R.id.verification_code, answer[0]);
			click(page, "开通提醒");
			answered(answer[1]);
			assertFalse(page.isFinishing());
		}
	}

	@Test
	public void luckMeterFillsThenShares() {
		YaoHaoInquiryPage lookup = open("摇号查询");
		query(lookup, "1234567890124");
		click(lookup, "求人品");
		CharacterPage page = next(lookup);
		// While the meter is still filling, both buttons answer with the rising toast, and the
		// done button does not close the page.
		assertEquals("人品正在上升中...", toastOf(page, "分享"));
		assertEquals("人品正在上升中...", toastOf(page, "完成"));
		assertFalse(page.isFinishing());

		// Presses share again on each poll until it stops toasting; the press that succeeds starts
		// the chooser that shared reads next.
		waitFor(() -> toastOf(page, "分享") == null);
		String text = shared(page);
		String head = "经过 #求人品[CarBox-摇号查询]# 测算，我下月的中签概率高达";
		assertTrue(text, text.startsWith(head) && text.contains("%，终碉堡啦！"));
		// The percentage is the text between the fixed head and the first "%，"; for example, head
		// + "57%，…" gives 57, which must lie in [20, 80).
		int value = Integer.parseInt(text.substring(head.length(), text.indexOf("%，")));
		assertTrue(text, value >= 20 && value < 80);
		click(page, "完成");
		assertTrue(page.isFinishing());
	}

	/**
	 * Pairs of a home tile label and the URL its page is expected to load.
	 */
	private static final String[][] WEB = { { "违章查询", "http://m.autoportal.example/wz/default.aspx" },
			{ "汽车小百科", "http://m.autoinfo.example/xiaobaike/" } };

	@Test
	public void webPagesLoadOrOfferRetry() {
		for (String[] web : WEB) {
			// Offline before the page opens, so nothing is loaded and the retry view shows.
			IOManager.mNetWorkState = 0;
			Activity page = open(web[0]);
			WebView view = page.findViewById(R.id.webView);
			assertNull(shadowOf(view).getLastLoadedUrl());
			View retry = page.findViewById(R.id.loadingError);
			assertEquals(View.VISIBLE, retry.getVisibility());

			IOManager.mNetWorkState = 1;
			// Back online, a retry loads the URL and shows the loading text; onPageFinished is
			// then invoked by hand, which shows the web view and hides mPageInfoView.
			retry.performClick();
			assertEquals(web[1], shadowOf(view).getLastLoadedUrl());
			assertTrue(text(page).contains("正在加载..."));
			shadowOf(view).getWebViewClient().onPageFinished(view, web[1]);
			assertEquals(View.VISIBLE, view.getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.mPageInfoView).getVisibility());
		}
	}

	@Test
	public void webPageErrorsShowTheResultText() {
		for (String[] web : WEB) {
			Activity page = open(web[0]);
			WebView view = page.findViewById(R.id.webView);
			assertEquals(web[1], shadowOf(view).getLastLoadedUrl());
			// An error reported before onPageFinished makes the finished page hide the web view
			// and show the no-data text instead.
			shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", web[1]);
			shadowOf(view).getWebViewClient().onPageFinished(view, web[1]);
			assertEquals(View.GONE, view.getVisibility());
			assertTrue(text(page).contains("暂无数据"));
		}
	}
}
