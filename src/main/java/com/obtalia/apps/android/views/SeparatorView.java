/*
 * Builds a fixed decorative separator: a light-gray bar 6 dp tall holding a 3 dp strip. The
 * strip's background tiles a scaled copy of the flower_deco drawable in both directions.
 */
package com.obtalia.apps.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtalia.apps.android.R;

public class SeparatorView extends LinearLayout {

    private Context context;

    public SeparatorView(Context context) {
        super(context);
        this.context = context;
        // Integer division makes these 6 dp here and 3 dp for the strip.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(18/3)));
        this.setBackgroundColor(0xfff3f3f3);
        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(18/6)));
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.flower_deco);
        // Scales the image so its height becomes half of 10 dp, using integer halving. For
        // example, at density 3 that is 30 / 2 = 15 px, so a 60 px tall image gets a factor of
        // 0.25.
        float hh = dpToPx(30/3)/2 * 1.0f / bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(hh, hh);
        Bitmap resizeBmpd = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resizeBmpd);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        content.setBackgroundDrawable(drawable);

        this.addView(content);
    }

    private int dpToPx(int dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3 dp at density 1.5 gives
        // 4.5 + 0.5, which becomes 5.
        return (int)(dp * density + 0.5f);
    }
}
