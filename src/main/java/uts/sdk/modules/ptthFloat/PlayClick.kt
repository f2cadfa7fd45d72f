/*
 * On click, toggles float playback through togglePlay.
 */
package uts.sdk.modules.ptthFloat

import android.view.View

class PlayClick : View.OnClickListener {
	override fun onClick(v : View) {
		togglePlay();
	}
}
