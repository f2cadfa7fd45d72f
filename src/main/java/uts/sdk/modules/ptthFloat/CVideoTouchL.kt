/*
 * Forwards touches on the video to cGd and returns its result; if cGd is null, touches are not
 * consumed.
 */
package uts.sdk.modules.ptthFloat

import android.view.MotionEvent
import android.view.View

class CVideoTouchL : View.OnTouchListener {
	override fun onTouch(v : View, e : MotionEvent) : Boolean {
		if (cGd != null) return cGd!!.onTouchEvent(e);
		return false
	}
}
