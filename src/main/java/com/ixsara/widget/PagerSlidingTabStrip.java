/*
 * Builds one TextView tab per page of a ViewPager inside a horizontal LinearLayout, and draws the
 * underline, a sliding indicator and dividers over them. setViewPager installs PageListener as the
 * pager's page-change listener. Other code must therefore register through setOnPageChangeListener
 * to keep receiving those events, which are forwarded after the strip updates. Each scroll
 * callback stores the page position and offset, scrolls the strip to keep the active tab in view,
 * and redraws. dispatchDraw then places the indicator between the current and next tab from that
 * stored state.
 */
package com.ixsara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.R;

/**
 * ViewPager 上方的文字标签条：标签文字取自适配器的 getPageTitle，点击标签切换页面，
 * 底线之上画出随页面滑动的指示线，标签之间画分隔线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private int tabCount;
	/**
	 * The page at the pager's left edge, and how far (0 to 1) the next page has scrolled in;
	 * dispatchDraw reads both.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The last scroll value applied, so scrollToChild skips repeated scrollTo calls with the same
	 * value.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * These sizes start as dp and are turned into pixels in the constructor, before layout
	 * attributes may replace them.
	 */
	private int indicatorHeight = 8;
	/**
	 * 0 means the indicator spans the whole tab, unless underlineEqualText is set.
	 */
	private int indicatorWidth = 0;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int scrollOffset = 52;
	private int tabBackgroundResId = 0;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	private boolean underlineEqualText = false;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab container fill the strip when the tabs are narrower than it, which the
		// shouldExpand weighting needs.
		setFillViewport(true);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// 默认尺寸以 dp 给出
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (indicatorHeight * density);
		underlineHeight = (int) (underlineHeight * density);
		dividerPadding = (int) (dividerPadding * density);
		tabPadding = (int) (tabPadding * density);
		scrollOffset = (int) (scrollOffset * density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		indicatorWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorWidth, indicatorWidth);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		underlineEqualText = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsUnderlineEqualText, underlineEqualText);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// Dividers are one dp thick.
		dividerPaint.setStrokeWidth(density);
	}

	/**
	 * 为 pager 的每一页建一个文字标签，并接管 pager 的页面变化回调。
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PageListener());

		tabsContainer.removeAllViews();
		// The pager must already have its adapter. The tab count is fixed here, so later adapter
		// changes need another setViewPager call.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTextTab(i, pager.getAdapter().getPageTitle(i));
		}
	}

	private void addTextTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(0xFF666666);
		tab.setAllCaps(textAllCaps);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		if (tabBackgroundResId != 0)
			tab.setBackgroundResource(tabBackgroundResId);
		tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// With shouldExpand, each tab gets zero width and equal weight, so the tabs share the
		// width evenly.
		tabsContainer.addView(tab, position, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 须在 setViewPager 之前调用：为 true 时标签平分宽度，否则按文字宽度排开并可横向滚动。
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0)
			return;
		// The target is the tab's left edge plus how far the swipe has moved into that tab.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Except at the very start, the tab is kept scrollOffset pixels from the left edge so the
		// previous tab stays partly visible; position 0 with offset 0 scrolls to 0.
		if (position > 0 || offset > 0)
			newScrollX -= scrollOffset;
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * 指示线两端到标签两边的距离：与文字等宽或有固定宽度时居中，否则占满标签。
	 */
	private float indicatorInset(TextView tab) {
		// For example, a 200 px tab with 80 px of text gives an inset of 60, so the line spans
		// just the text.
		float width = underlineEqualText ? tab.getPaint().measureText(tab.getText().toString()) : indicatorWidth;
		return width > 0 ? (tab.getWidth() - width) / 2f : 0f;
	}

	/**
	 * 线画在标签之上，标签背景不会把它盖住。
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (tabCount == 0)
			return;
		final int height = getHeight();

		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 当前标签的指示线，滑动时向下一个标签按偏移量过渡
		TextView currentTab = (TextView) tabsContainer.getChildAt(currentPosition);
		float inset = indicatorInset(currentTab);
		float lineLeft = currentTab.getLeft() + inset;
		float lineRight = currentTab.getRight() - inset;
		// A linear blend between the two tabs: at offset 0.25, moving from a line that starts at 0
		// toward one that starts at 200, the left end is at 50.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			TextView nextTab = (TextView) tabsContainer.getChildAt(currentPosition + 1);
			float nextInset = indicatorInset(nextTab);
			lineLeft = currentPositionOffset * (nextTab.getLeft() + nextInset) + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * (nextTab.getRight() - nextInset) + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of every tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The pixel offset is the fraction times the current tab's width, so the strip scrolls
			// in step with the pager.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToChild(pager.getCurrentItem(), 0);
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}
	}
}
