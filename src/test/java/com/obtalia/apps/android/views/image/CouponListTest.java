/*
 * Robolectric tests of the native coupon list inside PagingContainer and of the image loading
 * behind its rows, using pages and images from AppServer. showContainer starts the server with an
 * empty request log, clears the ImageCache and DatabaseManager singletons, stores a pid and
 * creates a container through the RCTContainer manager. setData drives the container the way the
 * JS data prop does. showLoadingRow builds the last row, which starts the next page fetch. The
 * recorded request paths show which page URL each paging mode builds.
 */
package com.obtalia.apps.android.views.image;

import static com.obtalia.apps.android.LaunchTest.find;
import static com.obtalia.apps.android.LaunchTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.obtalia.apps.android.MainActivity;
import com.obtalia.apps.android.ReactHostTest;
import com.obtalia.apps.android.views.PagingContainer;
import com.obtalia.apps.android.views.PagingContainerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import appserver.AppRunner;
import appserver.AppServer;
import appserver.Start;

@RunWith(AppRunner.class)
public class CouponListTest {
    /**
     * The first page. Its page number in the path, 0, is what paging changes.
     */
    static final String COUPONS = AppServer.URL + "/coupons/0";
    AppServer server;
    MainActivity activity;
    PagingContainerManager manager;
    PagingContainer container;
    ListView list;

    @Before
    public void showContainer() throws Exception {
        server = AppServer.start();
        server.requests.clear();
        // the cache and the database live as long as the process; each test is a new one
        ImageCache.instance = null;
        DatabaseManager.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the pid that buy links must carry in place of the one in the coupon data.
        activity.getSharedPreferences("tb_settings", 0).edit().putString("pid", "mm_9_8_7").commit();
        ThemedReactContext context = new ThemedReactContext((ReactApplicationContext) ReactHostTest.host(activity).getCurrentReactContext(), activity);
        manager = (PagingContainerManager) ReactHostTest.host(activity).getViewManager("RCTContainer");
        container = manager.createView(context);
        // The container's first child is the ListView under test.
        list = (ListView) container.getChildAt(0);
    }

    static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 text, used both as page data and for expected values.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Goes through the manager's setData, so every call also reloads the container.
     */
    private void setData(String pageType, String firstPage, String refreshUrl, String currentId) {
        WritableMap data = Arguments.createMap();
        data.putString("pageType", pageType);
        data.putString("firstPageData", firstPage);
        data.putString("refreshUrl", refreshUrl);
        data.putString("currentId", currentId);
        manager.setData(container, data);
    }

    private void layout() {
        // A 4000 px tall list lays out enough rows to read the texts of several coupons.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Shows the last row, the one that loads the next page, and waits for its answer. */
    private ViewGroup showLoadingRow() throws Exception {
        ListAdapter adapter = list.getAdapter();
        int count = adapter.getCount();
        // Recorded before the call, so that the wait ends on either a changed item count or a new
        // toast.
        int toasts = ShadowToast.shownToastCount();
        // Building the last row is enough to start the next page request. No layout is needed.
        ViewGroup row = (ViewGroup) adapter.getView(count - 1, null, list);
        idleUntil(() -> adapter.getCount() != count || ShadowToast.shownToastCount() > toasts);
        return row;
    }

    private String lastPageRequest() {
        // The most recent request that is not for an image, i.e. the latest page fetch. get throws
        // if none was made.
        return server.requests.stream().filter(r -> !r.startsWith("/img/")).reduce((a, b) -> b).get();
    }

    @Test
    public void listsFirstPageLeavingOutCurrentAndRepeatsOnceHeaderCame() throws Exception {
        JSONObject page = new JSONObject(fetch(COUPONS));
        JSONArray items = page.getJSONArray("d");
        // The first item is appended again and the second is made current, so the list must drop
        // both the duplicate and the current item.
        items.put(items.get(0));
        setData("byPage", page.toString(), COUPONS, items.getJSONObject(1).getString("GoodsID"));
        // Without a header nothing is shown yet. The adapter is set only once a header arrives.
        assertNull(list.getAdapter());

        manager.addView(container, new View(activity), 0);
        // One header, 19 coupons and the loading row. The 20 items plus the duplicate make 21,
        // minus the current item and minus the repeat leaves 19.
        assertEquals(1 + 19 + 1, list.getAdapter().getCount());
        layout();
        List<String> texts = Start.visibleTexts(list);
        JSONObject first = items.getJSONObject(0);
        // The first row shows D_title, Quan_price, Quan_receive and Price, with fixed labels
        // between them, in this order.
        assertEquals(List.of(first.getString("D_title"), first.getInt("Quan_price") + "元  优惠券", "已抢购" + first.getInt("Quan_receive") + "件！",
                "券后价", first.getDouble("Price") + "元", "包邮", "秒杀", "去天猫领券购买"), texts.subList(0, 8));
        // Item 1 is current and skipped, so item 2 is the next title.
        assertEquals(items.getJSONObject(2).getString("D_title"), texts.get(8));

        AsyncImageView image = (AsyncImageView) find(list, v -> v instanceof AsyncImageView);
        // Images load asynchronously, and the view holds a BitmapDrawable once loading is done.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        setData("byPage", fetch(AppServer.URL + "/coupons/2"), COUPONS, "");
        // A later data map replaces the list. Page 2 holds five items and adds no loading row.
        assertEquals(1 + 5, list.getAdapter().getCount());
    }

    @Test
    public void pagesByPageNumberUntilOver() throws Exception {
        manager.addView(container, new View(activity), 0);
        // By-page paging raises the number in the path and keeps the query.
        setData("byPage", fetch(COUPONS), AppServer.URL + "/coupons/0?order=1", "");
        showLoadingRow();
        assertEquals("/coupons/1?order=1", lastPageRequest());
        showLoadingRow();
        assertEquals("/coupons/2?order=1", lastPageRequest());
        // Pages of 20, 20 and 5 give 45 coupons after the header, and no loading row once paging
        // is over.
        assertEquals(1 + 45, list.getAdapter().getCount());
    }

    @Test
    public void pagesByLastIdxWithPriceCursorOnlyForOrderTwoAndThree() throws Exception {
        manager.addView(container, new View(activity), 0);
        // The last item of the first page supplies the cursor values.
        JSONObject last = new JSONObject(fetch(COUPONS)).getJSONArray("d").getJSONObject(19);
        setData("byIdx", fetch(COUPONS), AppServer.URL + "/coupons/0?order=3", "");
        showLoadingRow();
        // With byIdx and order 3, the path number becomes 200 and the item's weight, ratio and
        // Price are sent as w, radio and mp.
        assertEquals("/coupons/200?order=3&w=" + last.getInt("weight") + "&radio=" + last.getDouble("ratio") + "&mp=" + last.getDouble("Price"),
                lastPageRequest());
        // Header, 40 coupons and a loading row, because the second page is not the last.
        assertEquals(1 + 40 + 1, list.getAdapter().getCount());

        setData("byIdx", fetch(COUPONS), AppServer.URL + "/coupons/0?order=1", "");
        showLoadingRow();
        // For order 1, the query ends at radio and carries no mp.
        assertTrue(lastPageRequest().endsWith("&radio=" + last.getDouble("ratio")));
    }

    @Test
    public void emptyOrFailedPageHidesTheRowAndToasts() throws Exception {
        manager.addView(container, new View(activity), 0);
        // the last page does not say it is over, but no item follows it
        JSONObject page = new JSONObject(fetch(AppServer.URL + "/coupons/2")).put("isOver", false);
        setData("byIdx", page.toString(), COUPONS + "?order=1", "");
        // An empty answer hides the loading row's first child and shows a toast.
        assertEquals(View.GONE, showLoadingRow().getChildAt(0).getVisibility());
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());

        // A URL with no pages makes the request fail, which also ends in a toast, the second one.
        setData("byPage", fetch(COUPONS), AppServer.URL + "/nothing/0", "");
        showLoadingRow();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void rowTapTellsJsAndBuyOpensCouponWithAppPid() throws Exception {
        manager.addView(container, new View(activity), 0);
        JSONObject first = new JSONObject(fetch(COUPONS)).getJSONArray("d").getJSONObject(0);
        setData("byPage", fetch(COUPONS), COUPONS, "");
        layout();
        // Child 1 of the list is the first coupon row after the header. That row's child 1 is the
        // view that takes the tap.
        View row = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        row.performClick();
        // A tap sends topChange carrying the item's whole JSON. Index 0 of jsCalls is
        // runApplication.
        assertTrue(ReactHostTest.jsCalls().get(1).endsWith(", topChange, {data=" + first + "}]"));

        // The buy control is the parent of the label that ends with that text.
        View buy = (View) find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("领券购买")).getParent();
        buy.performClick();
        // Buying first reports taoCounter with the item's GoodsID.
        assertTrue(ReactHostTest.jsCalls().get(2).endsWith(", taoCounter, {data=p, goodsid=" + first.getString("GoodsID") + "}]"));
        // The link keeps everything in ali_click before "pid=" and appends the stored pid.
        String coupon = first.getString("ali_click").split("pid=")[0] + "pid=mm_9_8_7";
        assertEquals(coupon, shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Once that package is installed, the same link opens with the package's URI scheme
        // instead of https, with a point parameter added.
        shadowOf(activity.getPackageManager()).installPackage(taobao);
        buy.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith(coupon.replace("https://", "taobao://") + "&point="));
    }

    @Test
    public void imagesComeFromServerThenMemoryThenDiskUntilTenDaysOld() throws Exception {
        ImageCache cache = ImageCache.getInstance(activity);
        String url = AppServer.URL + "/img/1.png";
        // The first load fetches from the server. The second returns the same Bitmap object from
        // memory, with no request.
        Bitmap bitmap = cache.loadBitmap(url);
        assertNotNull(bitmap);
        assertSame(bitmap, cache.loadBitmap(url));
        assertEquals(List.of("/img/1.png"), server.requests);

        // the disk cache's key: MD5 hex, padded to 32 digits
        String key = ImageCache.hashKey(AppServer.URL + "/img/10.png");
        assertEquals("0686b6f278c89cf997a8e86658d8555f", key);
        File dir = activity.getCacheDir();
        // A file already on disk under the hashed key is used without a network request.
        Files.copy(new File("stubs/host/data/img/2.png").toPath(), new File(dir, key).toPath());
        assertNotNull(cache.loadBitmap(AppServer.URL + "/img/10.png"));
        assertEquals(1, server.requests.size());

        String old = AppServer.URL + "/img/3.png";
        File oldFile = new File(dir, ImageCache.hashKey(old));
        Files.copy(new File("stubs/host/data/img/2.png").toPath(), oldFile.toPath());
        // Eleven days old, past the ten-day limit, so the disk copy is ignored and the image is
        // fetched again.
        oldFile.setLastModified(System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        assertNotNull(cache.loadBitmap(old));
        assertEquals("/img/3.png", server.requests.get(1));

        // https images share one pooled client, which holds two connections to a host
        for (int i = 1; i <= 3; i++) {
            assertNotNull(cache.loadBitmap(AppServer.SECURE_URL + "/img/" + i + ".png"));
        }
    }

    @Test
    public void imageViewTakesOnlyItsLatestTaskAndFailingUrlsAreTriedFourTimes() throws Exception {
        AsyncImageView view = new AsyncImageView(activity);
        // setImageAsync makes the missing URL the view's latest task.
        view.setImageAsync(AppServer.URL + "/img/missing.png");
        // a task that is no longer the view's latest
        new ImageLoadTask(activity, AppServer.URL + "/img/1.png", view).run();
        // Four tries at the missing image plus one request for 1.png make five requests.
        idleUntil(() -> server.requests.size() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The stale task's bitmap is not applied, and the failed task leaves no drawable either.
        assertNull(view.getDrawable());
        assertEquals(4, server.requests.stream().filter(r -> r.equals("/img/missing.png")).count());
    }
}
