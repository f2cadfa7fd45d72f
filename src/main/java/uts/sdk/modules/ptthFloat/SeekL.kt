package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer

class SeekL : MediaPlayer.OnSeekCompleteListener {
	override fun onSeekComplete(mp : MediaPlayer) {
		// Playback begins only after the requested seek finishes; the fallback is no longer needed.
		if (mSeekR != null) mHandler.removeCallbacks(mSeekR!!);
		startShow();
	}
}
