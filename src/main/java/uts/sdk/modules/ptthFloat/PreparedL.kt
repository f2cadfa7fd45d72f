/*
 * On prepare, marks the float player ready. With a start position it seeks first, then starts from
 * SeekL or from the 1.5 s SeekTimeoutR fallback; otherwise it starts at once.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer

class PreparedL : MediaPlayer.OnPreparedListener {
	override fun onPrepared(mp : MediaPlayer) {
		mPrepared = true;
		mPreparing = false;
		// 有起始位置：先跳到该时间，在 seek 完成后再开播
		if (mStart > 0) {
			mp.setOnSeekCompleteListener(SeekL());
			mp.seekTo(mStart);
			// Reset so the start position applies to this prepare only.
			mStart = 0;
			// 兜底：1.5s 后仍未开播则强制开播
			mSeekR = SeekTimeoutR();
			mHandler.postDelayed(mSeekR!!, 1500);
			return;
		}
		startShow(); // 无起始位置：直接开播
	}
}
