/*
 * On click, calls backToApp and then hideVideoFloat, in that order.
 */
package uts.sdk.modules.ptthFloat

import android.view.View

class BackClick : View.OnClickListener {
	override fun onClick(v : View) {
		backToApp();
		hideVideoFloat();
	}
}
