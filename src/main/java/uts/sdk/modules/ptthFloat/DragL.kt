/*
 * Drags the float window by offsetting its layout params by the finger's movement from the down
 * point. A touch that never moves more than 8 px on either axis counts as a tap, which opens the
 * app and hides the float.
 */
package uts.sdk.modules.ptthFloat

import android.view.MotionEvent
import android.view.View
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus

class DragL : View.OnTouchListener {
	private var sx : Number = 0.0;
	private var sy : Number = 0.0;
	/**
	 * Window position at the down event; each move is applied relative to it.
	 */
	private var bx : Number = 0;
	private var by : Number = 0;
	private var moved = false;

	override fun onTouch(v : View, e : MotionEvent) : Boolean {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			sx = e.getRawX().toDouble();
			sy = e.getRawY().toDouble();
			if (mParams != null) { bx = mParams!!.x; by = mParams!!.y }
			moved = false;
			return true
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (mParams != null && mWin != null && mRoot != null) {
				val dx = e.getRawX().toDouble() - sx;
				val dy = e.getRawY().toDouble() - sy;
				// Once set, moved stays true even if the finger returns to the start.
				if (Math.abs(dx) > 8 || Math.abs(dy) > 8) moved = true;
				// Example: params at (100, 200) and a finger delta of (30, -12) move the window to
				// (130, 188).
				mParams!!.x = (bx + dx).toInt();
				mParams!!.y = (by + dy).toInt();
				mWin!!.updateViewLayout(mRoot!!, mParams!!);
			}
			return true
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (!moved) {
				backToApp();
				hideVideoFloat(); // 点击（非拖动）：打开主 app 并关闭悬浮窗
			}
			return true
		}
		// Other actions, such as cancel, are not consumed.
		return false
	}
}
