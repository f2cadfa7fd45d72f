/*
 * Shows the inline bar on every touch event it receives, whether down, move or up, and consumes
 * each one.
 */
package uts.sdk.modules.ptthFloat

import android.view.MotionEvent
import android.view.View

// 触摸底栏：显示底栏
class CBarTouchL : View.OnTouchListener {
	override fun onTouch(v : View, e : MotionEvent) : Boolean {
		showInlineBar();
		return true;
	}
}
