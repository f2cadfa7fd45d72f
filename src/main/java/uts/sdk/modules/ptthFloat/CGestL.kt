package uts.sdk.modules.ptthFloat

import android.view.GestureDetector
import android.view.MotionEvent

class CGestL : GestureDetector.OnGestureListener {
	/**
	 * Claims the touch on down, so the rest of the gesture reaches the detector and CGestDTL gets its taps.
	 */
	override fun onDown(e : MotionEvent) : Boolean {
		return true
	}

	override fun onShowPress(e : MotionEvent) {}

	override fun onSingleTapUp(e : MotionEvent) : Boolean {
		return false
	}

	override fun onScroll(e1 : MotionEvent?, e2 : MotionEvent, dx : Float, dy : Float) : Boolean {
		return false
	}

	override fun onLongPress(e : MotionEvent) {}

	override fun onFling(e1 : MotionEvent?, e2 : MotionEvent, vx : Float, vy : Float) : Boolean {
		return false
	}
}
