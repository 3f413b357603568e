/*
 * Drives the app's money screens through Robolectric against the backend replacement that the base
 * class starts, and checks what each screen shows against the backend's store and the requests it
 * has logged. Each test builds an activity, acts on its views, and then polls with
 * AppRun.waitUntil until the asynchronous answers arrive. The helpers started and open take the
 * Intents one screen fires and use them to build the next screen, so extras flow through as they
 * would in the app. The server's threads touch the store too, so every read or change of it here
 * happens inside synchronized(server.getStore()).
 */
package com.fennetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.Products;
import com.fennetor.application.bean.taobao.SuperSearch;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 赚钱 jobs: product detail, search, orders and their recovery, the task center and its tasks, web pages. */
public class MoneyJobsTest extends JobTest
{
	/** A 1x1 PNG, the picture a user has on the phone. */
	private static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/**
	 * Returns only once the home product list holds at least one row, so callers can tap row 0
	 * straight away without waiting themselves.
	 */
	private static HomepageActivity launch()
	{
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		RecyclerView products = home.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the first page of products", () -> dataCount(products) > 0);
		return home;
	}

	/** Launches the app, logs in through LoginActivity and opens the 我的 tab. */
	private static HomepageActivity myTab(String phone)
	{
		// The home screen comes first and has loaded before the login. Logging in through a
		// separate LoginActivity sets LJApp.currentUser, which the home screen relies on when the
		// 我的 tab is opened. Every phone given here logs in with the same password.
		HomepageActivity home = launch();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mPhoneEt)).setText(phone);
		((EditText) login.findViewById(R.id.mPasswordEt)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login answer arrives asynchronously. Without this wait, the tab would open as a
		// logged-out user.
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		home.findViewById(R.id.myLayout).performClick();
		AppRun.settle(200);
		return home;
	}

	/**
	 * Every wait and count in this class compares against this data count. The cast fails if the
	 * list does not use a SnakeAdapter.
	 */
	private static int dataCount(RecyclerView list)
	{
		return ((SnakeAdapter) list.getAdapter()).getDataCount();
	}

	/** The Intent that from started for screen (others started meanwhile are passed over). */
	private static Intent started(Activity from, Class<?> screen)
	{
		// getNextStartedActivity removes each Intent from the shadow's queue, so starts skipped
		// here are gone for any later call. Finding the same screen a second time needs a second
		// start.
		for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity())
		{
			// Intents without a component, such as the ACTION_VIEW ones that viewed looks for, are
			// skipped. Matching is on the full class name.
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
			{
				return next;
			}
		}
		// Reached once the queue is empty without a match.
		throw new AssertionError(screen.getSimpleName() + " was not opened");
	}

	/** The address of the next page that from asked the phone to show (ACTION_VIEW), or null. */
	private static String viewed(Activity from)
	{
		// Also consumes the queue. Any explicit start queued before the first ACTION_VIEW is lost
		// to a later call to started.
		for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity())
		{
			if (Intent.ACTION_VIEW.equals(next.getAction()))
			{
				return next.getDataString();
			}
		}
		// Null means nothing has been shown yet, which lets the coupon wait keep polling until the
		// page appears.
		return null;
	}

	/**
	 * Builds the screen with the exact Intent that was fired, so its extras reach the new
	 * activity. Throws AssertionError if no such start was made.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen)
	{
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * getTextOfLatestToast is only read once a toast exists. Before any toast the result is null,
	 * so equals-based waits such as "x".equals(latestToast()) just keep polling.
	 */
	private static String latestToast()
	{
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Locks the store because the server's threads also read and change it.
	 */
	private static Store.User user(String phone)
	{
		synchronized (server.getStore())
		{
			return server.getStore().userByPhone(phone);
		}
	}

	/** The rebate a product earns its buyer: (price - coupon) x commission rate (percent) x 55%. */
	private static String rebate(String price, String coupon, String rate)
	{
		// The rate is a percent and the share is 55%, which gives the division by 10000. For
		// example, price 100, coupon 20 and rate 30 give 80 × 30 × 55 / 10000 = 13.2, formatted as
		// "返￥13.20".
		return String.format("返￥%.2f", (Double.parseDouble(price) - Double.parseDouble(coupon)) * Double.parseDouble(rate) * 55 / 10000);
	}

	/**
	 * Returns the first product whose title matches exactly. The AssertionError carries the
	 * missing title.
	 */
	private static JsonObject product(String title)
	{
		synchronized (server.getStore())
		{
			for (JsonObject product : server.getStore().products)
			{
				if (product.get("title").getAsString().equals(title))
				{
					return product;
				}
			}
		}
		throw new AssertionError(title);
	}

	/** The product titles of the backend that contain keyword, in its order. */
	private static List<String> titlesContaining(String keyword)
	{
		// Keeps the store's order, because tests compare these titles row by row with lists on
		// screen.
		List<String> titles = new ArrayList<>();
		synchronized (server.getStore())
		{
			for (JsonObject product : server.getStore().products)
			{
				if (product.get("title").getAsString().contains(keyword))
				{
					titles.add(product.get("title").getAsString());
				}
			}
		}
		return titles;
	}

	@Test
	public void productDetailShowsTheProductAndRecommendationsAndOpensCouponAndItem()
	{
		HomepageActivity home = launch();
		AppRun.tapRow(home.findViewById(R.id.recyclerView), 0, R.id.ll_item);
		Intent intent = started(home, MoneyGoodsDetailsActivity.class);
		// The home list passes the tapped product as a Products under the key "goodsId".
		Products product = (Products) intent.getSerializableExtra("goodsId");
		MoneyGoodsDetailsActivity detail = Robolectric.buildActivity(MoneyGoodsDetailsActivity.class, intent).setup().get();
		RecyclerView recommended = detail.findViewById(R.id.recyclerView);
		// Recommendations load after the screen starts, so the assertions below wait for them
		// first.
		AppRun.waitUntil("the recommendations", () -> dataCount(recommended) > 0);

		assertTrue(text(detail, R.id.tv_money_goods_title).endsWith(product.title));
		assertEquals("原价￥" + product.zk_final_price, text(detail, R.id.tv_money_goods_details_price));
		assertEquals(String.format("￥%s元优惠券", product.coupon_amount), text(detail, R.id.tv_money_goods_details_coupon_face_value));
		SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
		// The coupon times are epoch milliseconds held as strings, and are shown day by day in the
		// default time zone.
		assertEquals("使用期限：" + day.format(new Date(Long.parseLong(product.coupon_start_time))) + "-"
			+ day.format(new Date(Long.parseLong(product.coupon_end_time))), text(detail, R.id.tv_money_goods_details_coupon_indate));
		assertEquals(rebate(product.zk_final_price, product.coupon_amount, product.commission_rate), text(detail, R.id.tv_money_goods_details_orders));
		// The banner's first child is taken to be its ViewPager. Two pages are expected.
		ViewPager pages = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		// The recommendations are expected to be the backend products whose title contains the
		// last three characters of this one. Their count and first row must match the store's
		// order.
		List<String> similar = titlesContaining(product.title.substring(product.title.length() - 3));
		assertEquals(similar.size(), dataCount(recommended));
		assertEquals(similar.get(0), AppRun.rowTexts(recommended, 0).get(0));

		// the coupon: its URL from /hcid, opened by the Baichuan page
		int from = server.getRequests().size();
		detail.findViewById(R.id.tv_money_goods_details_coupon_get).performClick();
		String[] page = new String[1];
		// An array is used because the lambda cannot assign a local. The assignment inside the
		// lambda keeps the URL from the moment it is no longer null.
		AppRun.waitUntil("the coupon page", () -> (page[0] = viewed(detail)) != null);
		assertTrue(AppRun.requests(server, from, "GET /hcid").get(0).contains("para=" + product.item_id));
		assertTrue(page[0].startsWith("https://uland.taobao.com/coupon/edetail?itemId=" + product.item_id));
		detail.findViewById(R.id.tv_money_button_car).performClick();
		// Called without a wait, so this test expects the item page to be shown straight from the
		// click.
		assertTrue(viewed(detail).startsWith("https://item.taobao.com/item.htm?id=" + product.item_id));

		// a recommendation opens its own detail
		AppRun.tapRow(recommended, 0, R.id.ll_item);
		// A recommendation passes its own SuperSearch.ResultListBean under "superSearch" rather
		// than a Products.
		SuperSearch.ResultListBean item = (SuperSearch.ResultListBean) started(detail, MoneyGoodsDetailsActivity.class).getSerializableExtra("superSearch");
		assertEquals(similar.get(0), item.title);
	}

	@Test
	public void searchFromTheMoneyTabListsTheBackendsMatchesAndOpensOne()
	{
		HomepageActivity home = launch();
		home.findViewById(R.id.titleEt).performClick();
		Intent intent = started(home, SearchActivity.class);
		// The default of -1 makes a missing extra fail the check, as would any value other than 0.
		assertEquals(0, intent.getIntExtra("skip", -1));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText keyword = search.findViewById(R.id.searchEt);
		// a second product like the one opened below, so that its detail recommends another
		JsonObject twin = product("冰丝速干运动短裤男夏季").deepCopy();
		twin.addProperty("item_id", "600000099999");
		twin.addProperty("title", "网眼速干短裤男夏季");
		synchronized (server.getStore())
		{
			server.getStore().products.add(twin);
		}
		keyword.setText("男");
		// onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
		// would.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = search.findViewById(R.id.recyclerView);
		List<String> expected = titlesContaining("男");
		// The expected count includes the twin just added, since its title also contains the
		// keyword.
		AppRun.waitUntil("the results", () -> dataCount(results) == expected.size());
		assertEquals(expected.get(1), AppRun.rowTexts(results, 1).get(0));

		AppRun.tapRow(results, 1, R.id.ll_item);
		MoneyGoodsDetailsActivity detail = open(search, MoneyGoodsDetailsActivity.class);
		// The detail loads asynchronously, so this waits until its title shows the tapped product.
		AppRun.waitUntil("the detail", () -> text(detail, R.id.tv_money_goods_title).endsWith(expected.get(1)));
		// the search gives the rate in hundredths of a percent: the rebate is the product's own
		JsonObject product = product(expected.get(1));
		assertEquals(rebate(product.get("zk_final_price").getAsString(), product.get("coupon_amount").getAsString(),
			product.get("commission_rate").getAsString()), text(detail, R.id.tv_money_goods_details_orders));
		// a recommendation opened and left: the coupon asked for is still this product's
		RecyclerView recommended = detail.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the recommendations", () -> dataCount(recommended) > 1);
		// Taps the first recommendation that is not this product itself. Row 0 is skipped when its
		// title is this product's title, and the earlier wait for more than one row guarantees row
		// 1 exists.
		AppRun.tapRow(recommended, AppRun.rowTexts(recommended, 0).get(0).equals(expected.get(1)) ? 1 : 0, R.id.ll_item);
		int from = server.getRequests().size();
		detail.findViewById(R.id.tv_money_goods_details_coupon_get).performClick();
		// Exactly one /hcid request must follow the click, and it must name this product and not
		// the recommendation.
		AppRun.waitUntil("the coupon", () -> AppRun.requests(server, from, "GET /hcid").size() == 1);
		assertTrue(AppRun.requests(server, from, "GET /hcid").get(0).contains("para=" + product.get("item_id").getAsString()));

		// a new search replaces the results; one without matches leaves none
		keyword.setText("没有这种商品");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.waitUntil("no results", () -> dataCount(results) == 0);

		// the search screen opened again lists both keywords, newest first (a blank one is not kept); a tap searches one again
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		search.finish();
		home.findViewById(R.id.titleEt).performClick();
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, started(home, SearchActivity.class)).setup().get();
		RecyclerView keywords = again.findViewById(R.id.keywordRv);
		assertEquals(List.of("没有这种商品", "男"), List.of(AppRun.rowTexts(keywords, 0).get(0), AppRun.rowTexts(keywords, 1).get(0)));
		assertEquals(2, keywords.getAdapter().getItemCount());
		// Lets the keyword list lay out first, so findViewHolderForAdapterPosition(1) returns a
		// holder instead of null.
		AppRun.settle(50);
		keywords.findViewHolderForAdapterPosition(1).itemView.performClick();
		RecyclerView againResults = again.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the results again", () -> dataCount(againResults) == expected.size());
		assertEquals("男", ((EditText) again.findViewById(R.id.searchEt)).getText().toString());
		// Searching "男" again moves it to the front of LJApp.keywords without storing it twice.
		assertEquals(List.of("男", "没有这种商品"), LJApp.keywords);
		synchronized (server.getStore())
		{
			// Takes the twin back out of the store so that other tests' titlesContaining counts do
			// not include it.
			server.getStore().products.remove(twin);
		}
	}

	@Test
	public void myOrdersShowEarningsNoticesAndTheUsersOrdersByStatus()
	{
		HomepageActivity home = myTab("13800138000");
		home.findViewById(R.id.personal_order_lo).performClick();
		MyOrder orders = open(home, MyOrder.class);
		RecyclerView list = orders.findViewById(R.id.myrecyclerView);
		// This user is expected to have exactly three orders under the default tab.
		AppRun.waitUntil("the orders", () -> dataCount(list) == 3);
		AppRun.waitUntil("the earnings and notices", () -> !text(orders, R.id.balanaceUser).isEmpty() && !text(orders, R.id.tv_banner).isEmpty());
		synchronized (server.getStore())
		{
			assertEquals("¥" + server.getStore().expectedRevenue(1), text(orders, R.id.balanaceUser));
			// the banner moves on to the next notice every few seconds
			assertTrue(server.getStore().notices.toString().contains("\"" + text(orders, R.id.tv_banner) + "\""));
		}
		assertTrue(text(orders, R.id.lastMonth).startsWith("¥"));
		assertTrue(text(orders, R.id.thisMonth).startsWith("¥"));

		// The arrays run in parallel: tab i is expected to list only order tradeIds[i], shown in
		// state states[i].
		int[] tabs = {R.id.my_account_paid, R.id.my_settled, R.id.my_lose_efficacy};
		String[] tradeIds = {"2024060100001", "2024060100002", "2024060100003"};
		String[] states = {"计算中", "已结算", "订单失效"};
		for (int i = 0; i < tabs.length; i++)
		{
			orders.findViewById(tabs[i]).performClick();
			list.requestLayout(); // the screen lays out again while the orders load (the notices move on)
			String tradeId = tradeIds[i];
			// tradeId is copied into a local because the lambda needs a value that does not
			// change, and i does.
			AppRun.waitUntil("the orders of tab " + i, () -> dataCount(list) == 1 && AppRun.rowTexts(list, 0).contains(tradeId));
			assertTrue(AppRun.rowTexts(list, 0).contains(states[i]));
		}

		// pulling down loads the list again, without doubling it
		orders.findViewById(R.id.my_all_detail).performClick();
		AppRun.waitUntil("all orders", () -> dataCount(list) == 3);
		int from = server.getRequests().size();
		AppRun.pullToRefresh(orders.findViewById(R.id.myswipeRefreshLayout));
		// The pull must send one reload of the order list. The settle that follows gives a doubled
		// list time to appear before the count is checked.
		AppRun.waitUntil("the reload", () -> AppRun.requests(server, from, "POST /neighbour-goods/web/queryUserOrderList").size() == 1);
		AppRun.settle(300);
		assertEquals(3, dataCount(list));

		orders.findViewById(R.id.getBackOrderFloatButton).performClick();
		started(orders, GetBackOrder.class);
	}

	@Test
	public void getBackOrderRefusesAnEmptyNumberClaimsAFreeOrderAndShowsTheBackendsRefusal()
	{
		HomepageActivity home = myTab("13600136000");
		home.findViewById(R.id.personal_order_lo).performClick();
		MyOrder orders = open(home, MyOrder.class);
		orders.findViewById(R.id.getBackOrderFloatButton).performClick();
		GetBackOrder getBack = open(orders, GetBackOrder.class);
		EditText number = getBack.findViewById(R.id.getBackOrderNumber);
		int from = server.getRequests().size();

		// A number that is only spaces counts as empty. The toast comes straight from the click,
		// and the settle makes sure no claim request goes out afterwards.
		number.setText("  ");
		getBack.findViewById(R.id.getBack).performClick();
		assertEquals("订单号不能为空", latestToast());
		AppRun.settle(200);
		assertTrue(AppRun.requests(server, from, "POST /neighbour-goods/taobao/orderGetBack").isEmpty());

		number.setText("2024060100005");
		getBack.findViewById(R.id.getBack).performClick();
		// A successful claim shows a toast with empty text. Comparing from the "" side keeps a
		// missing toast from failing the check.
		AppRun.waitUntil("the claim", () -> "".equals(latestToast()));
		synchronized (server.getStore())
		{
			// The assertion only runs if the store holds an order with this number.
			for (Store.Order order : server.getStore().orders)
			{
				if (order.tradeId.equals("2024060100005"))
				{
					assertEquals(4, order.userId);
				}
			}
		}

		// A number the backend does not know is refused, and its answer is shown as a toast.
		number.setText("2099000000000");
		getBack.findViewById(R.id.getBack).performClick();
		AppRun.waitUntil("the refusal", () -> "未找到该订单".equals(latestToast()));
	}

	private static TaskCenter taskCenter(HomepageActivity home)
	{
		// Opened from the 我的 tab. Waits until the novice task list has at least one row.
		home.findViewById(R.id.my_shared1).performClick();
		TaskCenter tasks = open(home, TaskCenter.class);
		AppRun.waitUntil("the tasks", () -> dataCount(tasks.findViewById(R.id.new_task_listview)) > 0);
		return tasks;
	}

	@Test
	public void taskCenterListsTheTasksAndMoneyAndEachTaskGoesWhereItSays()
	{
		HomepageActivity home = myTab("13800138000");
		TaskCenter tasks = taskCenter(home);
		RecyclerView novice = tasks.findViewById(R.id.new_task_listview);
		RecyclerView daily = tasks.findViewById(R.id.daily_task_litview);
		assertEquals(3, dataCount(novice));
		assertEquals(3, dataCount(daily));
		assertEquals("实名认证", AppRun.rowTexts(novice, 0).get(0));
		assertEquals("邀请好友", AppRun.rowTexts(daily, 0).get(0));
		synchronized (server.getStore())
		{
			// The screen is expected to show these store figures unformatted, exactly as
			// String.valueOf gives them.
			assertEquals(String.valueOf(server.getStore().moneyIncome(1)), text(tasks, R.id.task_history_money));
			assertEquals(String.valueOf(server.getStore().expectedRevenue(1)), text(tasks, R.id.task_rstimatedRevenue));
			assertEquals(String.valueOf(server.getStore().moneyBalance(1)), text(tasks, R.id.task_withdraw_money));
		}

		AppRun.tapRow(novice, 0, R.id.toCompelete);
		started(tasks, RealNameAuthenticationActivity.class);
		AppRun.tapRow(daily, 0, R.id.toCompelete);
		started(tasks, Invitation.class);
		AppRun.tapRow(daily, 1, R.id.toCompelete);
		// The UploadImage test below expects this taskId to reach the store as taskCenterId 5.
		assertEquals("5", started(tasks, UploadImage.class).getStringExtra("taskId"));

		// the invitation code: nothing is sent without one; a code is bound and the backend's word shown
		AppRun.tapRow(novice, 1, R.id.toCompelete);
		// getLatestDialog returns the invitation dialog that the tap just opened.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		int from = server.getRequests().size();
		dialog.findViewById(R.id.positiveButton).performClick();
		AppRun.settle(300);
		assertTrue(AppRun.requests(server, from, "POST /neighbour-goods/invite/bindingUser").isEmpty());
		assertEquals("邀请码不能为空!", latestToast());
		// Each tap opens a fresh dialog, so the latest one is fetched again before typing the
		// code.
		AppRun.tapRow(novice, 1, R.id.toCompelete);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputInvitationNumber)).setText("100004");
		dialog.findViewById(R.id.positiveButton).performClick();
		AppRun.waitUntil("the binding", () -> "绑定成功".equals(latestToast()));
		assertEquals(4, user("13800138000").inviterId);
		// the network thread that brought the answer is not held
		AppRun.waitUntil("the network thread let go", () -> Thread.getAllStackTraces().entrySet().stream()
			.noneMatch(thread -> thread.getKey().getName().startsWith("OkHttp") && java.util.Arrays.stream(thread.getValue())
				.anyMatch(frame -> frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop"))));

		// 首次发布闲置 switches the home screen to the 闲置 tab and closes the task center
		AppRun.tapRow(novice, 2, R.id.toCompelete);
		AppRun.settle(200);
		assertTrue(shown(home) instanceof IdleFragment);
		assertTrue(tasks.isFinishing());
	}

	/**
	 * Returns the first fragment in home_frameLayout that is not hidden, or null if there is none.
	 */
	private static Fragment shown(HomepageActivity home)
	{
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			if (!fragment.isHidden() && fragment.getId() == R.id.home_frameLayout)
			{
				return fragment;
			}
		}
		return null;
	}

	/** Puts the picture into the phone's pictures folder, where the gallery finds it. */
	private static void pictureOnThePhone() throws Exception
	{
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs lets the write succeed even when the folder does not exist yet. Each call
		// overwrites photo.png.
		folder.mkdirs();
		Files.write(new File(folder, "photo.png").toPath(), PNG);
	}

	@Test
	public void uploadImageTaskSendsThePictureToQiniuAndRecordsTheTask() throws Exception
	{
		// The picture must be on the phone before the screen opens, so tapping imageIv can find
		// it.
		pictureOnThePhone();
		HomepageActivity home = myTab("13700137000");
		TaskCenter tasks = taskCenter(home);
		AppRun.tapRow(tasks.findViewById(R.id.daily_task_litview), 1, R.id.toCompelete);
		UploadImage upload = open(tasks, UploadImage.class);
		upload.findViewById(R.id.imageIv).performClick();
		AppRun.settle(100);
		upload.findViewById(R.id.uploadBtn).performClick();
		// The screen finishing is the sign that the upload and the task record have both
		// completed.
		AppRun.waitUntil("the task recorded", upload::isFinishing);

		synchronized (server.getStore())
		{
			// The last TaskDone in the store is taken to be the one this upload recorded.
			Store.TaskDone done = server.getStore().tasksDone.get(server.getStore().tasksDone.size() - 1);
			assertEquals(3, done.userId);
			assertEquals(5, done.taskCenterId);
			// Keeps the part of the URL from "neighbour-goods/task/3/" on, which is the key
			// getUpload is looked up by. The stored bytes must equal PNG exactly.
			String key = done.imageUrl.substring(done.imageUrl.indexOf("neighbour-goods/task/3/"));
			assertTrue(java.util.Arrays.equals(PNG, server.getUpload(key)));
		}
	}

	@Test
	public void realNameSendsNameNumberSexAndBothPhotosAndTheUserBecomesRealName() throws Exception
	{
		pictureOnThePhone();
		HomepageActivity home = myTab("13800138000");
		TaskCenter tasks = taskCenter(home);
		AppRun.tapRow(tasks.findViewById(R.id.new_task_listview), 0, R.id.toCompelete);
		RealNameAuthenticationActivity realName = open(tasks, RealNameAuthenticationActivity.class);
		int from = server.getRequests().size();
		realName.findViewById(R.id.submitBtn).performClick();
		// Submitting the empty form is expected to show the "姓名" toast from the click itself.
		assertEquals("姓名", latestToast());

		((EditText) realName.findViewById(R.id.nameEt)).setText("张小明");
		((EditText) realName.findViewById(R.id.numberEt)).setText("50010319900101123X");
		// Choosing the female button is what later makes the stored card's sex equal 2.
		realName.findViewById(R.id.femaleRb).performClick();
		realName.findViewById(R.id.positiveIv).performClick();
		realName.findViewById(R.id.negativeIv).performClick();
		AppRun.settle(100);
		realName.findViewById(R.id.submitBtn).performClick();
		AppRun.waitUntil("the real name", realName::isFinishing);

		// Exactly one insert request must have been sent, counting from before the empty submit.
		assertEquals(1, AppRun.requests(server, from, "POST /neighbour-goods/idCard/insertIdCard").size());
		synchronized (server.getStore())
		{
			assertEquals(1, user("13800138000").isRealName);
			Store.IdCard card = server.getStore().idCards.get(server.getStore().idCards.size() - 1);
			assertEquals("张小明", card.name);
			assertEquals("50010319900101123X", card.number);
			assertEquals(2, card.sex);
			for (String url : new String[] {card.positive, card.negative})
			{
				// Both photos are checked byte for byte, each under its key from
				// "neighbour-goods/idCard/1/" on.
				assertTrue(java.util.Arrays.equals(PNG, server.getUpload(url.substring(url.indexOf("neighbour-goods/idCard/1/")))));
			}
		}
	}

	@Test
	public void aShortcutOpensItsPageInTheWebView()
	{
		HomepageActivity home = launch();
		// The shortcut passes its page as the TITLE and URL extras. The page must show that title
		// and load that URL in its WebView.
		home.findViewById(R.id.money_include_1).performClick();
		Intent intent = started(home, WebpageActivity.class);
		WebpageActivity page = Robolectric.buildActivity(WebpageActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("TITLE"), text(page, R.id.titleTv));
		assertTrue(intent.getStringExtra("URL").startsWith("https://temai.m.taobao.com"));
		WebView webView = page.findViewById(R.id.webView);
		assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void theAvatarOpensFullSizeAndATapClosesIt()
	{
		HomepageActivity home = myTab("13800138000");
		// Tapping the avatar opens TestLayout, and a tap on its root view finishes that screen.
		home.findViewById(R.id.userPhotoIv).performClick();
		TestLayout avatar = open(home, TestLayout.class);
		assertNotNull(avatar.findViewById(R.id.headerPhotoBigger));
		avatar.findViewById(R.id.testLayout).performClick();
		assertTrue(avatar.isFinishing());
	}
}
