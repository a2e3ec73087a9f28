/*
 * Draws a row of copies of one bitmap, with one position replaced by a second bitmap, and measures
 * itself to fit that row. Spacing and count come from the XML attributes or from the setters.
 * setImageBitmap must supply both bitmaps before the first measure, because measureWidth and
 * measureHeight read both without null checks. Only setSelect redraws by itself. The other setters
 * need the caller to invalidate or request a layout.
 */
package com.ixsara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixsara.R;

/**
 * Draws mChildCount bitmaps left to right, mSpacing apart. The index set by setSelect uses
 * mSelectedBitmap and the rest use mBitmap.
 */
public class ImageSelecter extends View {

    /**
     * 位图宽度方向偏移量
     */
    private int mSpacing;

    /**
     * 位图的数量
     */
    private int mChildCount;

    /**
     * 写位图需要的画笔
     */
    private Paint mPaint = new Paint();

    protected Context mContext;

    /**
     * Starts at 0, so the first position is drawn selected until setSelect is called. An index
     * outside 0 to count-1 leaves every position drawn with mBitmap.
     */
    private int iSelect;
    private Bitmap mBitmap = null;
    private Bitmap mSelectedBitmap = null;

    /**
     * This constructor leaves mSpacing and mChildCount at 0, so nothing is drawn until
     * setChildCount is called.
     */
    public ImageSelecter(Context context) {
        super(context);
        mContext = context;
    }

    public ImageSelecter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        //获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ImageSelecter, defStyle, 0);
        // Defaults when the attribute is absent: spacing 0 and one bitmap.
        mSpacing = ta.getInt(R.styleable.ImageSelecter_spacing, 0);
        mChildCount = ta.getInt(R.styleable.ImageSelecter_num, 1);

        //回收属性数组，以便重用
        ta.recycle();
    }

    public ImageSelecter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setImageBitmap(Bitmap bitmap, Bitmap selectedBitmap) {
        mBitmap = bitmap;
        mSelectedBitmap = selectedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null || mSelectedBitmap != null) {
            // x advances by the width of the bitmap just drawn plus the spacing. y stays 0, so
            // every bitmap is top-aligned and padding is ignored.
            int x = 0;
            int y = 0;
            for (int i = 0; i < mChildCount; i++) {
                if (i == iSelect) {
                    canvas.drawBitmap(mSelectedBitmap, x, y, mPaint);
                    x += (mSelectedBitmap.getWidth() + mSpacing);
                } else {
                    canvas.drawBitmap(mBitmap, x, y, mPaint);
                    x += (mBitmap.getWidth() + mSpacing);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        // Replaces the size that super.onMeasure just set with the size of the bitmap row.
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        // Counts one selected bitmap. Spacing 10, mBitmap 20 wide, count 5 and mSelectedBitmap 30 wide
        // give 30 * 4 + 30 = 150, then it is capped by the spec size unless the spec is unspecified.
        int temp = (mSpacing + mBitmap.getWidth()) * (mChildCount - 1) + mSelectedBitmap.getWidth();
        result = MeasureSpec.getMode(pWidthMeasureSpec) == MeasureSpec.UNSPECIFIED ? temp : Math.min(widthSize, temp);
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        // Height is the taller of the two bitmaps, capped by the spec size the same way as the
        // width.
        int temp = Math.max(mBitmap.getHeight(), mSelectedBitmap.getHeight());
        result = MeasureSpec.getMode(pHeightMeasureSpec) == MeasureSpec.UNSPECIFIED ? temp : Math.min(heightSize, temp);
        return result;
    }

    /**
     * Takes effect at the next measure or draw; this setter does not trigger either.
     */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    public void setChildCount(int size) {
        mChildCount = size;
    }

    public void setSelect(int index) {
        iSelect = index;
        invalidate();
    }
}
