/*
 * Low-priority render loop for a Panel_Record: while mRun is true it locks the canvas, calls
 * doDraw, posts the frame and sleeps 100 ms. mRun is volatile, so setRunning(false) from another
 * thread ends the loop.
 */
package com.dorridex.way.LanguageWay;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class ViewThread extends Thread {

	private long mStartTime;
	private long mElapsed;
	private volatile boolean mRun = false;

	private SurfaceHolder mHolder;
	private Panel_Record mPanel;

	public ViewThread(Panel_Record panel) {
		mPanel = panel;
		mHolder = mPanel.getHolder();

		this.setPriority(Thread.MIN_PRIORITY);
	}

	public void setRunning(boolean run) {
		mRun = run;
	}

	@Override
	public void run() {
		Canvas canvas;

		mStartTime = System.currentTimeMillis();

		while (mRun) {
			canvas = mHolder.lockCanvas();
			if (canvas != null) {

				mPanel.doDraw(mElapsed, canvas);

				mElapsed = (System.currentTimeMillis() - mStartTime);

				mHolder.unlockCanvasAndPost(canvas);
			}

			try {

				sleep(100);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Reset after the sleep, so mElapsed counts only the previous frame's drawing time,
			// and 0 before the first frame.
			mStartTime = System.currentTimeMillis();

		}
	}

}
