/*
 * Stores the float SurfaceHolder and calls tryStart when the surface is created. It clears the
 * holder on destruction so a dead surface is not kept.
 */
package uts.sdk.modules.ptthFloat

import android.view.SurfaceHolder

class FloatSfcL : SurfaceHolder.Callback {
	override fun surfaceCreated(holder : SurfaceHolder) { mHolder = holder; tryStart() }
	override fun surfaceChanged(holder : SurfaceHolder, format : Int, width : Int, height : Int) {}
	override fun surfaceDestroyed(holder : SurfaceHolder) { mHolder = null }
}
