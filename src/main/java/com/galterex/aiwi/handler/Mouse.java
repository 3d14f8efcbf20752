package com.galterex.aiwi.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;

/**
 * The phone's touch pad as a mouse, while enabled. A finger moving on the phone moves the pointer
 * (GlobalInfo.X/Y) by the same distance, kept on the screen; a tap clicks main.mainGroup's window,
 * which shows every tab, at the pointer, on the UI thread and only while that window has focus.
 * Touch phases are the phone's: 0 began, 1 moved, 2 stationary, 3 ended, 4 cancelled.
 */
public class Mouse {

	private static final int TOUCH_BEGAN = 0;
	private static final int TOUCH_MOVED = 1;
	private static final int TOUCH_ENDED = 3;
	private static final int TOUCH_CANCELLED = 4;

	private boolean m_bEnable = false;
	// Last finger position on the phone, valid while m_bTouching.
	private boolean m_bTouching = false;
	private int m_iLastX = 0;
	private int m_iLastY = 0;
	private GlobalInfo m_clsGlobalInfo;
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	public Mouse(Context context) {
		m_clsGlobalInfo = GlobalInfo.getInstance();
	}

	public void EnableMouse(boolean bEnable) {
		m_bEnable = bEnable;
		m_bTouching = false;
	}

	public void DefTouchHandle(aiwi.TOUCH t) {
		if (!m_bEnable) {
			return;
		}
		switch (t.phase) {
		case TOUCH_BEGAN:
			m_bTouching = true;
			break;
		case TOUCH_MOVED:
		case TOUCH_ENDED:
			if (m_bTouching) {
				m_clsGlobalInfo.X = KeepInside(m_clsGlobalInfo.X + t.x - m_iLastX, m_clsGlobalInfo.ScreenWidth);
				m_clsGlobalInfo.Y = KeepInside(m_clsGlobalInfo.Y + t.y - m_iLastY, m_clsGlobalInfo.ScreenHeight);
			}
			m_bTouching = (t.phase == TOUCH_MOVED);
			if (t.phase == TOUCH_ENDED && t.tapCount > 0) {
				Click(m_clsGlobalInfo.X, m_clsGlobalInfo.Y);
			}
			break;
		case TOUCH_CANCELLED:
			m_bTouching = false;
			break;
		}
		m_iLastX = t.x;
		m_iLastY = t.y;
	}

	/**
	 * Drops the clicks not yet delivered and forgets the finger.
	 */
	public void ClearMouseMessage() {
		m_Handler.removeCallbacksAndMessages(null);
		m_bTouching = false;
	}

	private static int KeepInside(int iPos, int iSize) {
		if (iPos > iSize - 1) {
			iPos = iSize - 1;
		}
		if (iPos < 0) {
			iPos = 0;
		}
		return iPos;
	}

	private void Click(final int x, final int y) {
		m_Handler.post(new Runnable() {
			public void run() {
				Activity act = main.mainGroup;
				if (act == null || !act.hasWindowFocus()) {
					return;
				}
				long lTime = SystemClock.uptimeMillis();
				MotionEvent down = MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, x, y, 0);
				MotionEvent up = MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_UP, x, y, 0);
				act.dispatchTouchEvent(down);
				act.dispatchTouchEvent(up);
				down.recycle();
				up.recycle();
			}
		});
	}
}
