/*
 * Manages the inline TextureView surface: wraps it in a Surface and attaches it to cPlayer when
 * available, detaches and releases it when destroyed, and reapplies fit on resize. A newly
 * available surface also triggers the first cLoad.
 */
package uts.sdk.modules.ptthFloat

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import io.dcloud.uts.compareTo

class CTexL : TextureView.SurfaceTextureListener {
	override fun onSurfaceTextureAvailable(st : SurfaceTexture, w : Int, h : Int) {
		cSurf = Surface(st);
		if (cPlayer != null) {
			try { cPlayer!!.setSurface(cSurf!!) } catch (err : Exception) {}
			// Resumes a prepared player that was playing when its surface was lost.
			if (cPreparedOK && cPlaying) {
				try { cPlayer!!.start() } catch (err : Exception) {}
			}
		}
		// 表面就绪且尚未加载时，首次加载视频
		if (!cPreparing && !cPreparedOK && cUrls.length > 0 && cRootView != null) {
			cLoad(0, cWantPlay);
		}
	}

	override fun onSurfaceTextureSizeChanged(st : SurfaceTexture, w : Int, h : Int) {
		cApplyFit();
	}

	override fun onSurfaceTextureDestroyed(st : SurfaceTexture) : Boolean {
		if (cPlayer != null) {
			// Saves the position before the surface goes away.
			try { cLastPos = cPlayer!!.getCurrentPosition() } catch (err : Exception) {}
			try { cPlayer!!.setSurface(null) } catch (err : Exception) {}
		}
		// The Surface is released only after the player is detached, so the player never holds a
		// released Surface.
		if (cSurf != null) cSurf!!.release();
		cSurf = null;
		// True lets the TextureView release the SurfaceTexture itself.
		return true
	}

	override fun onSurfaceTextureUpdated(st : SurfaceTexture) {}
}
