/*
 * Robolectric tests that drive the idle-goods screens end to end against the backend server and
 * its Store, with server and logIn taken from the JobTest base. Each test logs in through the
 * login screen, taps real views, and waits on the main looper with AppRun.waitUntil. It then
 * checks both what the screens show and what the Store holds afterwards. Helpers find the shown
 * fragment or class page, read row texts through the lists' own adapters, and follow started
 * screens by replaying the intents the shadows recorded. Store reads and writes are mostly done
 * inside synchronized blocks on the Store, because the server answers on its own threads.
 */
package com.fennetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fennetor.application.bean.CityGoodsGroom;
import com.fennetor.application.bean.NearUser;
import com.fennetor.application.bean.StreetGoodsGroom;

import com.support.adapter.DataAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The idle area: the 闲置 tab, search, the goods detail, publishing, the map, and the user's goods, favourites and follows. */
public class IdleJobsTest extends JobTest
{

	/** Starts the app and logs in 小明 through LoginActivity. */
	private static HomepageActivity launchLoggedIn()
	{
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mPhoneEt)).setText("13800138000");
		((EditText) login.findViewById(R.id.mPasswordEt)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login answers asynchronously; waiting for LJApp.currentUser makes every later step run
		// as the logged-in user, and the wait fails after ten seconds otherwise.
		AppRun.waitUntil("the login", () -> LJApp.currentUser != null);
		return home;
	}

	/** The intent by which the screen started the given screen last. */
	private static Intent started(Activity from, Class<?> screen)
	{
		Intent found = null;
		// Drains the shadow's whole queue of started intents and keeps the last one for that
		// screen. Earlier starts of the same screen are passed over, and other screens' intents
		// are used up too.
		for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity())
		{
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
			{
				found = next;
			}
		}
		assertTrue(screen.getSimpleName() + " started", found != null);
		return found;
	}

	/** That screen, built from the intent that opened it and shown. */
	private static <T extends Activity> T open(Activity from, Class<T> screen)
	{
		// Building the screen with the recorded intent gives it the same extras the app passed,
		// such as goodsId.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static int dataCount(RecyclerView list)
	{
		// The adapter's count of data rows, kept apart from getItemCount, which the tests use as
		// the last position to scroll to.
		return ((DataAdapter) list.getAdapter()).getDataCount();
	}

	/** The first text of each data row. */
	private static List<String> titles(RecyclerView list)
	{
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dataCount(list); i++)
		{
			// rowTexts binds a fresh holder for the position, so rows off the screen are read too;
			// the first text of each row is taken as its title.
			titles.add(AppRun.rowTexts(list, i).get(0));
		}
		return titles;
	}

	/** Taps the whole row, as a finger on it would. */
	private static void tap(RecyclerView list, int position)
	{
		list.scrollToPosition(position);
		AppRun.settle(100);
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
		// scroll and the 100 ms settle must come first.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** The view of the tab fragment of that class, once it is shown. */
	private static View shown(HomepageActivity home, Class<? extends Fragment> tab)
	{
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			// A fragment that is hidden or has no view yet does not count, so callers can wait for
			// a non-null result.
			if (tab.isInstance(fragment) && !fragment.isHidden() && fragment.getView() != null)
			{
				return fragment.getView();
			}
		}
		return null;
	}

	private static RecyclerView page(HomepageActivity home, int classifyId)
	{
		View view = pageView(home, classifyId);
		return view == null ? null : view.findViewById(R.id.recyclerView);
	}

	/** The whole page of that class, its list and what covers it. */
	private static View pageView(HomepageActivity home, int classifyId)
	{
		for (Fragment fragment : home.getSupportFragmentManager().getFragments())
		{
			// Each class page is an ItemFragment whose "data" argument is the class id, and the
			// first one with a view wins. In the tests below, id -1 is the page under the first
			// tab and -2 the page under the second.
			if (fragment instanceof ItemFragment && fragment.getArguments().getInt("data") == classifyId && fragment.getView() != null)
			{
				return fragment.getView();
			}
		}
		return null;
	}

	@Test
	public void idleTabListsEachClassWithPagingAndOpensTheDetail()
	{
		// Adds twenty goods of user 2, eleven in class 4 and nine in class 5, that borrow the
		// pictures of the first stored goods. Their createTime lies about 100 hours back, each one
		// millisecond apart.
		synchronized (server.getStore())
		{
			for (int i = 0; i < 20; i++)
			{
				Store.Goods g = new Store.Goods();
				g.id = server.getStore().newId();
				g.userId = 2;
				g.title = i < 11 ? "旧书" + i : "童车" + i;
				g.images = server.getStore().goods.get(0).images;
				g.classifyId = i < 11 ? 4 : 5;
				g.createTime = System.currentTimeMillis() - 100 * 3600000L + i;
				server.getStore().goods.add(g);
			}
		}
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.idleLayout).performClick();
		// The class tabs come from the backend, so the test waits for all eight before reading
		// their titles.
		AppRun.waitUntil("the classes", () -> home.findViewById(R.id.tabs) != null && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() == 8);
		TabLayout tabs = home.findViewById(R.id.tabs);
		assertEquals("今日", tabs.getTabAt(0).getText());
		assertEquals("附近", tabs.getTabAt(1).getText());
		assertEquals("数码", tabs.getTabAt(2).getText());

		AppRun.waitUntil("today's goods", () -> page(home, -1) != null && dataCount(page(home, -1)) > 0);
		// The page under tab 0 lists exactly these four titles in this order; none of the twenty
		// goods just added, dated about 100 hours back, is among them.
		assertEquals(List.of("iPhone 8 64G 九成新", "碎花连衣裙 M码", "机械键盘 青轴", "婴儿推车 可坐可躺"), titles(page(home, -1)));

		ViewPager pager = home.findViewById(R.id.tabs_viewpager);
		pager.setCurrentItem(1);
		AppRun.waitUntil("nearby goods", () -> page(home, -2) != null && dataCount(page(home, -2)) > 0);
		// nearest to the reported spot first, the Chengdu goods left out
		assertEquals("iPhone 8 64G 九成新", titles(page(home, -2)).get(0));
		assertFalse(titles(page(home, -2)).contains("机械键盘 青轴"));

		// Tab index 5 holds the page of class 4, whose first page shows ten rows.
		pager.setCurrentItem(5);
		AppRun.waitUntil("the books", () -> page(home, 4) != null && dataCount(page(home, 4)) == 10);
		RecyclerView books = page(home, 4);
		books.smoothScrollToPosition(books.getAdapter().getItemCount() - 1);
		// Scrolling to the end asks for the next page. Twelve rows means one stored goods of class
		// 4 plus the eleven added, and the added goods with the earliest createTime (i = 0) comes
		// last.
		AppRun.waitUntil("the second page", () -> dataCount(books) == 12);
		assertEquals("《三体》全套三册", titles(books).get(0));
		assertEquals("旧书0", titles(books).get(11));
		// a short page is the last: the end asks for nothing more
		int asked = server.getRequests().size();
		books.smoothScrollToPosition(books.getAdapter().getItemCount() - 1);
		AppRun.settle(300);
		// The second page held two rows, fewer than ten, so the request count taken before the
		// scroll must not grow within 300 ms.
		assertEquals(asked, server.getRequests().size());

		// a full last page: the empty page after it leaves the list in view
		pager.setCurrentItem(6, false);
		// Class 5 fills exactly one page of ten. The next-page request is picked out by its path
		// from the mark taken after the first load, and exactly one is expected.
		AppRun.waitUntil("the baby goods", () -> page(home, 5) != null && dataCount(page(home, 5)) == 10);
		AppRun.settle(300);
		int loaded = server.getRequests().size();
		RecyclerView baby = page(home, 5);
		baby.smoothScrollToPosition(baby.getAdapter().getItemCount() - 1);
		AppRun.waitUntil("the empty page", () -> AppRun.requests(server, loaded, "POST /neighbour-goods/goods/findGoodsByClassify").size() == 1);
		AppRun.settle(300);
		assertEquals(10, dataCount(baby));
		assertFalse(AppRun.texts(pageView(home, 5)).contains("暂无数据"));

		tap(books, 0);
		Intent detail = started(home, GoodsDetailsActivity.class);
		// The first row of class 4 passes goods id 14, seller 2 and userType 0 into the detail
		// intent.
		assertEquals(14, detail.getIntExtra("goodsId", 0));
		assertEquals(2, detail.getIntExtra("goodsUserId", 0));
		assertEquals(0, detail.getIntExtra("userType", -1));
	}

	/** Logs in, taps the 闲置 tab's search box and searches the keyword; returns the search screen once it shows results. */
	private static SearchActivity search(String word)
	{
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.idleLayout).performClick();
		AppRun.waitUntil("the idle tab", () -> shown(home, IdleFragment.class) != null);
		shown(home, IdleFragment.class).findViewById(R.id.titleEt).performClick();
		Intent opened = started(home, SearchActivity.class);
		// The search screen opened from the idle tab gets skip 1; the test replays this very
		// intent, so the screen opens in that mode.
		assertEquals(1, opened.getIntExtra("skip", 0));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
		EditText keyword = search.findViewById(R.id.searchEt);
		keyword.setText(word);
		// Sends the keyboard's search action, the way a user submits from the soft keyboard.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = search.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the results", () -> dataCount(results) > 0);
		return search;
	}

	@Test
	public void idleSearchFindsGoodsByKeywordAndOpensTheDetail()
	{
		SearchActivity search = search("相机");
		RecyclerView results = search.findViewById(R.id.recyclerView);
		// Only goods 101 matches this keyword. Its detail intent carries userType 1, while the
		// stored goods in the tests carry 0.
		assertEquals(List.of("索尼微单相机 A6000"), titles(results));

		tap(results, 0);
		Intent detail = started(search, GoodsDetailsActivity.class);
		assertEquals(101, detail.getIntExtra("goodsId", 0));
		assertEquals(1, detail.getIntExtra("userType", 0));
		GoodsDetailsActivity xianYu = Robolectric.buildActivity(GoodsDetailsActivity.class, detail).setup().get();
		// The detail screen built from that intent must then load and show the same title.
		AppRun.waitUntil("the XianYu goods", () -> AppRun.texts(xianYu.getWindow().getDecorView()).contains("索尼微单相机 A6000"));
	}

	private static boolean collected(int userId, int goodsId)
	{
		synchronized (server.getStore())
		{
			// A stored collection of that user and goods with type 0, or null when there is none.
			return server.getStore().collect(userId, goodsId, 0) != null;
		}
	}

	@Test
	public void goodsDetailShowsTheGoodsAndRecommendationsAndCollectsCallsAndRewardsReading()
	{
		SearchActivity search = search("三体");
		// PROGRESS is preset to 499 before the detail opens; the small scroll further down is
		// expected to complete the ring and show +10.
		LJApp.preferences.putInt("PROGRESS", 499);
		tap(search.findViewById(R.id.recyclerView), 0);
		GoodsDetailsActivity detail = open(search, GoodsDetailsActivity.class);
		RecyclerView list = detail.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the goods", () -> dataCount(list) > 0);
		// Marks the request count here, so that only detail requests made after this point are
		// counted later.
		int from = server.getRequests().size();
		List<String> shown = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("《三体》全套三册", "书页干净无笔记。", "小红", "闲置换新，环保生活")));
		ViewGroup pictures = detail.findViewById(R.id.imageViewsLayout);
		// The pictures are added after the data has arrived, so the test waits until both children
		// are there.
		AppRun.waitUntil("the two pictures", () -> pictures.getChildCount() == 2);

		// recommendations page on to the end
		int visible = 0;
		synchronized (server.getStore())
		{
			for (Store.Goods g : server.getStore().goods)
			{
				// Counts the goods with status 5 that are not deleted; after paging to the end,
				// the list must hold exactly that many.
				visible += g.status == 5 && !g.deleted ? 1 : 0;
			}
		}
		assertEquals(10, dataCount(list));
		// Three scrolls to the end, each given 300 ms, are expected to reach the last
		// recommendation page.
		for (int i = 0; i < 3; i++)
		{
			list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
			AppRun.settle(300);
		}
		assertEquals(visible, dataCount(list));
		assertFalse(AppRun.texts(detail.getWindow().getDecorView()).contains("暂无数据"));
		AppRun.pullToRefresh(detail.findViewById(R.id.swipeRefreshLayout));
		// Pulling to refresh drops the later pages and starts again from a single page of ten.
		AppRun.waitUntil("the first page again", () -> dataCount(list) == 10);

		// logging in again loads the goods again, its pictures shown once
		logIn("13800138000", "123456");
		// Counted from the mark taken after the first load, exactly one more detail request is
		// allowed. The 300 ms settle lets any extra picture view arrive before the count of two is
		// checked.
		AppRun.waitUntil("the goods again", () -> AppRun.requests(server, from, "POST /neighbour-goods/goods/findGoodsDetail").size() == 1);
		AppRun.settle(300);
		assertEquals(2, pictures.getChildCount());

		// a small scroll step fills the ring: the reading credit is paid
		list.scrollBy(0, -20);
		AppRun.waitUntil("the reading credit", () -> ((TextView) detail.findViewById(R.id.goldTv)).getText().toString().equals("+10"));

		// collect, then uncollect
		assertFalse(collected(1, 14));
		ImageView icon = detail.findViewById(R.id.collectIv);
		detail.findViewById(R.id.collectLayout).performClick();
		// The icon's drawable resource tells the state apart: ic_collect_1 after collecting and
		// ic_collect_0 after removing, each also checked against the Store.
		AppRun.waitUntil("the collection", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_collect_1);
		assertTrue(collected(1, 14));
		detail.findViewById(R.id.collectLayout).performClick();
		AppRun.waitUntil("the uncollection", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_collect_0);
		assertFalse(collected(1, 14));

		detail.findViewById(R.id.callPhoneTv).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button opens the dialer with the seller's number and places no call.
		assertEquals("tel:13900139000", dial.getDataString());
	}

	/** The map's markers whose info is of that kind. */
	private static <T> List<View> markers(View map, Class<T> kind)
	{
		List<View> found = new ArrayList<>();
		ViewGroup group = (ViewGroup) map;
		for (int i = 0; i < group.getChildCount(); i++)
		{
			// Each child of the map view carries its Marker as its tag. The marker's extra bundle
			// holds the shown bean under "info", and the bean's class tells users, goods and city
			// counts apart.
			Marker marker = (Marker) group.getChildAt(i).getTag();
			if (marker.getExtraInfo() != null && kind.isInstance(marker.getExtraInfo().getSerializable("info")))
			{
				found.add(group.getChildAt(i));
			}
		}
		return found;
	}

	private static Object info(View marker)
	{
		return ((Marker) marker.getTag()).getExtraInfo().getSerializable("info");
	}

	private static boolean follows(int from, int to)
	{
		synchronized (server.getStore())
		{
			return server.getStore().follows(from, to);
		}
	}

	@Test
	public void mapShowsNearbyUsersAndGoodsAndTheirDialogsWithFollowing()
	{
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.findLayout).performClick();
		AppRun.waitUntil("the map", () -> shown(home, BaiduFragment.class) != null);
		View map = shown(home, BaiduFragment.class).findViewById(R.id.bmapView);
		// The first view shows three user markers, four goods markers from the nearby answer, and
		// at least one recommended goods marker.
		AppRun.waitUntil("the nearby users", () -> markers(map, NearUser.UserDtosBean.class).size() == 3);
		AppRun.waitUntil("the recommended goods", () -> markers(map, StreetGoodsGroom.GoodsDataDtosBean.class).size() > 0);
		assertEquals(4, markers(map, NearUser.GoodsDataDtosBean.class).size());
		assertEquals("重庆市", LJApp.lastLocation.getCity());

		// within ten minutes 刷新 redraws what it has without asking again; a nearby goods marker opens nothing
		int asked = AppRun.requests(server, 0, "POST /neighbour-goods/user/findNearbyUser").size();
		shown(home, BaiduFragment.class).findViewById(R.id.refreshIv).performClick();
		AppRun.waitUntil("the redrawn users", () -> markers(map, NearUser.UserDtosBean.class).size() == 3);
		// asked counts the nearby-user requests since the start of the run, so a fetch caused by
		// the tap would raise it by one.
		assertEquals(asked, AppRun.requests(server, 0, "POST /neighbour-goods/user/findNearbyUser").size());
		AppRun.waitUntil("the redrawn goods", () -> markers(map, NearUser.GoodsDataDtosBean.class).size() == 4);
		markers(map, NearUser.GoodsDataDtosBean.class).get(0).performClick();
		AppRun.settle(200);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		// 小红's marker: her goods, and following her is undone and done again
		View xiaohong = null;
		for (View marker : markers(map, NearUser.UserDtosBean.class))
		{
			// Keeps the last marker whose user id is 2; the loop overwrites its result rather than
			// breaking.
			xiaohong = ((NearUser.UserDtosBean) info(marker)).nId == 2 ? marker : xiaohong;
		}
		xiaohong.performClick();
		AppRun.waitUntil("the seller dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView goods = dialog.findViewById(R.id.recyclerView);
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("小红"));
		assertEquals(List.of("碎花连衣裙 M码", "《三体》全套三册"), titles(goods));
		ImageView focus = dialog.findViewById(R.id.focusIv);
		// User 1 already follows user 2 in the Store. The first tap unfollows and shows
		// ic_focus_1, and the second follows again with ic_focus_0.
		assertTrue(follows(1, 2));
		focus.performClick();
		AppRun.waitUntil("the unfollow", () -> shadowOf(focus.getDrawable()).getCreatedFromResId() == R.drawable.ic_focus_1);
		assertFalse(follows(1, 2));
		focus.performClick();
		AppRun.waitUntil("the follow", () -> shadowOf(focus.getDrawable()).getCreatedFromResId() == R.drawable.ic_focus_0);
		assertTrue(follows(1, 2));
		tap(goods, 0);
		Intent detail = started(home, GoodsDetailsActivity.class);
		// The first goods in user 2's dialog is id 13, with userType 0.
		assertEquals(13, detail.getIntExtra("goodsId", 0));
		assertEquals(0, detail.getIntExtra("userType", -1));

		// a recommended XianYu goods: its one-goods dialog opens the XianYu detail
		View xianyu = null;
		for (View marker : markers(map, StreetGoodsGroom.GoodsDataDtosBean.class))
		{
			xianyu = ((StreetGoodsGroom.GoodsDataDtosBean) info(marker)).id == 101 ? marker : xianyu;
		}
		// The same dialog object is used again for the goods marker: after dismissing it, the test
		// waits for it to show again and reads the same list view.
		dialog.dismiss();
		xianyu.performClick();
		AppRun.waitUntil("the goods dialog", () -> dialog.isShowing());
		assertEquals(List.of("索尼微单相机 A6000"), titles(goods));
		tap(goods, 0);
		detail = started(home, GoodsDetailsActivity.class);
		assertEquals(101, detail.getIntExtra("goodsId", 0));
		assertEquals(1, detail.getIntExtra("userType", 0));
		GoodsDetailsActivity xianYu = Robolectric.buildActivity(GoodsDetailsActivity.class, detail).setup().get();
		AppRun.waitUntil("the XianYu goods", () -> AppRun.texts(xianYu.getWindow().getDecorView()).contains("索尼微单相机 A6000"));
	}

	/** Logs in, opens the 发现 tab and, once the location is known, its 发布 button. */
	private static SendGoodsActivity openPublish()
	{
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.findLayout).performClick();
		// The publish button is tapped only once a location is known, because the publish screen
		// shows a place taken from it.
		AppRun.waitUntil("the location", () -> LJApp.lastLocation != null && shown(home, BaiduFragment.class) != null);
		shown(home, BaiduFragment.class).findViewById(R.id.sendLayout).performClick();
		return open(home, SendGoodsActivity.class);
	}

	/** Taps the keys of the in-app number keyboard. */
	private static void type(Activity activity, String... keys)
	{
		for (String key : keys)
		{
			for (View button : activity.getWindow().getDecorView().getTouchables())
			{
				// Clicks every touchable Button whose text equals the key, so a key text that
				// appears twice is pressed twice.
				if (button instanceof Button && ((Button) button).getText().toString().equals(key))
				{
					button.performClick();
				}
			}
		}
	}

	/** Runs the screen that sendFrom opened for a result and hands that result back. */
	private static <T extends Activity> T result(Activity sendFrom, Class<T> screen, java.util.function.Consumer<T> use)
	{
		Intent intent = started(sendFrom, screen);
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		use.accept(opened);
		// The screen must have finished during use; its result code and intent are then handed to
		// the caller as an activity result.
		assertTrue(opened.isFinishing());
		// receiveResult matches the result by the recorded intent, so the intent that started the
		// screen is the one passed back.
		shadowOf(sendFrom).receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		return opened;
	}

	@Test
	public void publishUploadsThePicturesAndStoresTheGoodsOnlyWhenTheFormIsComplete() throws Exception
	{
		// The two files written here are what addImageIv later picks up, as the two rows of the
		// photo list show.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		byte[][] pngs = {AppRun.png(java.awt.Color.RED), AppRun.png(java.awt.Color.BLUE)};
		Files.write(new File(pictures, "a.png").toPath(), pngs[0]);
		Files.write(new File(pictures, "b.png").toPath(), pngs[1]);
		SendGoodsActivity send = openPublish();
		int from = server.getRequests().size();
		int goodsBefore = server.getStore().goods.size();

		int toasts = ShadowToast.shownToastCount();
		// An empty form raises exactly one toast.
		send.findViewById(R.id.sendBtn).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		send.findViewById(R.id.addImageIv).performClick();
		RecyclerView photos = send.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the picked pictures", () -> photos.getVisibility() == View.VISIBLE);
		assertEquals(2, dataCount(photos));
		((EditText) send.findViewById(R.id.goodsTitleTv)).setText("九成新电饭煲");
		((EditText) send.findViewById(R.id.goodsDataTv)).setText("搬家转让，功能完好。");
		send.findViewById(R.id.layout0).performClick();
		type(send, "8", "8");
		// A raw touch-down on the original-price field moves the typing there; the keys 1, 2, 0
		// and the platform OK text then finish that entry.
		send.findViewById(R.id.moneyOriginalTv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		type(send, "1", "2", "0", send.getString(android.R.string.ok));
		// The price typed as 8 and 8 shows as 88.0 in the first row.
		assertTrue(AppRun.texts(send.findViewById(R.id.layout0)).contains("88.0"));

		send.findViewById(R.id.layout1).performClick();
		result(send, ClassifyGoodsActivity.class, classify -> {
			RecyclerView classes = classify.findViewById(R.id.recyclerView);
			AppRun.waitUntil("the classes", () -> dataCount(classes) == 8);
			assertEquals("家电", AppRun.rowTexts(classes, 3).get(0));
			// Row 3 of the eight classes is tapped, yet the stored goods later carries classifyId
			// 2, so the row position and the class id differ.
			tap(classes, 3);
		});
		assertTrue(AppRun.texts(send.findViewById(R.id.layout1)).contains("家电"));
		RecyclerView labels = send.findViewById(R.id.labelRv);
		AppRun.waitUntil("the labels", () -> labels.getAdapter().getItemCount() == 5);
		// The label at position 1 is chosen; the stored label reads "2".
		tap(labels, 1);

		// everything but the contact: a toast, nothing sent
		toasts = ShadowToast.shownToastCount();
		send.findViewById(R.id.sendBtn).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		AppRun.settle(200);
		// The path prefixes are matched from the mark taken when the screen opened, so requests
		// from the earlier steps do not count.
		assertEquals(List.of(), AppRun.requests(server, from, "GET /neighbour-goods/qiniu"));
		assertEquals(List.of(), AppRun.requests(server, from, "POST /neighbour-goods/goods/createGoods"));

		((EditText) send.findViewById(R.id.layout2).findViewById(R.id.et)).setText("13800138000");
		// a picture gone from the phone: the upload fails, the wait ends with a message, nothing is stored
		new File(pictures, "b.png").delete();
		int shown = ShadowToast.shownToastCount();
		send.findViewById(R.id.sendBtn).performClick();
		// The wait needs both a toast beyond the count taken just before and the latest dialog
		// closed, so a toast alone does not end it.
		AppRun.waitUntil("the failed upload", () -> ShadowToast.shownToastCount() > shown && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), AppRun.requests(server, from, "POST /neighbour-goods/goods/createGoods"));
		// put back, the second try uploads both
		Files.write(new File(pictures, "b.png").toPath(), pngs[1]);
		send.findViewById(R.id.sendBtn).performClick();
		// isFinishing turns true when the publish screen closes itself after the goods has been
		// created.
		AppRun.waitUntil("the goods stored", () -> send.isFinishing());
		Store.Goods stored;
		synchronized (server.getStore())
		{
			assertEquals(goodsBefore + 1, server.getStore().goods.size());
			stored = server.getStore().goods.get(goodsBefore);
		}
		assertEquals("九成新电饭煲", stored.title);
		assertEquals("搬家转让，功能完好。", stored.detail);
		assertEquals(88.0, stored.money, 0);
		assertEquals(120.0, stored.costMoney, 0);
		assertEquals(2, stored.classifyId);
		assertEquals("2", stored.label);
		assertEquals("13800138000", stored.contact);
		assertEquals(1, stored.userId);
		// The goods carries the latitude of the reported location, checked to three decimal
		// places.
		assertEquals(29.563, stored.lat, 0.001);
		String[] urls = stored.images.split(",");
		assertEquals(2, urls.length);
		for (int i = 0; i < 2; i++)
		{
			// Each stored URL is cut down to its key, from neighbour-goods/goods/1/ (user 1's
			// folder) on. The server's upload under that key must equal the PNG bytes, in order.
			String key = urls[i].substring(urls[i].indexOf("neighbour-goods/goods/1/"));
			assertTrue(Arrays.equals(pngs[i], server.getUpload(key)));
		}
		// Across the failed try and the successful one, only one token request is sent.
		assertEquals(1, AppRun.requests(server, from, "GET /neighbour-goods/qiniu/getToken").size());
	}

	@Test
	public void locationPickerListsNearbyPlacesAndReturnsTheChosenOne()
	{
		SendGoodsActivity send = openPublish();
		TextView place = send.findViewById(R.id.locationIv);
		assertEquals("中国重庆市渝中区人民路173号", place.getText().toString());
		place.performClick();
		LocationActivity picker = result(send, LocationActivity.class, location -> {
			// The picker's map view starts with a single child.
			assertEquals(1, ((ViewGroup) location.findViewById(R.id.bmapView)).getChildCount());
			RecyclerView places = location.findViewById(R.id.recyclerView);
			AppRun.waitUntil("the nearby places", () -> dataCount(places) > 0);
			// Row 0 shows a place name and its address as two texts.
			assertEquals(List.of("重庆人民大礼堂", "重庆市渝中区人民路173号"), AppRun.rowTexts(places, 0));
			// Tapping row 2 returns that place in the POIINFO extra, whose name becomes the
			// publish screen's place text.
			tap(places, 2);
		});
		PoiInfo chosen = shadowOf(picker).getResultIntent().getParcelableExtra("POIINFO");
		assertEquals(chosen.getName(), place.getText().toString());
	}

	/** Logs in, opens the 我的 tab and taps the view there. */
	private static HomepageActivity tapInMyTab(int viewId)
	{
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.myLayout).performClick();
		AppRun.waitUntil("the 我的 tab", () -> shown(home, MyFragment.class) != null);
		shown(home, MyFragment.class).findViewById(viewId).performClick();
		return home;
	}

	/** Confirms the dialog that asks before removing. */
	private static void confirm()
	{
		// The question may show only after the tap has returned, so the test waits for the latest
		// dialog before pressing its positive button.
		AppRun.waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Store.Goods goods(int id)
	{
		synchronized (server.getStore())
		{
			// The test below polls deleted on what this returns, so a deleted goods is still
			// returned by its id.
			return server.getStore().goods(id, 0);
		}
	}

	/** With exactly ten items, the refreshed list pages on to an empty page and keeps them in view. */
	private static void aFullPageStaysWhenTheNextIsEmpty(Activity screen, RecyclerView list)
	{
		// Refreshing first makes the list reload with the rows the caller has just added to the
		// Store.
		AppRun.pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
		AppRun.waitUntil("ten items", () -> dataCount(list) == 10);
		int loaded = server.getRequests().size();
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Any new request after the scroll counts as the next-page request; unlike the class-page
		// test, no path filter is applied.
		AppRun.waitUntil("the empty page", () -> server.getRequests().size() > loaded);
		AppRun.settle(300);
		assertEquals(10, dataCount(list));
		assertFalse(AppRun.texts(screen.getWindow().getDecorView()).contains("暂无数据"));
	}

	@Test
	public void myPublishListsTheGoodsByStatusAndDeletesOne()
	{
		MyPublishActivity mine = open(tapInMyTab(R.id.my_publish1), MyPublishActivity.class);
		RecyclerView list = mine.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the goods on show", () -> dataCount(list) > 0);
		// User 1 has two goods on show, and the not-passed filter lists one other.
		assertEquals(List.of("iPhone 8 64G 九成新", "小米空气净化器"), titles(list));
		mine.findViewById(R.id.ll_not_pass).performClick();
		AppRun.waitUntil("the rejected goods", () -> dataCount(list) == 1 && titles(list).equals(List.of("二手山地自行车")));

		mine.findViewById(R.id.ll_show).performClick();
		AppRun.waitUntil("the goods on show again", () -> dataCount(list) == 2);
		// Deleting row 1 (goods 12) after the confirmation marks it deleted in the Store and
		// removes it from the list.
		AppRun.tapRow(list, 1, R.id.deleteIv);
		confirm();
		AppRun.waitUntil("the deletion", () -> goods(12).deleted);
		assertEquals(List.of("iPhone 8 64G 九成新"), titles(list));

		List<Store.Goods> added = new ArrayList<>();
		synchronized (server.getStore())
		{
			// Nine more goods of user 1 plus the one left on show make ten, exactly one full page.
			for (int i = 0; i < 9; i++)
			{
				Store.Goods g = new Store.Goods();
				g.id = server.getStore().newId();
				g.userId = 1;
				g.title = "旧物" + i;
				g.images = goods(11).images;
				g.createTime = System.currentTimeMillis() - 100 * 3600000L;
				server.getStore().goods.add(g);
				added.add(g);
			}
		}
		aFullPageStaysWhenTheNextIsEmpty(mine, list);
		synchronized (server.getStore())
		{
			// Marking the nine as deleted hides them again for later tests.
			added.forEach(g -> g.deleted = true);
		}
	}

	@Test
	public void myFavouritesListCallAndRemoveACollection()
	{
		MyFavoriteActivity favourites = open(tapInMyTab(R.id.my_publish2), MyFavoriteActivity.class);
		RecyclerView list = favourites.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the collections", () -> dataCount(list) == 2);
		assertTrue(AppRun.rowTexts(list, 0).contains("索尼微单相机 A6000"));
		assertTrue(AppRun.rowTexts(list, 1).containsAll(List.of("小红", "碎花连衣裙 M码")));

		// The chat button on row 1 dials the seller of goods 13.
		AppRun.tapRow(list, 1, R.id.tv_my_favorite_chat);
		assertEquals("tel:13900139000", shadowOf(favourites).getNextStartedActivity().getDataString());
		AppRun.tapRow(list, 1, R.id.rl_my_favorite);
		assertEquals(13, started(favourites, GoodsDetailsActivity.class).getIntExtra("goodsId", 0));

		// Removing row 1's collection after the confirmation leaves one row and removes goods 13
		// from user 1's collections.
		AppRun.tapRow(list, 1, R.id.tv_my_favorite_no);
		confirm();
		AppRun.waitUntil("the removal", () -> !collected(1, 13));
		assertEquals(1, dataCount(list));

		List<Store.Collect> added = new ArrayList<>();
		synchronized (server.getStore())
		{
			// Nine collections, of type 1 for ids above 100 and 0 otherwise, add up to ten with
			// the one left.
			for (int goodsId : new int[] {11, 12, 15, 16, 17, 18, 19, 102, 103})
			{
				Store.Collect c = new Store.Collect();
				c.id = server.getStore().newId();
				c.userId = 1;
				c.goodsId = goodsId;
				c.type = goodsId > 100 ? 1 : 0;
				server.getStore().collects.add(c);
				added.add(c);
			}
		}
		aFullPageStaysWhenTheNextIsEmpty(favourites, list);
		synchronized (server.getStore())
		{
			// The added collections are removed again afterwards.
			server.getStore().collects.removeAll(added);
		}
	}

	@Test
	public void focusAndFansListsUnfollowAndFollowBack()
	{
		HomepageActivity home = tapInMyTab(R.id.ll_focus);
		MyFocusFansActivity focus = open(home, MyFocusFansActivity.class);
		assertEquals("TA的关注", ((TextView) focus.findViewById(R.id.titleTv)).getText().toString());
		RecyclerView list = focus.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the followed", () -> dataCount(list) == 1);
		// The single followed user shows two texts: the name, then the synopsis.
		assertEquals(List.of("小红", "闲置换新，环保生活"), AppRun.rowTexts(list, 0));
		// The same focus icon toggles: the first tap unfollows user 2, and the second follows
		// again.
		AppRun.tapRow(list, 0, R.id.iv_my_focus_is_focus);
		AppRun.waitUntil("the unfollow", () -> !follows(1, 2));
		AppRun.tapRow(list, 0, R.id.iv_my_focus_is_focus);
		AppRun.waitUntil("the follow", () -> follows(1, 2));
		List<Store.Follow> added = new ArrayList<>();
		synchronized (server.getStore())
		{
			// Nine new users, each with its own phone and followed by user 1, make ten follows
			// together with user 2.
			for (int i = 0; i < 9; i++)
			{
				Store.User u = new Store.User();
				u.id = server.getStore().newId();
				u.phone = "156000000" + (10 + i);
				u.name = "邻居" + i;
				server.getStore().users.add(u);
				Store.Follow f = new Store.Follow();
				f.from = 1;
				f.to = u.id;
				server.getStore().follows.add(f);
				added.add(f);
			}
		}
		aFullPageStaysWhenTheNextIsEmpty(focus, list);
		synchronized (server.getStore())
		{
			server.getStore().follows.removeAll(added);
		}

		shown(home, MyFragment.class).findViewById(R.id.ll_fans).performClick();
		MyFocusFansActivity fans = open(home, MyFocusFansActivity.class);
		RecyclerView fanList = fans.findViewById(R.id.recyclerView);
		AppRun.waitUntil("the fans", () -> dataCount(fanList) == 2);
		// The fans list holds two users. Tapping the first row's icon makes user 1 follow user 3
		// back, and that follow is removed afterwards.
		assertEquals("老王", AppRun.rowTexts(fanList, 0).get(0));
		AppRun.tapRow(fanList, 0, R.id.iv_my_focus_is_focus);
		AppRun.waitUntil("the follow back", () -> follows(1, 3));
		synchronized (server.getStore())
		{
			server.getStore().follows.removeIf(f -> f.from == 1 && f.to == 3);
		}
	}

	@Test
	public void synopsisIsEditedFromThePersonalDetails()
	{
		HomepageActivity home = tapInMyTab(R.id.userInfoLayout);
		PersonalDetailsActivity details = open(home, PersonalDetailsActivity.class);
		details.findViewById(R.id.synopsisLayout).performClick();
		int toasts = ShadowToast.shownToastCount();
		result(details, IndividualResumeActivity.class, resume -> {
			// The current synopsis shows as the field's hint; saving with the field empty keeps
			// the screen open and raises a toast.
			assertEquals("爱折腾的数码控", ((EditText) resume.findViewById(R.id.et_new)).getHint().toString());
			resume.findViewById(R.id.rightTv).performClick();
			assertFalse(resume.isFinishing());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			((EditText) resume.findViewById(R.id.et_new)).setText("喜欢旧物新用");
			resume.findViewById(R.id.rightTv).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(resume).getResultCode());
		});
		// The new text is shown as soon as the result is handed back, while the Store is polled
		// until it holds the same synopsis.
		assertEquals("喜欢旧物新用", ((TextView) details.findViewById(R.id.synopsisTv)).getText().toString());
		AppRun.waitUntil("the synopsis stored", () -> {
			synchronized (server.getStore())
			{
				return "喜欢旧物新用".equals(server.getStore().user(1).synopsis);
			}
		});
	}

	/** Two fingers on the map moving from 1900 px apart to 250 px apart: the map zooms out about three levels. */
	private static void pinchIn(MapView map)
	{
		long down = android.os.SystemClock.uptimeMillis();
		float[] spans = {2000, 1900, 1000, 500, 250};
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
		}
		for (int step = 0; step < spans.length + 4; step++)
		{
			// Steps 0 to 2 use span 2000, steps 3 to 6 walk down to 250, and steps 7 and 8 stay at
			// 250: nine events in all.
			float span = spans[Math.max(0, Math.min(step - 2, spans.length - 1))];
			at[0].x = 1000 - span / 2;
			at[1].x = 1000 + span / 2;
			at[0].y = at[1].y = 500;
			// Step 1 adds the second finger and step 7 lifts it, with pointer index 1 shifted into
			// the action; step 8 lifts the last finger, and the other steps are moves.
			int action = step == 0 ? MotionEvent.ACTION_DOWN
					: step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == spans.length + 2 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == spans.length + 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Only the first down and the last up carry one pointer; every other event carries
			// both.
			int pointers = step == 0 || step == spans.length + 3 ? 1 : 2;
			// The events are 20 ms apart from the same down time, with both fingers on the line y
			// 500 around x 1000.
			map.onTouchEvent(MotionEvent.obtain(down, down + step * 20, action, pointers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		AppRun.settle(100);
	}

	@Test
	public void mapZoomedOutShowsCityCountsAndATapGoesDownToThatCity()
	{
		HomepageActivity home = launchLoggedIn();
		home.findViewById(R.id.findLayout).performClick();
		AppRun.waitUntil("the map", () -> shown(home, BaiduFragment.class) != null);
		MapView map = shown(home, BaiduFragment.class).findViewById(R.id.bmapView);
		AppRun.waitUntil("the nearby users", () -> markers(map, NearUser.UserDtosBean.class).size() == 3);

		pinchIn(map);
		// Two pinches zoom out far enough that the user markers give way to one city-count marker
		// for the current city, which has three users.
		pinchIn(map);
		AppRun.waitUntil("the city count", () -> markers(map, CityGoodsGroom.class).size() == 1);
		CityGoodsGroom city = (CityGoodsGroom) info(markers(map, CityGoodsGroom.class).get(0));
		assertEquals("重庆市", city.areaName);
		assertEquals(3, city.cityUserNum);
		assertEquals(0, markers(map, NearUser.UserDtosBean.class).size());

		// A third pinch shows four city markers; tapping one of them zooms back to that city
		// alone, which has one user.
		pinchIn(map);
		AppRun.waitUntil("the country's cities", () -> markers(map, CityGoodsGroom.class).size() == 4);
		View chengdu = null;
		for (View marker : markers(map, CityGoodsGroom.class))
		{
			chengdu = ((CityGoodsGroom) info(marker)).areaName.equals("成都市") ? marker : chengdu;
		}
		chengdu.performClick();
		AppRun.waitUntil("成都市 alone", () -> markers(map, CityGoodsGroom.class).size() == 1);
		assertEquals(1, ((CityGoodsGroom) info(markers(map, CityGoodsGroom.class).get(0))).cityUserNum);

		// Tapping the lone city marker zooms in to its user markers; the single user there has id
		// 4.
		markers(map, CityGoodsGroom.class).get(0).performClick();
		AppRun.waitUntil("the users of 成都市", () -> markers(map, NearUser.UserDtosBean.class).size() == 1);
		assertEquals(4, ((NearUser.UserDtosBean) info(markers(map, NearUser.UserDtosBean.class).get(0))).nId);
	}
}
