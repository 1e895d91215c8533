/*
 * Robolectric tests that draw and measure the app's custom views through the managers registered
 * by the running React host. startHost launches MainActivity and wraps its current React context
 * in a ThemedReactContext so that managers can create views. Expected sizes are computed from the
 * display density. draw lays a view out at a fixed size and paints it into an ARGB bitmap so that
 * pixel colours can be checked.
 */
package com.obtalia.apps.android;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.obtalia.apps.android.recycle.RecyclerRowView;
import com.obtalia.apps.android.recycle.RecyclerRowViewManager;
import com.obtalia.apps.android.recycle.RowItemView;
import com.obtalia.apps.android.recycle.RowItemViewManager;
import com.obtalia.apps.android.views.BorderView;
import com.obtalia.apps.android.views.HeaderView;
import com.obtalia.apps.android.views.HeaderViewManager;
import com.obtalia.apps.android.views.RCTBorderManager;
import com.obtalia.apps.android.views.SeparatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import appserver.AppRunner;

@RunWith(AppRunner.class)
public class ViewsTest {
    MainActivity activity;
    ThemedReactContext context;
    float density;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The host must already have a current React context at this point.
        context = new ThemedReactContext((ReactApplicationContext) ReactHostTest.host(activity).getCurrentReactContext(), activity);
        density = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressWarnings("unchecked")
    <T extends ViewManager> T manager(String jsName) {
        return (T) ReactHostTest.host(activity).getViewManager(jsName);
    }

    private Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Layout must come before draw, or the view would paint at zero size.
        view.layout(0, 0, width, height);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void borderPaintsLeftColorCapsAndDots() {
        RCTBorderManager manager = manager("RCTBorder");
        BorderView border = manager.createView(context);
        // The colour is given as six hex digits without a leading #, and the painted pixel has
        // full alpha.
        manager.setLeftColor(border, "00cc00");
        Bitmap bitmap = draw(border, 20, 100);
        // Left strip in the given colour, white body, #efefef caps at the top and bottom edges.
        assertEquals(0xff00cc00, bitmap.getPixel(3, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(17, 50));
        assertEquals(0xffefefef, bitmap.getPixel(10, 2));
        assertEquals(0xffefefef, bitmap.getPixel(10, 98));
        // dots of radius 5, 14 px apart, from y = 17
        assertEquals(0xffefefef, bitmap.getPixel(13, 17 + 14));
        // Halfway between two dots the pixel is white, which confirms the 14 px spacing.
        assertEquals(Color.WHITE, bitmap.getPixel(13, 17 + 7));

        // Without setLeftColor, the strip is gray.
        assertEquals(Color.GRAY, draw(manager.createView(context), 20, 100).getPixel(3, 50));
    }

    @Test
    public void separatorIsSixDpStripTiledWithFlowerDeco() {
        SeparatorView separator = (SeparatorView) manager("RCTSeparator").createView(context);
        // dp are converted to px with rounding. At density 1.5, 6 dp gives (int) 9.5 = 9.
        assertEquals((int) (6 * density + 0.5f), separator.getLayoutParams().height);
        View strip = separator.getChildAt(0);
        assertEquals((int) (3 * density + 0.5f), strip.getLayoutParams().height);
        BitmapDrawable tile = (BitmapDrawable) strip.getBackground();
        assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
        // The tile is half of 10 dp. At density 1.5, (int) 15.5 = 15, halved by integer division
        // to 7.
        assertEquals((int) (10 * density + 0.5f) / 2, tile.getBitmap().getHeight());
    }

    @Test
    public void headerAppendsChildrenAndTakesTotalHeight() {
        HeaderViewManager manager = manager("ListHeaderView");
        HeaderView header = manager.createView(context);
        View first = new View(activity);
        View second = new View(activity);
        // The index is ignored: children are appended in call order.
        manager.addView(header, first, 3);
        manager.addView(header, second, 0);
        assertSame(first, header.getChildAt(0));
        assertSame(second, header.getChildAt(1));

        header.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Without setTotalHeight the header measures 1054 dp tall, whatever its children are.
        assertEquals((int) (1054 * density), header.getMeasuredHeight());
        // totalHeight is in dp and replaces that default.
        manager.setTotalHeight(header, 200);
        header.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals((int) (200 * density), header.getMeasuredHeight());
    }

    @Test
    public void recyclerHandsOutReactRowsAndTellsJsTheirRows() {
        RecyclerRowViewManager manager = manager("RecyclerRowView");
        RowItemViewManager rows = manager("RowItemView");
        RecyclerRowView list = manager.createView(context);
        // 100 dp rows and 50 data rows, but only 10 React row views to recycle.
        manager.setRowHeight(list, 100);
        manager.setNumRows(list, 50);
        for (int i = 0; i < 10; i++) {
            RowItemView row = rows.createView(context);
            row.setId(100 + i);
            manager.addView(list, row, i);
        }
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);

        // Only the rows that fit in the 400 px viewport are attached as children.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals((int) (100 * density), list.getChildAt(i).getHeight());
        }
        // Row view 103 was bound to data row 3 and told JS so through topChange.
        assertTrue(ReactHostTest.jsCalls().contains("RCTEventEmitter.receiveEvent [103, topChange, {rowID=3}]"));

        for (int i = 0; i < 20; i++) {
            // Scrolling down one row height at a time rebinds recycled views to later data rows.
            list.scrollBy(0, (int) (100 * density));
        }
        String calls = ReactHostTest.jsCalls().toString();
        // the screen keeps 8 React rows (1.6 screens of 470 px): the others are dropped, those kept reused
        assertTrue(calls, calls.matches(".*\\[10[0-7], topChange, \\{rowID=23}].*"));
        assertFalse(calls.contains("[108,"));

        // the list grows while scrolled down a whole screen: each row view keeps to one holder
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
        // Two rounds, with numRows raised to 60 and then 61 and the list laid out again before
        // scrolling 20 steps of 37 dp (740 dp per round).
        for (int i = 0; i < 2; i++) {
            manager.setNumRows(list, 60 + i);
            list.layout(0, 0, 300, 470);
            for (int j = 0; j < 20; j++) {
                list.scrollBy(0, (int) (37 * density));
            }
        }
        // Reaching data row 39 shows that rebinding continues across the count changes.
        assertTrue(ReactHostTest.jsCalls().toString().contains("topChange, {rowID=39}]"));

        // removeAllViews leaves the adapter with zero items.
        manager.removeAllViews(list);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
