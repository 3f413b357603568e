/*
 * Drives the app's personal-center screens end to end under Robolectric, against a backend whose
 * Store the tests both seed and read back. Each test launches HomepageActivity and logs a seed
 * user in through openMyTab or loggedIn. It then taps views and follows each started intent with
 * next(), which builds the target screen from the recorded intent so screens chain as on a phone.
 * Assertions compare UI text, toasts and dialogs with the Store's figures, and with counts of the
 * server's recorded requests taken from a mark set before the action. Store changes and multi-step
 * reads are made holding the store's monitor.
 */
package com.fennetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.fennetor.application.view.BottomDialog;
import com.fennetor.application.wxapi.WXEntryActivity;
import com.support.adapter.DataAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 我的 area, reached from the launcher with the real LJApp: the tab, settings, bindings, credits, withdrawals, invitations, register. */
public class MyJobsTest extends JobTest
{
	/**
	 * Read once and shared by every test; changes one test makes stay for the others, so
	 * assertions compare with the store's live figures rather than with fixed numbers.
	 */
	private static Store store;

	/**
	 * Runs once before any test; server is inherited from JobTest and already serving.
	 */
	@BeforeClass
	public static void readStore()
	{
		store = server.getStore();
	}

	// ---- helpers ----

	/** Launches the app, logs the seed user in and taps the 我的 tab. */
	private static MyFragment openMyTab(HomepageActivity home, String phone)
	{
		// Seed users are logged in with the shared password 123456.
		logIn(phone, "123456");
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		// Marks the request log so the wait below counts only requests caused by the tab tap.
		int from = server.getRequests().size();
		home.findViewById(R.id.myLayout).performClick();
		// the user (onStart's request replaces onCreate's), then the focus counts, then the credit money
		AppRun.waitUntil("the user's figures", () -> requests(from, "user/findCreditMoney") == 1);
		// The manager also holds the other tabs' fragments; only the visible MyFragment is the
		// open tab, and a hidden one is skipped.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof MyFragment && !fragment.isHidden())
			{
				return (MyFragment) fragment;
			}
		}
		// Reached when no visible MyFragment exists, so the tap did not switch tabs.
		throw new AssertionError("the 我的 tab is not shown");
	}

	private static HomepageActivity launch()
	{
		// setup() takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(HomepageActivity.class).setup().get();
	}

	/** Logs in and opens 我的: the activity that starts the area's screens. */
	private static HomepageActivity loggedIn(String phone)
	{
		HomepageActivity home = launch();
		openMyTab(home, phone);
		// Drops intents queued while opening the tab, so the first intent next() pops belongs to
		// the test's own tap.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** The screen the last tap started, checked and built as the phone would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		// Pops the oldest intent not yet read; null means the tap started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the screen with the same intent so its extras reach the new activity.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static int dataCount(RecyclerView list)
	{
		// Counts loaded data rows, which tests compare with page sizes such as 10 and 12, not the
		// adapter's item count.
		return ((DataAdapter) list.getAdapter()).getDataCount();
	}

	private static void scrollToEnd(RecyclerView list)
	{
		// Scrolls to the adapter's last position, which tests use to make the list ask for its
		// next page.
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
	}

	private static String toast()
	{
		// Gives null when no toast has been shown, so callers can compare with equals without a
		// null check.
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	private static int icon(ImageView view)
	{
		// The drawable resource the image was created from, compared with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void confirm()
	{
		// Works on the newest AlertDialog, so it must follow the tap that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work the positive button started run before the caller asserts.
		AppRun.settle(50);
	}

	private static Store.User user(String phone)
	{
		// Locked on the store so the lookup never runs halfway through a change made under the
		// same monitor.
		synchronized (store)
		{
			return store.userByPhone(phone);
		}
	}

	private static int requests(int from, String action)
	{
		// Prefixes the backend path, so callers name only the action, for example
		// "user/findCreditMoney".
		return AppRun.requests(server, from, "POST /neighbour-goods/" + action).size();
	}

	// ---- 1. 我的 tab ----

	@Test
	public void myTabShowsTheUserWithFiguresAndRefreshes()
	{
		// Marked before the launch so the focus-count requests sent while opening are counted too.
		int from = server.getRequests().size();
		HomepageActivity home = launch();
		MyFragment my = openMyTab(home, "13800138000");
		View root = my.getView();
		Store.User me = user("13800138000");
		List<String> shown = AppRun.texts(root);
		assertTrue(shown.contains("个人中心"));
		assertTrue(shown.contains(me.name));
		assertTrue(shown.contains(me.synopsis));
		// The ids and the figures do not line up by name: tv_history_money shows income,
		// tv_rstimatedrevenue_number the balance and tv_withdraw_money the expected revenue.
		assertEquals("¥" + store.moneyIncome(me.id), ((TextView) root.findViewById(R.id.tv_history_money)).getText().toString());
		assertEquals("¥" + store.moneyBalance(me.id), ((TextView) root.findViewById(R.id.tv_rstimatedrevenue_number)).getText().toString());
		assertEquals("¥" + store.expectedRevenue(me.id), ((TextView) root.findViewById(R.id.tv_withdraw_money)).getText().toString());
		// The seed user follows one account and is followed by two.
		assertEquals(1, LJApp.countFocus.countFocus);
		assertEquals(2, LJApp.countFocus.countBeFocus);
		assertTrue(requests(from, "focus/countFocus") > 0);

		// pull-to-refresh shows what the backend now holds
		synchronized (store)
		{
			// A new commission changes moneyIncome, so the refreshed text must differ from a stale
			// one.
			store.addCommission(me.id, "订单返利", 1, 2.0, 0);
		}
		AppRun.pullToRefresh((SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout));
		// The mark covers both loads, so a count of 2 means the refresh's own findCreditMoney has
		// arrived.
		AppRun.waitUntil("the refreshed figures", () -> requests(from, "user/findCreditMoney") == 2);
		assertEquals("¥" + store.moneyIncome(me.id), ((TextView) root.findViewById(R.id.tv_history_money)).getText().toString());
	}

	@Test
	public void myTabRowsOpenTheirScreens()
	{
		HomepageActivity home = launch();
		View root = openMyTab(home, "13800138000").getView();
		// rows and screens are parallel arrays: the row at index i must start the class at index
		// i, for example ll_focus at 5 starts MyFocusFansActivity.
		int[] rows = {R.id.personal_money_lo, R.id.personal_order_lo, R.id.personal_connection_lo, R.id.personal_invitation_lo,
				R.id.rightTv, R.id.ll_focus, R.id.ll_credit, R.id.ll_fans, R.id.userInfoLayout, R.id.my_publish1, R.id.my_publish2,
				R.id.my_publish4, R.id.my_shared1, R.id.my_shared3, R.id.my_shared4, R.id.my_shared5, R.id.my_shared6};
		Class<?>[] screens = {MyCreditsActivity.class, MyOrder.class, MyConnection.class, Invitation.class,
				SystemSetting.class, MyFocusFansActivity.class, MyCreditsActivity.class, MyFocusFansActivity.class,
				PersonalDetailsActivity.class, MyPublishActivity.class, MyFavoriteActivity.class,
				WebpageActivity.class, TaskCenter.class, MyOrder.class, WebpageActivity.class, FeedBackActivity.class, WebpageActivity.class};
		List<Intent> started = new ArrayList<>();
		shadowOf(home).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++)
		{
			root.findViewById(rows[i]).performClick();
			// A null intent here means the row started nothing, and the next line fails on it.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			started.add(intent);
		}
		// The indexes point into the rows array: 5 is ll_focus, 7 ll_fans, 11 my_publish4, 14
		// my_shared4, 16 my_shared6.
		assertEquals("关注", started.get(5).getStringExtra("TITLE"));
		assertEquals("粉丝", started.get(7).getStringExtra("TITLE"));
		assertEquals("帮助中心", started.get(11).getStringExtra("TITLE"));
		assertTrue(started.get(11).getStringExtra("URL").endsWith("/neighbour-goods/helpCenter.html"));
		assertEquals("关于邻家", started.get(14).getStringExtra("TITLE"));
		assertTrue(started.get(14).getStringExtra("URL").endsWith("/neighbour-goods/about.html"));
		assertEquals("淘宝授权", started.get(16).getStringExtra("TITLE"));
	}

	// ---- 2. settings ----

	@Test
	public void settingsShareLocationBindWeChatCheckVersionClearCacheAndLogOut() throws IOException
	{
		int from = server.getRequests().size();
		// The controller is kept so the activity can be recreated after logging out.
		ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class).setup();
		HomepageActivity home = controller.get();
		View root = openMyTab(home, "13600136000").getView();
		shadowOf(home).clearNextStartedActivities();
		root.findViewById(R.id.rightTv).performClick();
		SystemSetting setting = next(home, SystemSetting.class);
		// Opening settings asks isbindingAccount; waiting for it keeps its late reply from
		// overwriting the rows checked below.
		AppRun.waitUntil("the binding check", () -> requests(from, "apply/isbindingAccount") == 1);

		// location sharing: the backend's flag and the icon follow the switch
		ImageView location = setting.findViewById(R.id.iv_shared_location);
		// This seed user starts with location shared, so the first tap turns it off.
		assertEquals(R.drawable.setting_on, icon(location));
		location.performClick();
		// Both the backend's isOpen flag and the icon must follow each tap, which proves the
		// switch goes through the server.
		AppRun.waitUntil("location hidden", () -> user("13600136000").isOpen == 0 && icon(location) == R.drawable.setting_off);
		location.performClick();
		AppRun.waitUntil("location shared", () -> user("13600136000").isOpen == 1 && icon(location) == R.drawable.setting_on);

		// Alipay row opens the binding screen; WeChat authorises and the backend keeps the binding
		setting.findViewById(R.id.settingMyAliPay).performClick();
		// The Alipay row starts its screen for a result, so it is read from the for-result queue.
		assertEquals(AliBingdingActivity.class.getName(), shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		setting.findViewById(R.id.settingMyWeChat).performClick();
		AppRun.waitUntil("the WeChat binding", () -> user("13600136000").wechatAccount != null);
		AppRun.waitUntil("the toast", () -> "授权成功!".equals(toast()));
		// The bound name must be the one the WeChat platform's database holds after authorising.
		assertEquals(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName(), user("13600136000").wechatName);

		// version row: a newer version offers the update
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.settingCheckUpdate).findViewById(R.id.tv_cache_data)).getText().toString());
		synchronized (store)
		{
			// A newer version on the backend makes the version row offer the update dialog.
			store.version.addProperty("nVersionNum", "1.1");
		}
		try
		{
			setting.findViewById(R.id.settingCheckUpdate).performClick();
			AppRun.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
		finally
		{
			// Restored in finally so a failed wait does not leave later tests being offered the
			// update.
			synchronized (store)
			{
				store.version.addProperty("nVersionNum", "1.0");
			}
		}

		// clear cache empties the cache folder and shows the new size
		File cached = new File(setting.getCacheDir(), "img.cache");
		// Writes 2048 bytes so the cache has a non-zero size to clear.
		try (FileOutputStream out = new FileOutputStream(cached))
		{
			out.write(new byte[2048]);
		}
		TextView size = setting.findViewById(R.id.settingClearCache).findViewById(R.id.tv_cache_data);
		setting.findViewById(R.id.settingClearCache).performClick();
		confirm();
		assertFalse(cached.exists());
		// After clearing, the size row reads zero bytes.
		assertEquals("0B", size.getText().toString());

		// log out: credentials gone, the 赚钱 tab is shown
		setting.findViewById(R.id.btn_out).performClick();
		confirm();
		assertNull(LJApp.currentUser);
		// Default "x" makes an absent key fail: only a stored empty string passes.
		assertEquals("", LJApp.preferences.getString("ACCOUNT", "x"));
		assertEquals("", LJApp.preferences.getString("PASSWORD", "x"));
		assertTrue(setting.isFinishing());
		// Only fragments in the home container are checked: the MoneyFragment must be the one
		// shown and every other one hidden.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			if (fragment.getId() == R.id.home_frameLayout)
			{
				assertEquals(fragment instanceof MoneyFragment, !fragment.isHidden());
			}
		}
		// the phone turned while logged out: 我的 comes back hidden and shows no user
		controller.recreate();
		assertNull(LJApp.currentUser);
	}

	// ---- 3. Alipay binding and change ----

	@Test
	public void alipayIsBoundThenChangedWithTheSmsCode()
	{
		int from = server.getRequests().size();
		HomepageActivity home = loggedIn("13700137000");
		home.findViewById(R.id.rightTv).performClick();
		SystemSetting setting = next(home, SystemSetting.class);
		setting.findViewById(R.id.settingMyAliPay).performClick();
		AliBingdingActivity bind = next(setting, AliBingdingActivity.class);
		// Empty fields are refused in order, account before name, each with its own toast.
		bind.findViewById(R.id.btn).performClick();
		assertEquals("请输入支付宝账号", toast());
		type(bind, R.id.accountEt, "laowang@example.com");
		bind.findViewById(R.id.btn).performClick();
		assertEquals("请输入姓名", toast());
		// No bindingAlipay request was sent, so both refusals happened on the phone.
		assertEquals(0, requests(from, "apply/bindingAlipay"));
		type(bind, R.id.nameEt, "王老五");
		bind.findViewById(R.id.btn).performClick();
		AppRun.waitUntil("the binding", () -> bind.isFinishing());
		assertEquals("laowang@example.com", user("13700137000").alipayAccount);
		// Feeds the binding screen's result back to settings, which is what makes the row show the
		// new account.
		shadowOf(setting).receiveResult(new Intent(setting, AliBingdingActivity.class), Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		assertEquals("laowang@example.com", text(setting, R.id.settingMyAliPay, R.id.tv_cache_data));

		// changing: the same account is refused, another one needs the SMS code
		setting.findViewById(R.id.settingMyAliPay).performClick();
		AliBingdingActivity again = next(setting, AliBingdingActivity.class);
		// With an account already bound, the same screen turns into the change screen.
		assertEquals("更换支付宝", text(again, R.id.btn));
		again.findViewById(R.id.btn).performClick();
		// Submitting the bound account unchanged is refused before anything is sent.
		assertEquals("已绑定该支付宝", toast());
		type(again, R.id.accountEt, "wang2@example.com");
		again.findViewById(R.id.btn).performClick();
		AliBingdingChangeActivity change = next(again, AliBingdingChangeActivity.class);
		assertEquals("13700137000", text(change, R.id.accountTv));
		assertTrue(text(change, R.id.nApplyAccountTv).endsWith("wang2@example.com"));
		change.findViewById(R.id.getCodeTv).performClick();
		AppRun.waitUntil("the SMS", () -> server.getLastSmsCode("13700137000") != null);
		String code = server.getLastSmsCode("13700137000");
		// A wrong six-digit code: if the real code is 000000 it types 111111, otherwise 000000.
		type(change, R.id.mCodeEt, code.equals("000000") ? "111111" : "000000");
		int asked = server.getRequests().size();
		change.findViewById(R.id.btn).performClick();
		// Waits only for the request to be sent; the settle then lets its reply be handled before
		// asserting the screen stayed open.
		AppRun.waitUntil("the refusal", () -> !AppRun.requests(server, asked, "POST /neighbour-goods/apply/updateBindingAlipay").isEmpty());
		AppRun.settle(200);
		assertFalse(change.isFinishing());
		assertFalse("wang2@example.com".equals(user("13700137000").alipayAccount));
		type(change, R.id.mCodeEt, code);
		change.findViewById(R.id.btn).performClick();
		AppRun.waitUntil("the change", () -> change.isFinishing());
		assertEquals("wang2@example.com", user("13700137000").alipayAccount);
		// The holder's name from the first binding is kept through the change.
		assertEquals("王老五", user("13700137000").alipayName);
	}

	/**
	 * Reads a text view inside a row; settings rows reuse tv_cache_data, so the row id tells them
	 * apart.
	 */
	private static String text(Activity screen, int rowId, int id)
	{
		return ((TextView) screen.findViewById(rowId).findViewById(id)).getText().toString();
	}

	// ---- 4. feedback ----

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused()
	{
		int from = server.getRequests().size();
		HomepageActivity home = loggedIn("13800138000");
		home.findViewById(R.id.my_shared5).performClick();
		FeedBackActivity feedback = next(home, FeedBackActivity.class);
		// An empty submission only shows the toast and sends nothing, checked on the next lines.
		feedback.findViewById(R.id.btn_submit).performClick();
		AppRun.settle(100);
		assertEquals("您的建议是我们前进的动力！", toast());
		assertEquals(0, requests(from, "opinion/insertOpinion"));
		type(feedback, R.id.et_feed_back, "希望增加夜间模式");
		feedback.findViewById(R.id.btn_submit).performClick();
		AppRun.waitUntil("the opinion", () -> feedback.isFinishing());
		synchronized (store)
		{
			// The newest opinion is the last one in the list.
			Store.Opinion last = store.opinions.get(store.opinions.size() - 1);
			assertEquals("希望增加夜间模式", last.content);
			assertEquals(user("13800138000").id, last.userId);
		}
	}

	// ---- 5. credits ----

	@Test
	public void creditsShowTheBalanceAndBothListsWithPaging()
	{
		Store.User me = user("13600136000");
		synchronized (store)
		{
			// Twelve credits of 10 each; time is raised by i so the twelfth is the newest and
			// lists first.
			for (int i = 1; i <= 12; i++)
			{
				store.addCredit(me.id, "阅读奖励" + i, 1, 10);
				store.credits.get(store.credits.size() - 1).time += i;
			}
			// One withdrawal of 20, which the withdrawals tab shows as pending.
			Store.Withdrawal w = new Store.Withdrawal();
			w.id = store.newId();
			w.userId = me.id;
			w.money = 20;
			w.time = System.currentTimeMillis();
			store.withdrawals.add(w);
		}
		HomepageActivity home = loggedIn("13600136000");
		home.findViewById(R.id.personal_money_lo).performClick();
		MyCreditsActivity credits = next(home, MyCreditsActivity.class);
		RecyclerView list = credits.findViewById(R.id.recyclerView);
		// A page holds 10 rows, and the figures load separately, so both are waited for.
		AppRun.waitUntil("the first page and the figures", () -> dataCount(list) == 10 && !text(credits, R.id.tv_credits_now_number).isEmpty());
		assertEquals(String.valueOf(store.creditBalance(me.id)), text(credits, R.id.tv_credits_now_number));
		// For a balance of 12345: 12345 / 10.0 = 1234.5, rounded to 1235, / 100.0 gives 12.35, so
		// the text is 约12.35元.
		assertEquals("约" + Math.round(store.creditBalance(me.id) / 10.0) / 100.0 + "元", text(credits, R.id.moneyTv));
		assertEquals(String.valueOf(store.moneyBalance(me.id)), text(credits, R.id.tv_total_revenue_number));
		assertEquals(String.valueOf(store.creditIncome(me.id)), text(credits, R.id.tv_can_credits_number));
		assertEquals("阅读奖励12", AppRun.rowTexts(list, 0).get(0));
		assertEquals("+10.0", AppRun.rowTexts(list, 0).get(2));
		scrollToEnd(list);
		// The second page brings the remaining 2 of the 12 seeded credits.
		AppRun.waitUntil("the second page", () -> dataCount(list) == 12);
		assertEquals("阅读奖励1", AppRun.rowTexts(list, 11).get(0));

		credits.findViewById(R.id.rl_income_expenses_detail).performClick();
		// The middle tab lists the single withdrawal too.
		AppRun.waitUntil("the middle tab's withdrawals", () -> dataCount(list) == 1);
		credits.findViewById(R.id.rl_contribution_detail).performClick();
		// Going back to the first tab reloads from its first page.
		AppRun.waitUntil("the first page again", () -> dataCount(list) == 10);
		credits.findViewById(R.id.rl_invite_detail).performClick();
		AppRun.waitUntil("the withdrawals", () -> dataCount(list) == 1);
		assertEquals("审核中", AppRun.rowTexts(list, 0).get(0));
		assertEquals("+20", AppRun.rowTexts(list, 0).get(2));

		credits.findViewById(R.id.btn_draw_money).performClick();
		Intent draw = shadowOf(credits).getNextStartedActivity();
		assertEquals(DrawMoneyActivity.class.getName(), draw.getComponent().getClassName());
		// The withdraw screen gets the balance in the INFO extra's nCreditMoney, exact to a delta
		// of 0.
		assertEquals(store.creditBalance(me.id), ((com.fennetor.application.bean.Credits) draw.getSerializableExtra("INFO")).nCreditMoney, 0);
	}

	// ---- 6. withdraw ----

	/** From 我的 through the credits screen to the withdraw screen, its packages and binding loaded. */
	private static DrawMoneyActivity openWithdraw(HomepageActivity home)
	{
		home.findViewById(R.id.personal_money_lo).performClick();
		MyCreditsActivity credits = next(home, MyCreditsActivity.class);
		// Waits for the balance so the INFO extra carries loaded figures.
		AppRun.waitUntil("the balance", () -> text(credits, R.id.tv_credits_now_number).length() > 0);
		credits.findViewById(R.id.btn_draw_money).performClick();
		DrawMoneyActivity draw = next(credits, DrawMoneyActivity.class);
		RecyclerView packages = draw.findViewById(R.id.recyclerView);
		// The withdraw screen offers four packages.
		AppRun.waitUntil("the packages", () -> dataCount(packages) == 4);
		return draw;
	}

	private static void choosePackage(DrawMoneyActivity draw, int position)
	{
		RecyclerView packages = draw.findViewById(R.id.recyclerView);
		// Scrolling then settling binds the row; findViewHolderForAdapterPosition gives null for a
		// row not laid out.
		packages.scrollToPosition(position);
		AppRun.settle(50);
		packages.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void withdrawAPackageToTheBoundAlipayAndRefuseWhenTooLow()
	{
		HomepageActivity home = loggedIn("13900139000");
		Store.User me = user("13900139000");
		// Taken before opening anything, so the deduction is checked against this figure.
		double before = store.creditBalance(me.id);
		DrawMoneyActivity draw = openWithdraw(home);
		// The binding loads after the screen opens, so the title is waited for.
		AppRun.waitUntil("the binding", () -> text(draw, R.id.alipayTitleTv).contains("xiaohong@example.com"));
		assertEquals("支付宝  (王*红     xiaohong@example.com)", text(draw, R.id.alipayTitleTv));
		RecyclerView packages = draw.findViewById(R.id.recyclerView);
		// The first package pays 10 yuan for 10000 credits.
		assertEquals(List.of("10.0元", "消耗10000信用币"), AppRun.rowTexts(packages, 0));

		choosePackage(draw, 0);
		draw.findViewById(R.id.btn).performClick();
		AppRun.waitUntil("the withdrawal", () -> draw.isFinishing());
		// Exactly one package's cost left the balance.
		assertEquals(before - 10000, store.creditBalance(me.id), 0);
		synchronized (store)
		{
			Store.Withdrawal last = store.withdrawals.get(store.withdrawals.size() - 1);
			assertEquals(me.id, last.userId);
			assertEquals(10, last.money);
		}

		DrawMoneyActivity again = openWithdraw(home);
		// After the first withdrawal the second package is refused for too few credits, and the
		// balance stays as it was.
		choosePackage(again, 1);
		again.findViewById(R.id.btn).performClick();
		AppRun.waitUntil("the refusal", () -> "信用币不足".equals(toast()));
		assertFalse(again.isFinishing());
		assertEquals(before - 10000, store.creditBalance(me.id), 0);
	}

	// ---- 7. income and expenses ----

	@Test
	public void incomeListIsGroupedByMonthAndReloadsOnPull()
	{
		HomepageActivity home = loggedIn("13800138000");
		DrawMoneyActivity draw = openWithdraw(home);
		draw.findViewById(R.id.iv_yellow).performClick();
		IncomeExpensesDetailsActivity income = next(draw, IncomeExpensesDetailsActivity.class);
		RecyclerView list = income.findViewById(R.id.recyclerView);
		// Waits for the seed commissions before reading the list's order.
		AppRun.waitUntil("the commissions", () -> AppRun.texts(list).contains("邀请奖励 小红"));
		assertTrue(AppRun.texts(list).contains("订单返利 2024060100002"));
		// Finds the newest commission time of this user, which decides the month shown at the top.
		long newest = 0;
		synchronized (store)
		{
			for (Store.Commission c : store.commissions)
			{
				newest = c.userId == user("13800138000").id ? Math.max(newest, c.time) : newest;
			}
		}
		// the month heads the group
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date(newest)), AppRun.texts(list).get(0));
		// The row after the month header is a withdrawal entry.
		assertTrue(AppRun.texts(list).get(1).startsWith("提现￥"));

		synchronized (store)
		{
			store.addCommission(user("13800138000").id, "邀请奖励 新朋友", 1, 1.0, 1);
		}
		// Pulling must fetch again, so the commission added above appears.
		AppRun.pullToRefresh((SwipeRefreshLayout) income.findViewById(R.id.swipeRefreshLayout));
		AppRun.waitUntil("the reloaded list", () -> AppRun.texts(list).contains("邀请奖励 新朋友"));
	}

	// ---- 8. invitation ----

	@Test
	public void invitationShowsCodeAndQrAndSharesPosterAndLink()
	{
		HomepageActivity home = loggedIn("13800138000");
		home.findViewById(R.id.personal_invitation_lo).performClick();
		Invitation invitation = next(home, Invitation.class);
		// The invite code arrives from the backend after the screen opens.
		AppRun.waitUntil("the code", () -> text(invitation, R.id.invitationNumberTv).equals("我的邀请码:100001"));
		// Reads the private qrBitmap field by reflection; the code is drawn 150 pixels wide.
		android.graphics.Bitmap qr = ReflectionHelpers.getField(invitation, "qrBitmap");
		assertEquals(150, qr.getWidth());

		invitation.findViewById(R.id.shard_by_photo).performClick();
		Dialog poster = ShadowDialog.getLatestDialog();
		assertTrue(poster.isShowing());
		AppRun.settle(100);
		// On failure the message lists every text found in the poster dialog.
		assertTrue(AppRun.texts(poster.getWindow().getDecorView()).toString(), AppRun.texts(poster.getWindow().getDecorView()).contains("邀请码:100001"));
		poster.findViewById(R.id.share_friend_pic).performClick();
		// Sharing the poster closes its dialog.
		AppRun.waitUntil("the shared poster closes", () -> !poster.isShowing());

		invitation.findViewById(R.id.shard_by_link).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The link share opens a second dialog, not the poster again.
		assertTrue(popup != poster && popup.isShowing());
		popup.findViewById(R.id.shareWechatTv).performClick();
		assertFalse(popup.isShowing());
	}

	// ---- 9. my connection ----

	@Test
	public void connectionListsBothDegreesWithPaging()
	{
		Store.User me = user("13600136000");
		synchronized (store)
		{
			for (int i = 0; i < 12; i++)
			{
				Store.User u = new Store.User();
				u.id = store.newId();
				// Phones 15500000010 to 15500000021, one per index.
				u.phone = "155000000" + (10 + i);
				u.name = "徒弟" + i;
				// The twelfth user is invited by the user added just before it, not by me, so it
				// is my only second-degree connection while the other eleven are first-degree.
				u.inviterId = i == 11 ? store.users.get(store.users.size() - 1).id : me.id;
				u.inviteTime = System.currentTimeMillis() + i;
				store.users.add(u);
			}
		}
		HomepageActivity home = loggedIn("13600136000");
		home.findViewById(R.id.personal_connection_lo).performClick();
		MyConnection connection = next(home, MyConnection.class);
		RecyclerView list = connection.findViewById(R.id.myconnectionrecyclerView);
		AppRun.waitUntil("the first page", () -> dataCount(list) == 10);
		// inviteTime grows with i, so 徒弟10 is the newest first-degree connection and lists first.
		assertEquals("徒弟10", AppRun.rowTexts(list, 0).get(0));
		assertEquals("11", text(connection, R.id.firstConnectionNumber));
		scrollToEnd(list);
		// The second page brings the eleventh first-degree connection.
		AppRun.waitUntil("the second page", () -> dataCount(list) == 11);

		connection.findViewById(R.id.secend_connected).performClick();
		AppRun.waitUntil("the second degree", () -> dataCount(list) == 1);
		assertEquals("徒弟11", AppRun.rowTexts(list, 0).get(0));
		// The same count view now shows the second-degree count.
		assertEquals("1", text(connection, R.id.firstConnectionNumber));
	}

	// ---- 10. register and retrieve password ----

	@Test
	public void registerWithTheSmsCodeThenRetrieveThePassword()
	{
		String phone = "15912345678";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register_now).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		// An already registered phone is refused when the code is asked for.
		type(register, R.id.phoneEt, "13800138000");
		register.findViewById(R.id.getCodeTv).performClick();
		AppRun.waitUntil("the refusal", () -> "该手机号已注册".equals(toast()));
		type(register, R.id.phoneEt, phone);
		register.findViewById(R.id.getCodeTv).performClick();
		AppRun.waitUntil("the SMS", () -> server.getLastSmsCode(phone) != null);
		String code = server.getLastSmsCode(phone);
		// A wrong code built as in the Alipay change: 111111 if the real one is 000000, else
		// 000000.
		type(register, R.id.codeEt, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.passwordEt, "abc123");
		register.findViewById(R.id.submitBtn).performClick();
		AppRun.waitUntil("the refusal", () -> "验证码错误".equals(toast()));
		// The refused registration logged nobody in.
		assertNull(LJApp.currentUser);
		type(register, R.id.codeEt, code);
		register.findViewById(R.id.submitBtn).performClick();
		AppRun.waitUntil("the registration", () -> register.isFinishing());
		// A successful registration also logs the new user in.
		assertEquals(phone, LJApp.currentUser.userModel.nUsername);
		// Cleared so the login that follows is checked on its own.
		LJApp.currentUser = null;
		logIn(phone, "abc123");
		AppRun.waitUntil("the new user's login", () -> LJApp.currentUser != null);
		LJApp.currentUser = null;

		login.findViewById(R.id.rightTv).performClick();
		RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
		type(retrieve, R.id.phoneEt, phone);
		retrieve.findViewById(R.id.getCodeTv).performClick();
		// Waits for a code different from the registration's, so the retrieve screen's own SMS is
		// used.
		AppRun.waitUntil("the SMS", () -> !code.equals(server.getLastSmsCode(phone)));
		type(retrieve, R.id.codeEt, server.getLastSmsCode(phone));
		type(retrieve, R.id.passwordEt, "xyz789");
		retrieve.findViewById(R.id.submitBtn).performClick();
		AppRun.waitUntil("the new password", () -> retrieve.isFinishing());
		// The old password must now be refused; settle gives the attempt time to fail.
		logIn(phone, "abc123");
		AppRun.settle(500);
		assertNull(LJApp.currentUser);
		logIn(phone, "xyz789");
		AppRun.waitUntil("the login with the new password", () -> LJApp.currentUser != null);
	}

	// ---- 11. personal details ----

	@Test
	public void personalDetailsStoreNameGenderAndPhotoWallSoThatTheyOutliveANewUserInfo() throws IOException
	{
		// A PNG in the public Pictures folder; its bytes are later compared with what the server
		// stored.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		byte[] png = AppRun.png(java.awt.Color.GREEN);
		Files.write(new File(pictures, "me.png").toPath(), png);
		HomepageActivity home = loggedIn("13800138000");
		home.findViewById(R.id.userInfoLayout).performClick();
		PersonalDetailsActivity details = next(home, PersonalDetailsActivity.class);
		// The seed user's stored name, gender and phone.
		assertEquals(List.of("小明", "男", "13800138000"), List.of(text(details, R.id.nameTv), text(details, R.id.sexTv), text(details, R.id.phoneTv)));
		int from = server.getRequests().size();

		// a nickname: a wrong one is refused with nothing sent, a good one is stored
		details.findViewById(R.id.nameLayout).performClick();
		UpdateNikeNameActivity rename = next(details, UpdateNikeNameActivity.class);
		// A one-character nickname is refused with a toast and the screen stays open.
		type(rename, R.id.et_name_new, "明");
		rename.findViewById(R.id.rightTv).performClick();
		assertEquals("昵称格式不对", toast());
		assertFalse(rename.isFinishing());
		type(rename, R.id.et_name_new, "大明");
		rename.findViewById(R.id.rightTv).performClick();
		assertTrue(rename.isFinishing());
		// Passes the rename screen's result code back with no data, as the phone would.
		shadowOf(details).receiveResult(new Intent(details, UpdateNikeNameActivity.class), shadowOf(rename).getResultCode(), null);
		AppRun.waitUntil("the name stored", () -> "大明".equals(user("13800138000").name));
		// Exactly one update was sent, so the refused nickname sent nothing.
		assertEquals(1, requests(from, "user/updateUserInfo"));

		// the gender dialog's woman row
		details.findViewById(R.id.sexLayout).performClick();
		AppRun.settle(50);
		// The gender choice is a BottomDialog found by its tag "gender".
		BottomDialog genders = (BottomDialog) details.getSupportFragmentManager().findFragmentByTag("gender");
		genders.getView().findViewById(R.id.tv_woman).performClick();
		// Choosing woman stores sex 2 and shows 女.
		AppRun.waitUntil("the gender stored", () -> user("13800138000").sex == 2 && "女".equals(text(details, R.id.sexTv)));

		// the add cell uploads a picked picture twice; in edit mode a delete icon removes one
		RecyclerView wall = details.findViewById(R.id.photoRv);
		// Row 0 is the add cell; after the first upload the photo takes row 0 and the add cell
		// moves to row 1, so the second tap is on row 1.
		AppRun.tapRow(wall, 0, R.id.image);
		AppRun.waitUntil("the first photo", () -> user("13800138000").photoWall != null && dataCount(wall) == 2);
		AppRun.tapRow(wall, 1, R.id.image);
		AppRun.waitUntil("the second photo", () -> user("13800138000").photoWall.split(",").length == 2 && dataCount(wall) == 3);
		String[] urls = user("13800138000").photoWall.split(",");
		// Tapping a photo, not the add cell, must upload nothing, so the count stays 3.
		AppRun.tapRow(wall, 0, R.id.image);
		AppRun.settle(200);
		assertEquals("a photo is no add cell", 3, dataCount(wall));
		// Compares the second upload's stored bytes, found from the URL's path, with the PNG
		// written above.
		assertTrue(Arrays.equals(png, server.getUpload(urls[1].substring(urls[1].indexOf("neighbour-goods/photoWall/1/")))));
		// The top-right button switches the wall into edit mode and reads 完成 there.
		details.findViewById(R.id.rightTv).performClick();
		assertEquals("完成", text(details, R.id.rightTv));
		AppRun.settle(50);
		assertEquals(View.VISIBLE, wall.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteIv).getVisibility());
		AppRun.tapRow(wall, 0, R.id.deleteIv);
		// Deleting row 0 leaves only the second URL stored and one photo plus the add cell.
		AppRun.waitUntil("the photo removed", () -> urls[1].equals(user("13800138000").photoWall) && dataCount(wall) == 2);

		// 我的 asks user/getUserInfo again: the stored values are what it and the screen show
		assertEquals("大明", text(home, R.id.tv_my_user));
		int asked = server.getRequests().size();
		AppRun.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout));
		AppRun.waitUntil("the user asked again", () -> requests(asked, "user/findCreditMoney") == 1);
		assertEquals("大明", text(home, R.id.tv_my_user));
		home.findViewById(R.id.userInfoLayout).performClick();
		PersonalDetailsActivity again = next(home, PersonalDetailsActivity.class);
		// A freshly opened details screen shows the stored name and gender, and the wall keeps one
		// photo plus the add cell.
		assertEquals(List.of("大明", "女"), List.of(text(again, R.id.nameTv), text(again, R.id.sexTv)));
		assertEquals(2, dataCount(again.findViewById(R.id.photoRv)));
	}

	// ---- 12. WeChat entry ----

	@Test
	public void weChatEntryRelaunchesTheAppOrShowsTheMessage()
	{
		// A get request with some extra info makes the entry start the home screen.
		Intent get = new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "x")
				.putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
		Intent launched = shadowOf(entry).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), launched.getComponent().getClassName());

		Intent show = new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的消息")
				.putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW);
		// A show request displays the extra info as a toast and starts nothing.
		entry = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		assertEquals("来自微信的消息", toast());
		assertNull(shadowOf(entry).getNextStartedActivity());
	}
}
