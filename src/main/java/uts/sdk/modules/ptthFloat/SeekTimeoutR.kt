package uts.sdk.modules.ptthFloat

// 兜底 Runnable：seek 事件未到时强制开播
class SeekTimeoutR : Runnable {
	override fun run() {
		// The seek callback cancels this; it still skips if playback already started.
		if (mPrepared && !mPlaying) startShow();
	}
}
