/*
 * On a player error, clears cPreparing and toasts the what/extra codes.
 */
package uts.sdk.modules.ptthFloat

import android.media.MediaPlayer

class CErrL : MediaPlayer.OnErrorListener {
	override fun onError(mp : MediaPlayer, what : Int, extra : Int) : Boolean {
		cPreparing = false;
		toastTip("视频加载失败（" + what + "/" + extra + "），请检查网络后重试");
		// True marks the error as handled, so MediaPlayer does not also call the completion
		// listener.
		return true
	}
}
