/*
 * On click, delegates to inlineToggleFull.
 */
package uts.sdk.modules.ptthFloat

import android.view.View

class CFsClickL : View.OnClickListener {
	override fun onClick(v : View) {
		inlineToggleFull();
	}
}
