/*
 * Draws a charge dial of nested rings centred horizontally: a thin gray outline, a thick outer
 * ring whose arc from twelve o'clock sweeps batteryRemain/batteryFull of a full turn, a thin gray
 * divider, and a narrower inner ring whose arc from nine o'clock sweeps chargeIn/chargeTotal, with
 * two fixed text lines inside. Every size comes from the view width, so onDraw recomputes the
 * geometry on each pass and then sets the view height to twice the ring centre's y. update swaps
 * in new counts from any thread and asks for a redraw, which is the only way the arcs change.
 */
package com.zalmetec.sunny.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.module.charge.entity.ChargeMonitorInfo;

/**
 * 充电监控控件
 */
@Deprecated
public class MonitorWidget extends View {

    /**
     * Ring radius as a fraction of half the view width; the outline circle is drawn at exactly
     * this radius.
     */
    private float WEIGHT = 0.7f;

    /**
     * 边界间距
     */
    private int PADDING = dip2px(getContext(), 10);


    private Paint mPaint;
    /**
     * Outline stroke width in px. Field initializers run after the View constructor returns, so
     * getContext() is already set when dip2px is called here.
     */
    private int STROKEWITH = dip2px(getContext(), 2);
    /**
     * The color fields hold resource ids, not colors; onDraw resolves each through
     * getResources().getColor every time it sets the paint.
     */
    private int STROKECOLOR = R.color.gray;

    /**
     * 外层圆环的颜色值
     */
    private int OUTCIRCLECOLOR = R.color.monitor_out_bg;

    /**
     * 外层圆环的背景颜色
     */
    private int OUTCIRCLRBG = R.color.black;

    /**
     * 内层圆环外边框的宽度
     */
    private int INNEROUTSTOKENWIDTH = dip2px(getContext(), 1);

    /**
     * 内层圆环的颜色值
     */
    private int INNERCIRCLECOLOR = R.color.monitor_inner_bg;

    /**
     * 内层圆环的背景颜色
     */
    private int INNERCIRCLEBG = R.color.white;

    /**
     * Held until update replaces it; onDraw reads batteryRemain, batteryFull, chargeIn and
     * chargeTotal from it on every pass.
     */
    private ChargeMonitorInfo mInfo=new ChargeMonitorInfo(0, 0);

    /**
     * Kept from the constructor; onDraw uses it and getContext() interchangeably to reach
     * resources.
     */
    private Context mContext;

    public MonitorWidget(Context context) {
        super(context);
        this.mContext = context;
    }

    public MonitorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MonitorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // A fresh Paint on each pass, so no style, width, text size or alignment carries over from
        // the previous draw.
        mPaint = new Paint();
        int centerX = getWidth() / 2;
        float radius = centerX * WEIGHT;
        mPaint.setColor(mContext.getResources().getColor(STROKECOLOR));
        // Center y of every ring; the shadow stroke's top edge lands PADDING below the view top. A
        // 400 px wide view at density 2 gives centerX 200, radius 140, PADDING 20, STROKEWITH 4, so
        // centerY = 20 + 140 + 2 = 162.
        int centerY = (int) (PADDING + radius + STROKEWITH / 2);

        // 绘制阴影圆
        mPaint.setStyle(Paint.Style.STROKE); //把画笔的样式设置成STROKE
        mPaint.setStrokeWidth(STROKEWITH);
        mPaint.setAntiAlias(true);// 取消锯齿
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        // 外层圆环的宽度
        float outWidth = radius / 3;
        // 外层圆环的半径
        float outRadius = radius - STROKEWITH / 2.0f - outWidth / 2;

        // 绘制底色
        mPaint.setStyle(Paint.Style.STROKE); //把画笔的样式设置成STROKE
        // The outer ring is a third of the radius wide and centred so its outer edge meets the
        // outline's inner edge: radius 140 and STROKEWITH 4 give width 46.67 and outRadius 114.67,
        // spanning 91.33 to 138.
        mPaint.setStrokeWidth(outWidth);
        mPaint.setColor(this.getContext().getResources().getColor(OUTCIRCLRBG));
        mPaint.setAntiAlias(true);// 取消锯齿
        // The full black track goes down first, so the progress arc drawn over it shows the filled
        // share.
        canvas.drawCircle(centerX, centerY, outRadius, mPaint);
        // 绘制进度
        mPaint.setColor(this.getContext().getResources().getColor(OUTCIRCLECOLOR));
        mPaint.setStrokeWidth(outWidth);
        mPaint.setAntiAlias(true);// 取消锯齿
        // The sweep starts at -90 degrees, twelve o'clock, and runs clockwise: 30 of 60 gives 180,
        // half a turn. The 1.0f factor makes the division floating point, so the ratio is not
        // truncated.
        canvas.drawArc(new RectF(centerX - outRadius, centerY - outRadius, centerX + outRadius, centerY + outRadius), -90, mInfo.batteryRemain * 1.0f / mInfo.batteryFull * 360, false, mPaint);

        mPaint.setStyle(Paint.Style.STROKE); //把画笔的样式设置成STROKE
        mPaint.setStrokeWidth(INNEROUTSTOKENWIDTH);
        mPaint.setColor(mContext.getResources().getColor(STROKECOLOR));
        mPaint.setAntiAlias(true);// 取消锯齿
        // linRadius is the outer ring's inner edge, 114.67 - 23.33 = 91.33 in the example, so the
        // divider sits on that boundary.
        float linRadius = outRadius - outWidth / 2;
        canvas.drawCircle(centerX, centerY, linRadius, mPaint);

        // 内层圆环的宽度
        float inWidth = (linRadius - INNEROUTSTOKENWIDTH / 2.0f) / 4;
        // 内层圆环的半径
        float inRadius = linRadius - INNEROUTSTOKENWIDTH / 2.0f - inWidth / 2;

        // 绘制白底
        mPaint.setStrokeWidth(inWidth);
        // The inner ring takes a quarter of the space inside the divider: with a 2 px divider,
        // inWidth = (91.33 - 1) / 4 = 22.58 and inRadius = 91.33 - 1 - 11.29 = 79.04.
        mPaint.setColor(mContext.getResources().getColor(INNERCIRCLEBG));
        mPaint.setAntiAlias(true);// 取消锯齿
        canvas.drawCircle(centerX, centerY, inRadius, mPaint);
        // 绘制进度
        mPaint.setColor(this.getContext().getResources().getColor(INNERCIRCLECOLOR));
        mPaint.setStrokeWidth(inWidth);
        mPaint.setAntiAlias(true);// 取消锯齿
        // Starts at -180 degrees, nine o'clock, and sweeps chargeIn/chargeTotal of a turn
        // clockwise.
        canvas.drawArc(new RectF(centerX - inRadius, centerY - inRadius, centerX + inRadius, centerY + inRadius), -180, mInfo.chargeIn * 1.0f / mInfo.chargeTotal * 360, false, mPaint);

        // Inner edge of the inner ring, 79.04 - 11.29 = 67.75 in the example; both text bands are
        // placed on this circle.
        float inTextRadius = inRadius - inWidth / 2;
        float left=(float)(inTextRadius*Math.sin(Math.toRadians(45)));
        float up=(float)(inTextRadius*Math.cos(Math.toRadians(45)));

        // A 20 px band whose top corners sit on that circle at 45 degrees from vertical: 67.75 x
        // 0.707 is about 47.9, so the band spans centerX plus or minus 47 and starts about 47 px
        // above the centre.
        Rect centerRect=new Rect((int)(centerX-left),(int)(centerY-up),(int)(left+centerX),(int)(centerY-up)+20);

        // 绘制内容
        mPaint.setColor(this.getContext().getResources().getColor(R.color.common_tv_green));//设置颜色
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(sp2px(getContext(),16));//设置文本内容的大小


        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // The baseline centres the glyphs vertically in the band: half of top plus bottom, shifted
        // by the midpoint of the font's top and bottom offsets, which are negative above the
        // baseline and positive below it.
        int baseline = (centerRect.bottom + centerRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;

        canvas.drawText("正在充电", centerRect.centerX(), baseline, mPaint);//绘制文本

        // At 75 degrees the band lies lower and wider: sin gives 65.4 and cos 17.5 in the example,
        // so its top is only about 17 px above the centre.
        float left2=(float)(inTextRadius*Math.sin(Math.toRadians(75)));
        float up2=(float)(inTextRadius*Math.cos(Math.toRadians(75)));

        Rect centerRect2=new Rect((int)(centerX-left2),(int)(centerY-up2),(int)(left2+centerX),(int)(centerY-up2)+20);

        // 绘制内容
        mPaint.setColor(this.getContext().getResources().getColor(R.color.white));//设置颜色
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(sp2px(getContext(),20));//设置文本内容的大小


        Paint.FontMetricsInt fontMetricsInt2 = mPaint.getFontMetricsInt();
        int baseline2 = (centerRect2.bottom + centerRect2.top - fontMetricsInt2.bottom - fontMetricsInt2.top) / 2;

        canvas.drawText(String.format("--%s","元"), centerRect2.centerX(), baseline2, mPaint);//绘制文本

        // The height follows the width. It is set only when it differs, as each set asks for a new
        // layout and so a new draw; the parent's own params are kept, whatever their type.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != centerY * 2) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = centerY * 2;
            this.setLayoutParams(params);
        }

    }

    /**
     * 更新数据源
     *
     * @param info
     */
    public synchronized void update(ChargeMonitorInfo info) {
        // The reference is stored, not copied, so later changes to the caller's object show on the
        // next draw.
        mInfo = info;
        // postInvalidate rather than invalidate, so update may be called off the UI thread; the
        // redraw then runs on the UI thread.
        this.postInvalidate();
    }

    private int dip2px(Context context, float dipValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to nearest: 1 dip at density 1.5 gives 1.5 + 0.5 =
        // 2.
        return (int) (dipValue * scale + 0.5f);

    }

    private int sp2px(Context context, float spValue) {
        // scaledDensity also carries the user's font size setting, so the text grows with it while
        // the ring sizes do not.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

}
