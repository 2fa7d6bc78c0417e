/*
 * Draws a centred square viewfinder outline over a darkened surround, with the car number and time
 * text below it. The setters replace null with an empty string and trigger a redraw.
 */
package com.renterix.dotop.ddkz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拍摄车贴时盖在预览上的取景框: 框外变暗, 框下显示车牌号和日期
 */
public class CameraTopRectView extends View {

    private final Paint mask = new Paint();
    private final Paint frame = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private String carNum = "";
    private String nowTime = "";

    public CameraTopRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x99 makes the dim layer about 60% opaque black.
        mask.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are given in dp and sp and converted to pixels here.
        frame.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        text.setColor(Color.WHITE);
        text.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum == null ? "" : carNum;
        invalidate();
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime == null ? "" : nowTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The square's side is four fifths of the width, centred both ways. A 1000x1600 view gives
        // side 800 and a frame from (100,400) to (900,1200).
        int side = w * 4 / 5;
        rect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Four rectangles cover the areas above, below, left and right of the frame, leaving its
        // inside undimmed.
        canvas.drawRect(0, 0, w, rect.top, mask);
        canvas.drawRect(0, rect.bottom, w, h, mask);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, mask);
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, mask);
        canvas.drawRect(rect, frame);
        // The baseline sits one and a half text heights below the frame's bottom edge, aligned
        // with its left edge.
        canvas.drawText(carNum + "  " + nowTime, rect.left, rect.bottom + text.getTextSize() * 1.5f, text);
    }
}
