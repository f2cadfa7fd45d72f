/*
 * On prepare, stores the video size, calls cApplyFit and seeks to cStartAt when it is positive.
 * Playback starts only if cAutoPlay is set.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer

class CPrepL : MediaPlayer.OnPreparedListener {
	override fun onPrepared(mp : MediaPlayer) {
		cPreparing = false;
		cPreparedOK = true;
		cVideoW = mp.getVideoWidth();
		cVideoH = mp.getVideoHeight();
		cApplyFit();
		if (cStartAt > 0) {
			try { mp.seekTo(cStartAt) } catch (err : Exception) {}
		}
		// 仅在 cAutoPlay 时自动开播，否则保持暂停
		if (cAutoPlay) {
			// Cleared first, so a later prepare stays paused unless cAutoPlay is set again.
			cAutoPlay = false;
			try { mp.start(); cPlaying = true } catch (err : Exception) {}
			setCPlayUI();
		}
	}
}
