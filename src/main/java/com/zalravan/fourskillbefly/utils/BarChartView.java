/*
 * Draws a two-series bar chart on a white background: a title with a legend box to its right, a
 * scale from 100 down to 0 in steps of 20 with dashed gridlines, and for each added item a pair of
 * bars with its label beneath. Items accumulate through addScore, and the setters only store
 * values for the next draw. onSizeChanged and onLayout record the drawing bounds, and nothing is
 * charted until one of them has run. Each onDraw first recomputes the tick positions into mRanges,
 * and drawBar then turns scores into bar heights from those positions, so drawBar depends on being
 * called within that pass.
 */
package com.zalravan.fourskillbefly.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarChartView extends View
{
    Paint mGrid;
    Paint mGridText;
    Paint mBar1;
    Paint mBar2;

    TextPaint mTitlePaint;
    TextPaint mRangePaint;
    TextPaint mRangeNumber;
    TextPaint mCategoryPaint;
    TextPaint mAxisLabelPaint;

    DashPathEffect mDashPathEffect;

    Path mPath;
    Path mAxisPath;

    /**
     * Drawing area at origin 0,0; stays null until the first size change or layout, and while it
     * is null onDraw paints only the white background.
     */
    Rect mBound = null;

    /**
     * One entry per category in the order added; each gets an equal-width slot along the x axis.
     */
    ArrayList<BarItem> mChart = new ArrayList<>();

    /**
     * Y positions of the six ticks, from the 100 line at index 0 to the 0 line at index 5,
     * refilled on every draw and read by drawBar to place bar tops.
     */
    ArrayList<Integer> mRanges = new ArrayList<>();

    static final int LEGEND_BOX_WIDTH = 40;

    Rect mBarArea = new Rect();

    Context mContext;

    String mTitle = "영역별 성취도";
    int mTitleSize = 20;
    String mAxisLabel = "영역\r\n(맞힌 문항/푼 문항)";
    int mAxisLabelSize = 15;
    int mCategoryLabelSize = 15;

    /**
     * Pixel width of each bar; a pair plus its 5-pixel gap takes 85 pixels, centered in the slot.
     */
    final static int DEFAULT_BAR_WIDTH = 40;

    public BarChartView(Context context)
    {
        super(context);

        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context)
    {
        mContext = context;

        mGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrid.setStrokeWidth(1);
        mGrid.setColor(Color.GRAY);
        mGrid.setStyle(Paint.Style.STROKE);

        mGridText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridText.setColor(Color.GRAY);

        // myscores
        mBar1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBar1.setColor(0xff01aaed);

        // allscores
        mBar2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBar2.setColor(0xff9d9b9c);

        mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mRangePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mRangeNumber = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCategoryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        mDashPathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        mPath = new Path();
        mAxisPath = new Path();

        mChart.clear();
        mRanges.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        DebugSet.d("TAG", "### [BarCharView::onLayout] " + changed + ":" + left + "," + top + "," + right + "," + bottom);

        // With left at 0, a zero sum means zero width (likewise for height), and the bounds are
        // then left as they were.
        if (left + right == 0 || top + bottom == 0) return;

        if (mBound == null)
        {
            mBound = new Rect();
        }
        mBound.set(0, 0, right - left, bottom - top);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DebugSet.d("TAG", "### [BarCharView::onMeasure] " + widthMeasureSpec + "," + heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        DebugSet.d("TAG", "### [BarCharView::onSizeChanged] " + w + "," + h + " | " + oldw + "," + oldh);

        if (mBound == null)
        {
            mBound = new Rect();
        }
        mBound.set(0, 0, w, h);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        DebugSet.d("TAG", "### [BarCharView::onVisibilityChanged]");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        DebugSet.d("TAG", "### [BarCharView::onWindowFocusChanged]");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        DebugSet.d("TAG", "### [BarCharView::onWindowVisibilityChanged]");
    }

    class BarItem
    {
        public BarItem(int score1, int score2, String label)
        {
            this.score1 = score1;
            this.score2 = score2;
            this.label = label;
        }

        int score1;
        int score2;
        String label;
    }

    /**
     * Appends one pair of scores and schedules a redraw so the new bars appear; drawBar places
     * both scores on the 0 to 100 scale.
     */
    public void addScore(int data1, int data2, String label)
    {
        BarItem bi = new BarItem(data1, data2, label);
        mChart.add(bi);
        invalidate();
    }

    /**
     * This and the other setters only store the value; it shows on the next redraw, which they do
     * not request.
     */
    public void setTitleSize(int textSize)
    {
        mTitleSize = textSize;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setAxisLabel(String label)
    {
        mAxisLabel = label;
    }

    public void setAxisLabelSize(int textSize)
    {
        mAxisLabelSize = textSize;
    }

    public void setCategoryLabelSize(int textSize)
    {
        mCategoryLabelSize = textSize;
    }


    public static int getTextWidth(String text, Paint paint)
    {
        return (int) paint.measureText(text);
    }

    /**
     * Line height from the font's top to bottom extent, each truncated to int before subtracting:
     * top -27.8 and bottom 7.3 give 7 - (-27) = 34.
     */
    public static int getTextHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) fm.bottom - (int) fm.top;
    }

    private void drawString(Canvas canvas, int x, int y, String str)
    {
        canvas.save();
        Rect r = new Rect();
        mTitlePaint.getTextBounds(str, 0, str.length(), r);
        StaticLayout sl = new StaticLayout(str, mTitlePaint, r.width() /*max width*/, Layout.Alignment.ALIGN_CENTER, 1.0f /*space multiplier*/, 0.0f /*space add*/, false /*include pad*/);
        canvas.translate(x, y + 10);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws str wrapped to width and aligned within it, with the block's top-left at x,y; restore
     * undoes the translate so later drawing is not shifted, and line breaks in str start new
     * lines.
     */
    private void drawString(Canvas canvas, int x, int y, int width, Layout.Alignment align, String str, final TextPaint paint)
    {
        canvas.save();
        StaticLayout sl = new StaticLayout(str, paint, width/*max width*/, align, 1.0f /*space multiplier*/, 0.0f /*space add*/, false /*include pad*/);
        canvas.translate(x, y);
        sl.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        if (mBound == null)
            return;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int w = mBound.width() - (paddingLeft + paddingRight);
        int h = mBound.height();

        int left = mBound.left + paddingLeft;
        int top = mBound.top + paddingTop;
        int right = mBound.right - paddingRight - 1;
        int bottom = mBound.bottom - paddingBottom;

        // 제목
        mTitlePaint.setColor(Color.BLACK);
        mTitlePaint.setTextSize(mTitleSize);
        drawString(canvas, left - 20, top /*x, y*/, w /*max width*/, Layout.Alignment.ALIGN_CENTER, mTitle, mTitlePaint);

        // 딱 중앙에 위치하도록 여백을 두어 범례를 그린다
        int lw = w - getTextWidth(mTitle, mTitlePaint);
        int th = getTextHeight(mTitlePaint);
        int lleft = ((right) - (lw / 2) - 10);
        int ltop = top;
        int lright = right;
        int lbottom = ltop + th;

        drawLegend(canvas, lleft, ltop, lright, lbottom);


        // 영역명 (국어, 수학...)
        mCategoryPaint.setStyle(Paint.Style.STROKE);
        mCategoryPaint.setColor(Color.BLACK);
        mCategoryPaint.setTextSize(mCategoryLabelSize);


        // 범위를 나타내는 숫자(100,80,...)
        mRangeNumber.setTextSize(18);
        mRangeNumber.setTextAlign(Paint.Align.RIGHT);
        mRangeNumber.setColor(Color.GRAY);


        // 표시 넓이 계산
        int rangeDrawLeft = getTextWidth("100", mRangePaint);
        int rangeDrawTop = getTextHeight(mRangePaint);

        // 차트 영역 기본값
        int chartLeft = mBound.left + paddingLeft + 50 + rangeDrawLeft;
        int chartRight = right;

        // grid 라인
        mRangePaint.setColor(Color.GRAY);
        // The previous path effect is kept and restored after the loop, so the two axis lines
        // drawn afterwards are solid.
        PathEffect e = mRangePaint.getPathEffect();
        // Tick spacing: the height below the legend less 51 pixels, split into five and reduced by
        // 5. For bottom 500, ltop 0 and th 30: (500 - 51 - 30) / 5 - 5 = 78.
        int yLine = (bottom - 51 - (ltop + th)) / 5 - 5;


        int ystart = 0;
        int yend = 0;

        // 다시 그릴 때마다 눈금 위치를 새로 계산한다
        mRanges.clear();

        // Six ticks labelled 100 down to 0; with spacing 78 and a legend bottom at 30, the rows
        // start at y 30, 108, 186 and so on, each line half a text height lower.
        for (int i = 0; i <= 5; i++)
        {
            int y = yLine * i + (ltop + th);
            canvas.drawText((100 - (i * 20)) + "", chartLeft, y + rangeDrawTop, mRangeNumber);

            if (i < 5)
            {
                mRangePaint.setStyle(Paint.Style.STROKE);
                mRangePaint.setPathEffect(mDashPathEffect);

                // mPath is reset so that each drawPath draws this gridline alone.
                mPath.reset();
                mPath.moveTo(chartLeft + 5, y + rangeDrawTop / 2);
                mPath.lineTo(chartRight, y + rangeDrawTop / 2);

                canvas.drawPath(mPath, mRangePaint);
            }

            if (i == 0)
                ystart = (y + rangeDrawTop / 2);
            else if (i == 5)
                yend = (y + rangeDrawTop / 2);

            // Positions must stay in this order, 100 first, because drawBar indexes them by (100 -
            // score) / 20.
            mRanges.add((y + rangeDrawTop / 2));
        }
        mRangePaint.setPathEffect(e);

        canvas.drawLine(chartLeft + 5, ystart, chartLeft + 5, yend, mRangePaint);
        canvas.drawLine(chartLeft + 5, yend, chartRight, yend, mRangePaint);

        // 차트 본격적으로 그림
        __isDrawPlot = true;
        // Slot width is truncated: 500 pixels over 3 items gives 166 each, leaving 2 pixels at the
        // right. With no items the loop does not run.
        int w1 = (int) ((chartRight - chartLeft) / (float) mChart.size());

        int sum = 0;
        for (int index = 0; index < mChart.size(); ++index)
        {
            mBarArea.set(chartLeft + sum, ystart, chartLeft + sum + w1, yend);
            sum += w1;
            BarItem i = mChart.get(index);
            drawBar(canvas, mBarArea, i);
        }

        // 세로축 라벨(영역/)
        mAxisLabelPaint.setTextSize(mAxisLabelSize);
        mAxisLabelPaint.setColor(Color.BLACK);
        // Drawn in a 150-pixel column from the view's left edge, 10 pixels below the x axis.
        drawString(canvas, 0, yend + 10, 150/*max width*/, Layout.Alignment.ALIGN_CENTER, mAxisLabel, mAxisLabelPaint);
    }

    void drawBar(Canvas canvas, Rect bound, BarItem bi)
    {
        canvas.save();

        // Left margin that centers the 85-pixel pair: a 166-pixel slot gives (166 - 85) / 2 = 40;
        // a slot narrower than 85 makes it negative.
        int bar2PaddingLeft = (bound.width() - ((DEFAULT_BAR_WIDTH * 2) + 5)) / 2;

        // left bar
        int barLeft = bound.left + bar2PaddingLeft;
        // Picks the tick at or above the score: 73 gives (100 - 73) / 20 = 1, the 80 line. Scores
        // from 0 to 100 keep it between 0 and 5; 121 gives -1 and get throws.
        int index = (100 - bi.score1) / 20;
        int ystart = bound.bottom;
        int yend = mRanges.get(index);

        int deltaCal = 0;
        // A remainder puts the score between ticks, so the top moves down from that tick by the
        // missing fraction of the gap. For 73: pt 13, topDiff 7, ratio 0.35, and with 78 pixels
        // between ticks deltaCal is 27.
        int pt = bi.score1 % 20;
        if (pt > 0)
        {
            int yPos = mRanges.get(index);
            int yNextPos = bound.bottom;

            int topDiff = 20 - pt;
            if (mRanges.size() > index + 1)
                yNextPos = mRanges.get(index + 1);

            float ratio = topDiff / 20.0f;

            deltaCal = (int) (ratio * (yNextPos - yPos));
        }

        canvas.drawRect(barLeft, yend + deltaCal, barLeft + DEFAULT_BAR_WIDTH, ystart, mBar1);

        // right bar
        barLeft = barLeft + (DEFAULT_BAR_WIDTH + 5);
        deltaCal = 0;
        index = (100 - bi.score2) / 20;
        ystart = bound.bottom;
        yend = mRanges.get(index);

        pt = bi.score2 % 20;
        if (pt > 0)
        {
            int yPos = mRanges.get(index);
            int yNextPos = bound.bottom;

            int topDiff = 20 - pt;
            if (mRanges.size() > index + 1)
                yNextPos = mRanges.get(index + 1);

            float ratio = topDiff / 20.0f;

            deltaCal = (int) (ratio * (yNextPos - yPos));
        }

        canvas.drawRect(barLeft, yend + deltaCal, barLeft + DEFAULT_BAR_WIDTH, ystart, mBar2);
        canvas.restore();

        // 영역명
        mCategoryPaint.setColor(0xff01aaed);
        // The label is centered across the whole slot, 10 pixels below the x axis, in the first
        // bar's color.
        drawString(canvas, bound.left, bound.bottom + 10, bound.width(), Layout.Alignment.ALIGN_CENTER, bi.label, mCategoryPaint);
    }

    int __endy = 0;
    int __starty = 0;
    void drawBarAnimation(Canvas c, int x, int starty, int endx, int endy, Paint p)
    {
        if(__endy == 0)
        {
            __endy = endy;
            __starty = starty;
        }
        else if(__endy == __starty)
        {
            return;
        }

        c.drawLine(x, __endy, endx, __endy, p);
        __endy = __endy - 1;
        drawBarAnimation(c, x, __endy, endx, __endy, p);
    }

    /**
     * Draws a black outline around the rectangle, then two swatch-and-caption pairs inset by 5
     * pixels, the second starting halfway across the inset area.
     */
    void drawLegend(Canvas canvas, int left, int top, int right, int bottom)
    {
        canvas.save();

        Rect rc = new Rect(left, top, right, bottom);
        rc.inset(5, 5);

        Paint box = new Paint();

        box.setStyle(Paint.Style.STROKE);
        box.setColor(Color.BLACK);
        canvas.drawRect(left, top, right, bottom, box);

        // mBar1 doubles as the caption paint; its color and style are put back afterwards so the
        // bars keep their fill color.
        Paint.Style ps = mBar1.getStyle();
        int pc1 = mBar1.getColor();
        mBar1.setColor(0xff01aaed);
        canvas.drawRect(rc.left, rc.top, rc.left + LEGEND_BOX_WIDTH, rc.bottom, mBar1);
        mBar1.setColor(Color.BLACK);
        mBar1.setTextAlign(Paint.Align.LEFT);
        mBar1.setTextSize(15);
        canvas.drawText("내 성취도", rc.left + LEGEND_BOX_WIDTH + 5, rc.top + (5 * 3), mBar1);
        mBar1.setStyle(ps);
        mBar1.setColor(pc1);

        ps = mBar2.getStyle();
        int pc2 = mBar2.getColor();
        rc.left = rc.left + rc.width() / 2;
        mBar2.setColor(0xff9d9b9c);
        canvas.drawRect(rc.left, rc.top, rc.left + LEGEND_BOX_WIDTH, rc.bottom, mBar2);
        mBar2.setColor(Color.BLACK);
        mBar2.setTextAlign(Paint.Align.LEFT);
        mBar2.setTextSize(15);
        canvas.drawText("전국평균", rc.left + LEGEND_BOX_WIDTH + 5, rc.top + (5 * 3), mBar2);
        mBar2.setStyle(ps);
        mBar2.setColor(pc2);

        canvas.restore();
    }

    boolean __isDrawPlot = false;
}
