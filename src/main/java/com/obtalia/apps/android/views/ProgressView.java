/*
 * Draws a progress bar of fixed width w px and height 50 dp. A 15 dp track runs along the top,
 * with a filled part proportional to the percentage and the percentage text centered below. It
 * starts with the label "1%" and no fill.
 */
package com.obtalia.apps.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ProgressView extends View {

    int width;
    int height;
    float density;
    int trackColor;
    int progressColor;
    int progressWidth;
    String label;
    Paint paint;

    public ProgressView(Context context, int w) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.width = w;
        this.height = (int)(density * 50);
        trackColor = Color.parseColor("#eaebec");
        progressColor = Color.parseColor("#fd5d4e");
        progressWidth = 0;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.label = "1%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.label != null && !"".equals(label)) {
            paint.setColor(progressColor);
            paint.setTextSize(16 * density);
            int lw = (int) paint.measureText(label);
            // The text baseline sits 2 dp above the bottom, below the 15 dp bar.
            canvas.drawText(label, (this.width - lw) / 2, this.height - 2 * density, paint);
        }

        paint.setColor(trackColor);
        canvas.drawRect(0, 0, this.width, 15 * density, paint);

        paint.setColor(progressColor);
        canvas.drawRect(0, 0, progressWidth, 15*density, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The given specs are overridden, so the view is always w px by 50 dp.
        this.setMeasuredDimension(this.width, this.height);
    }

    public void setProgress(int val){
        // Values outside 0 to 100 are ignored, and the previous label and fill stay.
        if(val > 100 || val < 0){
            return;
        }
        this.label = val + "%";
        // Integer math truncates: with width 300 and val 42, the fill is 12600 / 100 = 126 px.
        this.progressWidth = this.width * val / 100;
        invalidate();
    }
}
