/*
 * On click, toggles inline playback through inlineTogglePlay.
 */
package uts.sdk.modules.ptthFloat

import android.view.View

class CPlayClickL : View.OnClickListener {
	override fun onClick(v : View) {
		inlineTogglePlay();
	}
}
