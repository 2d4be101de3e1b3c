/*
 * Draws a recording indicator on a transparent surface, redrawn by a ViewThread about every 100
 * ms. Callers set the public flags. Once ready_record is true, back_bit is drawn, plus a
 * back-and-forth arc while prosses is true or, failing that, a circle sized by max_voic while
 * is_recording is true. surfaceCreated starts a fresh thread and surfaceDestroyed stops and joins
 * it.
 */
package com.dorridex.way.LanguageWay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class Panel_Record extends SurfaceView implements SurfaceHolder.Callback {

	public int max_voic = 0;
	public boolean is_recording = false;
	public boolean ready_record = false;

	public boolean prosses = false;

	private ViewThread mThread;

	private Bitmap back_bit = null;

	private int p_w_h = 1;

	private Paint mPaint = new Paint();
	int x = 0;

	int xp = 0;

	int xp_ad = 10;

	public Panel_Record(Context context, Bitmap bit, int w_h) {
		super(context);

		getHolder().setFormat(PixelFormat.TRANSPARENT);

		getHolder().addCallback(this);

		back_bit = bit;

		p_w_h = w_h;

		mThread = new ViewThread(Panel_Record.this);
	}

	public void doDraw(long elapsed, Canvas canvas) {

		// The surface is transparent, so each frame is first cleared to fully transparent pixels;
		// without this, earlier circles and arcs would pile up.
		Paint erasePaint = new Paint();
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(erasePaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);

		mPaint.setColor(Color.argb(200, 244, 113, 215));
		mPaint.setStrokeWidth(3);

		if (ready_record) {

			canvas.drawBitmap(back_bit, 0, 0, null);

			if (prosses) {

				int dis = canvas.getWidth() / 10;
				RectF oval = new RectF(dis, dis, canvas.getWidth() - dis,
						canvas.getHeight() - dis);

				// The sweep xp grows by 10 degrees a frame up to 360, then shrinks back to 0: a
				// frame drawn at 350 steps xp to 360, which flips xp_ad to -10, and one drawn at
				// 10 steps it to 0, which flips it back.
				canvas.drawArc(oval, 1, xp, false, mPaint);

				xp = xp + xp_ad;

				if (xp > 350) {
					xp_ad = -10;
				}
				if (xp < 10) {
					xp_ad = 10;
				}

			} else{
				if (is_recording) {


					// The math is integer before it becomes a float: max_voic 512 with p_w_h 400
					// gives 204800 / 1024 = 200 pixels, and any product under 1024 gives 0.
					float tmp_r = (max_voic * p_w_h) / 1024;

					canvas.drawCircle(canvas.getWidth() / 2,
							canvas.getHeight() / 2, tmp_r, mPaint);
				}
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		// isAlive is false both for the unstarted thread from the constructor and for a finished
		// one, which can't be restarted, so a new thread is made each time.
		if (!mThread.isAlive()) {
			mThread = new ViewThread(Panel_Record.this);
			mThread.setRunning(true);
			mThread.start();

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		if (mThread.isAlive()) {
			// The loop stops after its current frame and sleep; waiting for it lets a new surface
			// start a new thread.
			mThread.setRunning(false);
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}
}
