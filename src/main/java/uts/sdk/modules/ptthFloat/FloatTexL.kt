package uts.sdk.modules.ptthFloat

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

// TextureView 的表面就绪后包装为 Surface，供悬浮窗播放器使用
class FloatTexL : TextureView.SurfaceTextureListener {
	override fun onSurfaceTextureAvailable(st : SurfaceTexture, w : Int, h : Int) { mSurf = Surface(st); tryStart() }
	override fun onSurfaceTextureSizeChanged(st : SurfaceTexture, w : Int, h : Int) {}
	/**
	 * mSurf is released and cleared because returning true lets the view release its texture.
	 */
	override fun onSurfaceTextureDestroyed(st : SurfaceTexture) : Boolean { mSurf?.release(); mSurf = null; return true }
	override fun onSurfaceTextureUpdated(st : SurfaceTexture) {}
}
