/*
 * On click, hides the video float without returning to the app.
 */
package uts.sdk.modules.ptthFloat

import android.view.View

class CloseClick : View.OnClickListener {
	override fun onClick(v : View) {
		hideVideoFloat();
	}
}
