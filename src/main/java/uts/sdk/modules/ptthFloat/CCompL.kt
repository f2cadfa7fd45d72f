/*
 * When a clip ends, it calls cLoad(0, true) for the next URL if cLoop is off and cIdx is not at
 * the last URL; otherwise it rewinds, replays and refreshes the play UI.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus

class CCompL : MediaPlayer.OnCompletionListener {
	override fun onCompletion(mp : MediaPlayer) {
		if (!cLoop && cIdx < cUrls.length - 1) {
			cIdx = cIdx + 1;
			cLoad(0, true);
			return
		}
		try { mp.seekTo(0); mp.start(); cPlaying = true } catch (err : Exception) {}
		setCPlayUI();
	}
}
