/*
 * Draws a vertical strip. It paints a white background and fills the left half with a color given
 * as hex digits without '#', or gray when none is set. It then draws light-gray circles on the
 * center line: one centered on the top edge, one on the bottom edge, and a column of 5 px dots
 * between them.
 */
package com.obtalia.apps.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BorderView extends View {

    private Paint paint = new Paint();

    private String leftColor;

    public BorderView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int r = w / 2;
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        if(leftColor == null) {
            paint.setColor(Color.GRAY);
        }else{
            paint.setColor(Color.parseColor("#" + leftColor));
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, (float)(this.getWidth() / 2.0), this.getHeight(), paint);
        paint.setColor(Color.parseColor("#efefef"));
        canvas.drawCircle(r, 0, r, paint);
        // Dots are spaced 14 px apart. For example, with width 20 and height 100, r is 10 and
        // ceil(80 / 14) gives 6 dots at y = 17, 31, ..., 87.
        int pointCount = (int) Math.ceil((float)(this.getHeight() - r * 2) / 14);
        for(int i = 0;i < pointCount;i++){
            canvas.drawCircle(r, i * 14 + r + 5 + 2, 5, paint);
        }
        canvas.drawCircle(r, this.getHeight(), r, paint);
    }

    public void setLeftColor(String color){
        this.leftColor = color;
        invalidate();
    }
}
