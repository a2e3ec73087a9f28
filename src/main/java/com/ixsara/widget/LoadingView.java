/*
 * Cycles the given frames on the view's own message queue: mNextFrame shows the next image and
 * then reposts itself after mDuration.
 */
package com.ixsara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 帧动画：按 setDuration 的间隔(毫秒)依次循环显示 setImageResources 给出的图片。
 */
public class LoadingView extends ImageView {
	private int[] mImageResources;
	private int mDuration;
	private int mIndex;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable mNextFrame = new Runnable() {

		@Override
		public void run() {
			// Wraps to the first frame: with three frames, index 2 goes to 0.
			mIndex = (mIndex + 1) % mImageResources.length;
			setImageResource(mImageResources[mIndex]);
			postDelayed(this, mDuration);
		}
	};

	public void setImageResources(int[] resIds) {
		mImageResources = resIds;
		mIndex = 0;
		setImageResource(resIds[0]);
	}

	/**
	 * 设置帧间隔并(重新)开始播放，须在 setImageResources 之后调用。
	 */
	public void setDuration(int duration) {
		mDuration = duration;
		// Removing the pending frame first keeps only one loop running, so repeated calls do not
		// speed up playback.
		removeCallbacks(mNextFrame);
		postDelayed(mNextFrame, duration);
	}
}
