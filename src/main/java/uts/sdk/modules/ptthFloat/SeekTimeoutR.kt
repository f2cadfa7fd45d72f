package uts.sdk.modules.ptthFloat

// 兜底 Runnable：seek 事件未到时强制开播
class SeekTimeoutR : Runnable {
	override fun run() {
		// Skips if the seek callback already started playback.
		if (mPrepared && !mPlaying) startShow();
	}
}
