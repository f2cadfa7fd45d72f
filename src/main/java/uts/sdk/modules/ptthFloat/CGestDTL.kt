/*
 * Handles taps on the inline video: a confirmed single tap toggles the bar, and a double tap
 * toggles playback.
 */
package uts.sdk.modules.ptthFloat

import android.view.GestureDetector
import android.view.MotionEvent

class CGestDTL : GestureDetector.OnDoubleTapListener {
	override fun onSingleTapConfirmed(e : MotionEvent) : Boolean {
		inlineToggleBar();
		return true
	}

	override fun onDoubleTap(e : MotionEvent) : Boolean {
		inlineTogglePlay();
		return true
	}

	/**
	 * Consumes every event inside a double tap, so none of them is handled elsewhere.
	 */
	override fun onDoubleTapEvent(e : MotionEvent) : Boolean {
		return true
	}
}
