package com.fennolor.lib.utility;

import android.os.Handler;

/*
* Runs a Runnable once on the given Handler after a delay, unless stopped first.
*/
public class CtUtilityTimer {
	private final Handler m_handler;
	private final Runnable m_runnable;
	private final int m_delayMs;

	public CtUtilityTimer(Handler handler, Runnable runnable, int delayMs) {
		m_handler = handler;
		m_runnable = runnable;
		m_delayMs = delayMs;
	}

	public void start() {
		m_handler.postDelayed(m_runnable, m_delayMs);
	}

	public void stop() {
		m_handler.removeCallbacks(m_runnable);
	}
}
