/*
 * When the float clip ends, calls nextPiece if not looping and not at the last URL; otherwise it
 * rewinds, replays and labels the button as pause.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus

class CompleteL : MediaPlayer.OnCompletionListener {
	override fun onCompletion(mp : MediaPlayer) {
		// For example, with two URLs, index 0 moves on to 1; at index 1 the clip restarts.
		if (!mLoop && mIdx < mUrls.length - 1) {
			mIdx = mIdx + 1;
			nextPiece(mp);
			return
		}
		mp.seekTo(0);
		mp.start();
		mPlaying = true;
		if (mToggleBtn != null) { mToggleBtn!!.setText("⏸︎ 暂停") }
	}
}
