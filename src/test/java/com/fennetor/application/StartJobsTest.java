/*
 * Drives the app's home screen under Robolectric against the shared test backend in server,
 * checking what the screens show and which requests reach the backend. Each test first notes the
 * server's request count, so that AppRun.requests counts only the calls made after that point.
 * Expected product titles are rebuilt from the backend store's product objects, filtered by cate
 * and sorted the way the app asks. They are then compared with the rows the adapter holds. Tests
 * that edit the store do it under the store's lock and restore it in finally, so the edit does not
 * reach other tests.
 */
package com.fennetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.fennetor.application.adpter.ProductsAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, from the launcher with the real LJApp: the 赚钱 tab, the tabs, logging in, the version check. */
public class StartJobsTest extends JobTest
{

	private static HomepageActivity launch()
	{
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		RecyclerView products = home.findViewById(R.id.recyclerView);
		// Products arrive from the backend after setup returns, so callers wait until the adapter
		// holds at least one item rather than reading an empty list.
		AppRun.waitUntil("the first page of products", () -> dataCount(products) > 0);
		return home;
	}

	private static int dataCount(RecyclerView list)
	{
		// Counts the products the adapter holds; the tests use it, not getItemCount, to tell how
		// many pages have loaded.
		return ((ProductsAdapter<?>) list.getAdapter()).getDataCount();
	}

	private static List<String> titles(RecyclerView list)
	{
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dataCount(list); i++)
		{
			// The first text in a row is taken as the product's title, so the row layout must keep
			// the title as its first text.
			titles.add(AppRun.rowTexts(list, i).get(0));
		}
		return titles;
	}

	/** The backend's products of one category in the order a sort key gives. */
	private static List<String> expected(String cate, Comparator<JsonObject> order)
	{
		List<JsonObject> products = new ArrayList<>();
		// The store list is read under the same lock the tests take when removing or restoring
		// products, so the copy never sees a half-finished edit.
		synchronized (server.getStore())
		{
			for (JsonObject product : server.getStore().products)
			{
				// A null cate keeps every product, which is what the first category's listing is
				// compared with.
				if (cate == null || cate.equals(product.get("cate").getAsString()))
				{
					products.add(product);
				}
			}
		}
		// List.sort is stable, so products with equal keys keep store order; the app's answer must
		// break ties the same way for the comparisons to hold.
		products.sort(order);
		List<String> titles = new ArrayList<>();
		for (JsonObject product : products)
		{
			titles.add(product.get("title").getAsString());
		}
		return titles;
	}

	private static Comparator<JsonObject> by(String field)
	{
		// getAsDouble also parses numeric strings, so a price held as "12.5" sorts by value;
		// reversed() on this comparator gives the descending orders.
		return Comparator.comparingDouble(product -> product.get(field).getAsDouble());
	}

	@Test
	public void moneyTabShowsCategoriesAndProductsAndLoadsWhatIsChosen()
	{
		// Requests before this index belong to earlier work; every AppRun.requests call below
		// counts from here.
		int from = server.getRequests().size();
		HomepageActivity home = launch();
		RecyclerView cates = home.findViewById(R.id.rv_money_horizontal);
		RecyclerView products = home.findViewById(R.id.recyclerView);
		assertEquals(8, cates.getAdapter().getItemCount());
		assertEquals("热销", AppRun.rowTexts(cates, 0).get(0));
		List<String> all = expected(null, by("commission_rate").reversed());
		// A page holds ten products, the top ten by commission_rate, highest first.
		assertEquals(all.subList(0, 10), titles(products));
		assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains(all.get(0)));

		// scrolling to the end loads the next page
		products.smoothScrollToPosition(products.getAdapter().getItemCount() - 1);
		AppRun.waitUntil("the second page", () -> dataCount(products) == 20);
		assertEquals(all.subList(0, 20), titles(products));
		// Index 1 is the second GET /products since from, so the first page was page 1 and the
		// scroll asked for page 2.
		assertTrue(AppRun.requests(server, from, "GET /products").get(1).contains("page=2"));

		// past the last page: paging stops with the answer's message, the loaded products stay in view
		products.smoothScrollToPosition(products.getAdapter().getItemCount() - 1);
		// A third page completes the catalogue; one more scroll then asks past the last page, and
		// that answer's message is shown as a toast.
		AppRun.waitUntil("the third page", () -> dataCount(products) == all.size());
		products.smoothScrollToPosition(products.getAdapter().getItemCount() - 1);
		AppRun.waitUntil("the end of the list", () -> "没有更多商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, titles(products));
		assertFalse(AppRun.texts(home.getWindow().getDecorView()).contains("暂无数据"));
		assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains(all.get(all.size() - 1)));
		// Scrolling up and back down must not send anything: the count stays at four, pages one to
		// three plus the one past the end.
		products.smoothScrollToPosition(0);
		AppRun.settle(100);
		products.smoothScrollToPosition(products.getAdapter().getItemCount() - 1);
		AppRun.settle(200);
		assertEquals(4, AppRun.requests(server, from, "GET /products").size());

		// a category that switches: 女装 is asked for as a sub-category of 热销
		AppRun.tapRow(cates, 2, R.id.ll_money);
		// The wait ends on the count of three; the next line checks the titles and their order
		// against the store.
		AppRun.waitUntil("the 女装 products", () -> dataCount(products) == 3);
		assertEquals(expected("女装", by("commission_rate").reversed()), titles(products));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_money_gone).getVisibility());
		List<String> asked = AppRun.requests(server, from, "GET /products");
		// Category names and page travel in the query in this order, with page back at 1 for the
		// new category.
		assertTrue(asked.get(asked.size() - 1).contains("topcate=热销&subcate=女装&page=1"));

		// 价格: the first tap sorts down, the second up
		home.findViewById(R.id.include_sort4).performClick();
		// The whole title list is compared, so the wait ends only when the re-sorted answer has
		// arrived, not on any change.
		AppRun.waitUntil("prices downwards", () -> titles(products).equals(expected("女装", by("zk_final_price").reversed())));
		home.findViewById(R.id.include_sort4).performClick();
		AppRun.waitUntil("prices upwards", () -> titles(products).equals(expected("女装", by("zk_final_price"))));
		asked = AppRun.requests(server, from, "GET /products");
		// The last two requests are the two taps, and the sort parameter ends each query string.
		assertTrue(asked.get(asked.size() - 2).endsWith("sort=price_des"));
		assertTrue(asked.get(asked.size() - 1).endsWith("sort=price_asc"));

		// this category and sort end too, with their products in view
		int askedSoFar = asked.size();
		products.smoothScrollToPosition(products.getAdapter().getItemCount() - 1);
		AppRun.waitUntil("the end of 女装", () -> AppRun.requests(server, from, "GET /products").size() == askedSoFar + 1);
		AppRun.settle(200);
		assertEquals(expected("女装", by("zk_final_price")), titles(products));
		assertFalse(AppRun.texts(home.getWindow().getDecorView()).contains("暂无数据"));

		// a category the operator has emptied: the last category's products go
		List<JsonObject> catalogue = new ArrayList<>(server.getStore().products);
		try
		{
			synchronized (server.getStore())
			{
				server.getStore().products.removeIf(product -> product.get("cate").getAsString().equals("男装"));
			}
			AppRun.tapRow(cates, 3, R.id.ll_money);
			// The empty answer's message appears, and the previous category's products are cleared
			// from the adapter.
			AppRun.waitUntil("no 男装 products", () -> "没有商品".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, dataCount(products));
		}
		finally
		{
			synchronized (server.getStore())
			{
				// Clear then addAll restores the list in place, so anything holding the store's
				// list sees the full catalogue again.
				server.getStore().products.clear();
				server.getStore().products.addAll(catalogue);
			}
		}
	}

	/** Whether tapping the tab opened LoginActivity. */
	private static boolean tapTabOpensLogin(HomepageActivity home, int layoutId)
	{
		// Drops intents from earlier taps so only an activity started by this tap is found.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(layoutId).performClick();
		AppRun.settle(100);
		return opened(home, LoginActivity.class);
	}

	private static boolean opened(android.app.Activity activity, Class<?> screen)
	{
		// getNextStartedActivity removes each intent it returns, so this drains the queue until a
		// match or null.
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity())
		{
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
			{
				return true;
			}
		}
		return false;
	}

	private static Fragment shown(HomepageActivity home)
	{
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			// Tabs are hidden rather than removed, so the one visible fragment in home_frameLayout
			// is the current tab; null if there is none.
			if (!fragment.isHidden() && fragment.getId() == R.id.home_frameLayout)
			{
				return fragment;
			}
		}
		return null;
	}

	@Test
	public void tabsAskForLoginUntilSomebodyIsLoggedInAndBackTwiceLeaves()
	{
		HomepageActivity home = launch();
		for (int tab : new int[] {R.id.idleLayout, R.id.findLayout, R.id.myLayout})
		{
			// With nobody logged in, each tab opens LoginActivity and the money tab stays shown.
			assertTrue(tapTabOpensLogin(home, tab));
			assertTrue(shown(home) instanceof MoneyFragment);
		}

		logIn("13800138000", "123456");
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		assertFalse(tapTabOpensLogin(home, R.id.idleLayout));
		assertTrue(shown(home) instanceof IdleFragment);
		assertFalse(tapTabOpensLogin(home, R.id.findLayout));
		assertTrue(shown(home) instanceof BaiduFragment);
		assertFalse(tapTabOpensLogin(home, R.id.myLayout));
		assertTrue(shown(home) instanceof MyFragment);
		assertFalse(tapTabOpensLogin(home, R.id.homeLayout));
		assertTrue(shown(home) instanceof MoneyFragment);

		// The first back press leaves the activity running; only a second one finishes it.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void logInWithKnownPhoneAndPasswordAndRefuseTheRest()
	{
		int from = server.getRequests().size();
		LoginActivity login = logIn("13800138000", "654321");
		AppRun.waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertNull(LJApp.currentUser);
		assertFalse(login.isFinishing());

		// A ten-digit phone and an empty password are refused before any request, so only the
		// first wrong attempt reached the login endpoint.
		logIn("1380013800", "123456");
		logIn("13800138000", "");
		AppRun.settle(300);
		assertEquals(1, AppRun.requests(server, from, "POST /neighbour-goods/user/login").size());

		login = logIn("13800138000", "123456");
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		assertEquals("13800138000", LJApp.currentUser.userModel.nUsername);
		assertTrue(login.isFinishing());
		assertEquals("13800138000", LJApp.preferences.getString("ACCOUNT", ""));
		// The account is stored as typed, but the stored password must not contain the plain text.
		assertFalse(LJApp.preferences.getString("PASSWORD", "").contains("123456"));
	}

	@Test
	public void savedCredentialsLogInAtTheNextStart()
	{
		logIn("13900139000", "123456");
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		// Clearing the user stands for a fresh start while the saved preferences stay, so the new
		// HomepageActivity must log in from them without opening LoginActivity.
		LJApp.currentUser = null;

		ActivityController<HomepageActivity> next = Robolectric.buildActivity(HomepageActivity.class).setup();
		AppRun.waitUntil("the auto-login", () -> LJApp.currentUser != null);
		assertEquals("13900139000", LJApp.currentUser.userModel.nUsername);
		assertFalse(opened(next.get(), LoginActivity.class));
	}

	@Test
	public void aNewVersionIsOfferedAndACompulsoryOneCannotBeDismissed()
	{
		// version refers to the store's own object, so each addProperty changes what the backend
		// answers.
		JsonObject version = server.getStore().version;
		try
		{
			synchronized (server.getStore())
			{
				// 1.1 differs from the 1.0 restored in finally, which makes the launch offer an
				// update.
				version.addProperty("nVersionNum", "1.1");
				version.addProperty("nVersionText", "新版本说明");
			}
			launch();
			AppRun.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("新版本说明"));
			// Without nVersionIsCompel set, back closes the dialog.
			dialog.onBackPressed();
			assertFalse(dialog.isShowing());

			synchronized (server.getStore())
			{
				version.addProperty("nVersionIsCompel", 1);
			}
			launch();
			// The first dialog is still the latest until the second launch shows a new one.
			AppRun.waitUntil("the compulsory dialog", () -> ShadowDialog.getLatestDialog() != dialog);
			Dialog compulsory = ShadowDialog.getLatestDialog();
			compulsory.onBackPressed();
			assertTrue(compulsory.isShowing());
		}
		finally
		{
			synchronized (server.getStore())
			{
				version.addProperty("nVersionNum", "1.0");
				version.addProperty("nVersionIsCompel", 0);
			}
		}
	}
}
