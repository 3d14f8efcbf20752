package com.galterex.aiwi.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.galterex.aiwi.main;

/**
 * Presses keys in the app's own window for a controller: a button index becomes a navigation key
 * (only while enabled) and a character typed on the phone becomes its key. Keys go, on the UI
 * thread, to main.mainGroup, the window that shows every tab, and only while that window has
 * focus.
 */
public class KeyAction {

	private static KeyAction _instance = null;
	private boolean m_bEnable = false;
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	/**
	 * Key for each button index, in the remote's button order (JoysticKYE: 0 up, 1 right, 2 down,
	 * 3 left, 4 L, 5 R, 6 start); the remote's other two images are back and menu.
	 */
	private static final int[] KEY_OF_BUTTON = {
		KeyEvent.KEYCODE_DPAD_UP,
		KeyEvent.KEYCODE_DPAD_RIGHT,
		KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_DPAD_LEFT,
		KeyEvent.KEYCODE_BACK,
		KeyEvent.KEYCODE_MENU,
		KeyEvent.KEYCODE_DPAD_CENTER
	};

	public static KeyAction getInstance(Context context) {
		if (_instance != null) {
			return _instance;
		}
		synchronized (KeyAction.class) {
			if (_instance == null) {
				_instance = new KeyAction();
			}
		}
		return _instance;
	}

	private KeyAction() {
	}

	public void EnableKeyAction(boolean bEnable) {
		m_bEnable = bEnable;
	}

	/**
	 * Presses the key of button index code; unknown indexes are ignored.
	 */
	public void DefKeyHandle(int code) {
		if (!m_bEnable || code < 0 || code >= KEY_OF_BUTTON.length) {
			return;
		}
		PostKeys(new KeyEvent[] { new KeyEvent(KeyEvent.ACTION_DOWN, KEY_OF_BUTTON[code]),
				new KeyEvent(KeyEvent.ACTION_UP, KEY_OF_BUTTON[code]) });
	}

	/**
	 * Types the phone's character. It works in any view, as the phone's keyboard view (1) is
	 * one where button keys are off. Characters with no key are ignored.
	 */
	public void DefStringHandle(String sKeyChar) {
		KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(
				sKeyChar.toCharArray());
		if (events != null) {
			PostKeys(events);
		}
	}

	private void PostKeys(final KeyEvent[] events) {
		m_Handler.post(new Runnable() {
			public void run() {
				Activity act = main.mainGroup;
				if (act == null || !act.hasWindowFocus()) {
					return;
				}
				for (KeyEvent event : events) {
					// A DPAD key nobody takes moves focus, as the platform does for a real key.
					if (!act.dispatchKeyEvent(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
						MoveFocus(act, event.getKeyCode());
					}
				}
			}
		});
	}

	private void MoveFocus(Activity act, int iKeyCode) {
		int iDirection;
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			iDirection = View.FOCUS_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			iDirection = View.FOCUS_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			iDirection = View.FOCUS_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			iDirection = View.FOCUS_RIGHT;
			break;
		default:
			return;
		}
		View vFocus = act.getWindow().getDecorView().findFocus();
		if (vFocus == null) {
			return;
		}
		View vNext = vFocus.focusSearch(iDirection);
		if (vNext != null) {
			vNext.requestFocus(iDirection);
		}
	}
}
