/*
 * While the user drags, sets cScrubbing, shows the bubble and previews the time. The player seeks
 * only on release, and only when it is prepared.
 */
package uts.sdk.modules.ptthFloat

import android.widget.SeekBar

class CSeekL : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(sb : SeekBar, progress : Int, fromUser : Boolean) {
		// Ignores programmatic progress updates, such as those from the tick.
		if (!fromUser) return;
		cScrubbing = true;
		// Progress is in milliseconds, so 90500 is shown as fmtSec(90.5).
		if (cCur != null) cCur!!.setText(fmtSec(progress.toDouble() / 1000));
		setScrubBubble(true);
	}

	override fun onStartTrackingTouch(sb : SeekBar) {
		cScrubbing = true;
		setScrubBubble(true);
	}

	override fun onStopTrackingTouch(sb : SeekBar) {
		cScrubbing = false;
		if (cPlayer != null && cPreparedOK) {
			try { cPlayer!!.seekTo(sb.getProgress()) } catch (err : Exception) {}
		}
		setScrubBubble(false);
		rearmInlineHide();
	}
}
