/*
 * Every 400 ms, copies position and duration into the seek bar and time labels. It does this only
 * while prepared, not scrubbing, and with the bar shown.
 */
package uts.sdk.modules.ptthFloat

class CTickR : Runnable {
	override fun run() {
		if (cRootView == null) return;
		if (cPlayer != null && cPreparedOK && !cScrubbing && cBarShown) {
			try {
				val pos = cPlayer!!.getCurrentPosition();
				val dur = cPlayer!!.getDuration();
				cLastPos = pos;
				// Skips the update while the duration is unknown (0 or less).
				if (dur > 0) {
					cSeek!!.setMax(dur);
					cSeek!!.setProgress(pos);
					cDur!!.setText(fmtSec(dur.toDouble() / 1000));
					cCur!!.setText(fmtSec(pos.toDouble() / 1000));
				}
			} catch (err : Exception) {}
		}
		// Reposts itself every time; only a null cRootView stops the loop.
		mHandler.postDelayed(cTickR!!, 400);
	}
}
