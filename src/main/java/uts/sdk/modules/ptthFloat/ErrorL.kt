/*
 * On a float player error, clears mPreparing and toasts the what/extra codes.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer

class ErrorL : MediaPlayer.OnErrorListener {
	override fun onError(mp : MediaPlayer, what : Int, extra : Int) : Boolean {
		mPreparing = false;
		toastTip("悬浮窗视频加载失败（" + what + "/" + extra + "），请检查网络后重试");
		// True marks the error as handled, so no completion callback follows.
		return true
	}
}
