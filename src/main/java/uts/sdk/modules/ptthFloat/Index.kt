/*
 * Plays lists of video URLs on Android with MediaPlayer in two independent modes: an overlay
 * window added through WindowManager, whose state lives in the m-prefixed globals, and an inline
 * player view laid over the activity's content at a rectangle given in dp, whose state lives in
 * the c-prefixed globals. Each mode starts with a show or start call that builds the views,
 * creates or reuses a MediaPlayer, passes in listener objects and calls prepareAsync. A
 * main-looper Handler runs the timed work. Hide and stop calls release the player, detach the
 * views and clear the globals, while the position getters read whichever player is live and
 * otherwise fall back to a saved position.
 */
package uts.sdk.modules.ptthFloat

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.div
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.rem
import io.dcloud.uts.times
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

// 实现全部用系统 API（MediaPlayer/WindowManager + 内联播放器）
// dp 换算为像素
fun dp(v: Number): Int {
  // Rounds to the nearest pixel using the app context's display density; at density 3.0, dp(240)
  // gives 720 and dp(34) gives 102.
  return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), UTSAndroid.getAppContext()!!.getResources().getDisplayMetrics())).toInt()
}
// 长提示 Toast
fun toastTip(msg: String){
  // The current uni activity is the toast context; when there is none, the message is dropped
  // silently.
  val a = UTSAndroid.getUniActivity()
  if (a != null) Toast.makeText(a, msg, Toast.LENGTH_LONG).show()
}
fun fmtSec(sec: Number): String {
  // Negative input yields "0:00". Otherwise the value is floored to whole seconds and split into
  // minutes and a padded second field, so 125.7 gives t=125, m=2, s=5, "2:05". Hours are not split
  // out, so 3725 gives "62:05".
  if(sec < 0) return "0:00"
  val t = Math.floor(sec)
  val m = Math.floor(t/60)
  val s = t%60
  return m.toString(10) + (if(s < 10) ":0" else ":") + s.toString(10)
}
// 模拟器/虚拟机检测：任一字段含特征词即按模拟器走（走 TextureView 渲染）
fun isEmulatorLike(): Boolean {
  // All four Build fields are lowercased, so the substring checks ignore case.
  val fp = Build.FINGERPRINT.toLowerCase()
  val brand = Build.BRAND.toLowerCase()
  val model = Build.MODEL.toLowerCase()
  val hw = Build.HARDWARE.toLowerCase()
  val hints = _uA("aosp", "generic", "vbox", "emulator", "leidian", "nox", "vmos", "genymotion", "smalldragon", "marlin", "ttvm", "goldfish", "ranchu", "csmc")
  val fields = _uA(fp, brand, model, hw)
  // Returns true on the first hint found as a substring of any field, so a single match in one
  // field is enough.
  for(f in fields){
    for(h in hints){
      if(f.indexOf(h) >= 0) return true
    }
  }
  return false
}

// ===== 全局悬浮小窗（系统 API）=====
var mUrls: UTSArray<String> = UTSArray()
/**
 * Index into mUrls of the piece being loaded or played; showVideoFloat and hideVideoFloat reset it
 * to 0.
 */
var mIdx: Number = 0
var mLoop = false
/**
 * Requested start offset in milliseconds, set from startSec by showVideoFloat.
 */
var mStart: Int = 0
var mWin: WindowManager? = null
var mRoot: FrameLayout? = null
var mSurf: Surface? = null
/**
 * A non-null mTv marks TextureView mode, where mSurf is the player output; otherwise mHolder is
 * used.
 */
var mTv: TextureView? = null
var mPlayer: MediaPlayer? = null
var mHolder: SurfaceHolder? = null
var mParams: WindowManager.LayoutParams? = null
var mToggleBtn: Button? = null
/**
 * Main-thread handler shared by both modes for delayed runnables.
 */
var mHandler: Handler = Handler(Looper.getMainLooper())
var mShown = false
var mPrepared = false
/**
 * mPreparing is set while prepareAsync is outstanding. tryStart refuses to begin another
 * preparation while either this or mPrepared is true.
 */
var mPreparing = false
var mPlaying = false
/**
 * Position in ms captured by hideVideoFloat just before release; it is kept after hiding so
 * getLastFloatPosition can report it.
 */
var mLastPosMs: Number = 0
var mSeekR: SeekTimeoutR? = null

fun startShow(){
  // Does nothing when no overlay player exists. A start failure is swallowed and leaves mPlaying
  // false, but the button label is set to pause in either case.
  val mp = mPlayer ?: return
  try { mp.start(); mPlaying = true } catch(e: Exception){}
  mToggleBtn?.setText("\u23F8\uFE0E 暂停")
}

// 重置播放器并加载当前段 mIdx
fun nextPiece(mp: MediaPlayer){
  // Marks a preparation as pending before reset, so tryStart calls made meanwhile are refused.
  mPrepared = false; mPreparing = true
  try {
    mp.reset()
    // After reset the output is reattached: mSurf in TextureView mode, mHolder otherwise. If
    // neither is ready, the piece is prepared with no display.
    if(mTv != null){ if(mSurf != null) mp.setSurface(mSurf!!) } else if(mHolder != null) mp.setDisplay(mHolder!!)
    // Reads mUrls[mIdx] with no bounds check, so callers must keep mIdx below mUrls.length. Unlike
    // tryStart, no listeners are set here.
    mp.setDataSource(mUrls[mIdx])
    mp.prepareAsync()
  } catch(e: Exception){ mPreparing = false; toastTip("下一篇加载失败，检查网络后再试") }
}

fun tryStart(){
  // The guards require a player, the output for the current mode, no preparation pending or done,
  // and a valid index. Any failing guard returns silently, so the call can be repeated until every
  // condition holds.
  if(mPlayer == null) return
  if(if(mTv != null) mSurf == null else mHolder == null) return
  if(mPreparing || mPrepared) return
  if(mIdx >= mUrls.length) return
  mPreparing = true
  val mp = mPlayer!!
  try {
    if(mTv != null) mp.setSurface(mSurf!!) else mp.setDisplay(mHolder!!)  // 必须 display/surface 先于 prepare
    mp.setDataSource(mUrls[mIdx])
    mp.setOnPreparedListener(PreparedL())
    mp.setOnCompletionListener(CompleteL())
    mp.setOnErrorListener(ErrorL())
    mp.prepareAsync()
  } catch(e: Exception){ mPreparing = false; toastTip("悬浮窗无法打开该视频，请检查网络") }
}

fun togglePlay(){
  val mp = mPlayer ?: return
  // Flips on the mPlaying flag rather than querying the player, so the flag and the button label
  // must be kept in step by every other start or pause.
  if(mPlaying){
    mp.pause(); mPlaying = false
    mToggleBtn?.setText("\u25B6\uFE0E 播放")
  } else {
    mp.start(); mPlaying = true
    mToggleBtn?.setText("\u23F8\uFE0E 暂停")
  }
}

fun backToApp(){
  val act = UTSAndroid.getUniActivity() ?: return
  // When the package has no launch intent, nothing happens.
  val intent = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName())
  if(intent != null){
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    act.startActivity(intent)
  }
}

fun showVideoFloat(urls: UTSArray<String>, startSec: Number, loop: Boolean): Boolean {
  // Returns false with no side effects when there is no activity or the list is empty. The
  // permission check comes after any open window is closed, so a denied permission still hides a
  // window that was shown.
  val ctx = UTSAndroid.getUniActivity() ?: return false
  if(numberEquals(urls.length, 0)) return false
  if(mShown) hideVideoFloat()  // 已开：先关掉
  if(!canDrawOverlays()) return false  // 无悬浮窗权限
  mUrls = urls
  mIdx = 0; mLoop = loop
  // Stored as whole milliseconds: a startSec of 12.5 gives 12500, and any fraction of a
  // millisecond is dropped by toInt.
  mStart = (startSec * 1000).toInt()
  mPrepared = false; mPreparing = false; mPlaying = false
  val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  mWin = wm
  // The window is 240dp wide and 135+34 dp tall, with the video placed under the 34dp bar through
  // topMargin; at density 3 that is 720 by 507 pixels.
  val w = dp(240); val videoH = dp(135); val barH = dp(34)
  val root = FrameLayout(ctx)
  // 视频区：真机用 SurfaceView，模拟器/虚拟机用 TextureView
  val lpV = FrameLayout.LayoutParams(w, videoH)
  lpV.topMargin = barH
  // Only the TextureView path sets mTv, which later code uses to choose between mSurf and mHolder.
  if(!isEmulatorLike()){
    val sv = SurfaceView(ctx)
    // Z-order on top puts the SurfaceView's layer above its window's content.
    sv.setZOrderOnTop(true)
    sv.setSecure(true)   // 安全 surface：录屏/截屏只见黑
    sv.getHolder().addCallback(FloatSfcL())
    root.addView(sv, lpV)
  } else {
    val tv = TextureView(ctx)
    tv.setSurfaceTextureListener(FloatTexL())
    mTv = tv
    root.addView(tv, lpV)
  }
  // 控制条：回App / 播放 / 关闭 三按钮
  val bar = FrameLayout(ctx)
  val barLp = FrameLayout.LayoutParams(w, barH)
  bar.setBackgroundColor(Color.parseColor("#26221F"))
  val backBtn = Button(ctx)
  backBtn.setText("回App")
  backBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
  backBtn.setTextColor(Color.WHITE)
  backBtn.setBackgroundColor(Color.parseColor("#3A3430"))
  backBtn.setMinimumHeight(0); backBtn.setMinimumWidth(0)
  backBtn.setPadding(dp(4), 0, dp(4), 0); backBtn.setStateListAnimator(null)
  // The three 76dp buttons share the 240dp bar: back at the left edge 3dp in, toggle centered, and
  // close at the right edge 3dp in.
  val backLp = FrameLayout.LayoutParams(dp(76), dp(28))
  backLp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
  backLp.leftMargin = dp(3)
  bar.addView(backBtn, backLp)
  backBtn.setOnClickListener(BackClick())
  val toggle = Button(ctx)
  toggle.setText("\u23F8\uFE0E 暂停")
  toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
  toggle.setTextColor(Color.WHITE)
  toggle.setBackgroundColor(Color.parseColor("#3A3430"))
  toggle.setMinimumHeight(0); toggle.setMinimumWidth(0)
  toggle.setPadding(dp(4), 0, dp(4), 0); toggle.setStateListAnimator(null)
  val tgLp = FrameLayout.LayoutParams(dp(76), dp(28))
  tgLp.gravity = Gravity.CENTER
  bar.addView(toggle, tgLp)
  toggle.setOnClickListener(PlayClick())
  val closeBtn = Button(ctx)
  closeBtn.setText("✕ 关闭")
  closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
  closeBtn.setTextColor(Color.WHITE)
  closeBtn.setBackgroundColor(Color.parseColor("#3A3430"))
  closeBtn.setMinimumHeight(0); closeBtn.setMinimumWidth(0)
  closeBtn.setPadding(dp(4), 0, dp(4), 0); closeBtn.setStateListAnimator(null)
  val clLp = FrameLayout.LayoutParams(dp(76), dp(28))
  clLp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
  clLp.rightMargin = dp(3)
  bar.addView(closeBtn, clLp)
  closeBtn.setOnClickListener(CloseClick())
  root.addView(bar, barLp)
  // 拖拽移动悬浮窗
  root.setOnTouchListener(DragL())
  // WindowManager 参数
  val p = WindowManager.LayoutParams()
  p.width = w; p.height = videoH + barH
  // TYPE_APPLICATION_OVERLAY is used from API 26 and TYPE_PHONE before it. NOT_FOCUSABLE leaves
  // key input and focus with the app beneath.
  p.type = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
  p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
  p.format = PixelFormat.TRANSLUCENT
  p.gravity = Gravity.TOP or Gravity.START
  // Places the window 8dp from the right edge and 90dp from the top. At density 3 on a 1080 px
  // wide screen, x = 1080 - 720 - 24 = 336 and y = 270.
  p.x = ctx.getResources().getDisplayMetrics().widthPixels - w - dp(8); p.y = dp(90)
  mRoot = root; mParams = p; mToggleBtn = toggle
  // On failure the view references set above are cleared and false is returned before any
  // MediaPlayer is created, so mShown stays false.
  try { wm.addView(root, p) } catch(e: Exception){ Toast.makeText(ctx, "悬浮窗创建失败，请先在系统设置里允许悬浮窗", Toast.LENGTH_LONG).show(); mRoot = null; mParams = null; mTv = null; mSurf = null; return false }
  // surface 未就绪时 tryStart 为空操作
  mPlayer = MediaPlayer()
  // tryStart runs right away but does nothing until the surface or holder for the current mode has
  // been recorded.
  tryStart()
  mShown = true
  return true
}
fun hideVideoFloat(){
  if(mPlayer != null){
    // The position is read before release, because the player cannot be queried afterwards; if the
    // read fails, the previous mLastPosMs is kept.
    try { mLastPosMs = mPlayer!!.getCurrentPosition() } catch(e: Exception){}
    try { mPlayer!!.release() } catch(e: Exception){}
    mPlayer = null
  }
  val wm = mWin; val root = mRoot
  if(wm != null && root != null){
    try { wm.removeView(root) } catch(e: Exception){}
  }
  // Releases the Surface held in mSurf before the reference is cleared.
  mSurf?.release()
  mHolder = null; mRoot = null; mParams = null; mTv = null; mSurf = null; mToggleBtn = null
  mShown = false; mPrepared = false; mPreparing = false; mPlaying = false
  // mLastPosMs is not reset here, so getLastFloatPosition still reports the position at closing.
  mUrls = UTSArray(); mIdx = 0; mLoop = false
}

// ===== 内联播放器：原生播放视图挂进 uni-app 给的矩形 =====
var cUrls: UTSArray<String> = UTSArray()
/**
 * The URL list joined with "~", for example ["a.mp4","b.mp4"] gives "a.mp4~b.mp4". Together with
 * cPreparedLoop it records what the current player was loaded for, and startInlinePlayer compares
 * both to decide on reuse.
 */
var cKey: String = ""
var cPreparedLoop = false
var cIdx: Number = 0
var cLoop = false
var cPreparedOK = false
var cPreparing = false
var cPlaying = false
/**
 * cAutoPlay and the following cStartAt record, for each load, whether to play once prepared and
 * the start offset in ms.
 */
var cAutoPlay = false
var cStartAt: Int = 0
/**
 * Position in ms saved by stopInline. inlineTogglePlay uses it as the resume point, and
 * getFloatPosition falls back to it; cResetState does not clear it.
 */
var cLastPos: Int = 0
var cPlayer: MediaPlayer? = null
var cSurf: Surface? = null
var cTv: TextureView? = null
var cHolder: SurfaceHolder? = null
var cRootView: FrameLayout? = null
var cBar: FrameLayout? = null
var cBarShown = false
var cPlayBtn: Button? = null
var cFsBtn: Button? = null
var cCur: TextView? = null
var cDur: TextView? = null
var cSeek: SeekBar? = null
var cBubble: TextView? = null
var cScrubbing = false
var cHideR: CHideR? = null
var cTickR: CTickR? = null
/**
 * Set true by startInlinePlayer and by inlineTogglePlay before preparation; cleared by
 * prepareInlinePlayer and cResetState.
 */
var cWantPlay = false
var cGd: GestureDetector? = null
var cVideoTouch: CVideoTouchL? = null
var cFull = false
var cVideoW: Number = 0
var cVideoH: Number = 0
/**
 * Slot rectangle in pixels (left, top, width, height). It is updated even while fullscreen, so
 * leaving fullscreen restores the newest rectangle.
 */
var cSlotL = 0; var cSlotT = 0; var cSlotW = 0; var cSlotH = 0

fun setCPlayUI(){
  // Shows the pause symbol while cPlaying is true and the play symbol otherwise.
  cPlayBtn?.setText(if(cPlaying) "\u23F8\uFE0E" else "\u25B6\uFE0E")
}

// 拖动进度时的时间气泡
fun setScrubBubble(show: Boolean){
  val bbl = cBubble ?: return
  val sk = cSeek ?: return
  if(show){
    // Treats seek bar progress and max as milliseconds; progress 65000 of max 300000 shows "1:05 /
    // 5:00".
    val cur = sk.getProgress() / 1000.0
    val total = sk.getMax() / 1000.0
    bbl.setText(fmtSec(cur) + " / " + fmtSec(total))
    bbl.setVisibility(View.VISIBLE)
    return
  }
  bbl.setVisibility(View.GONE)
}

// 按视频宽高等比缩放并居中
fun cApplyFit(){
  // Returns unchanged until a TextureView exists and both the video size and the view's laid-out
  // size are positive.
  val tv = cTv ?: return
  if(cVideoW <= 0 || cVideoH <= 0) return
  val vw = tv.getWidth().toDouble()
  val vh = tv.getHeight().toDouble()
  if(vw <= 0 || vh <= 0) return
  var scale = vw / cVideoW.toDouble()
  val sy = vh / cVideoH.toDouble()
  // Keeps the smaller of the two axis ratios, so the whole video fits inside the view without
  // cropping.
  if(!(scale < sy)) scale = sy
  val m = Matrix()
  // The texture is already stretched to the view, so each axis is scaled from the view's size.
  m.setScale((cVideoW.toDouble() * scale / vw).toFloat(), (cVideoH.toDouble() * scale / vh).toFloat())
  // For a 1000×1000 view and a 1920×1080 video, scale = min(0.5208, 0.9259) = 0.5208. That gives a
  // matrix scale of (1.0, 0.5625) and a translation of (0, 218.75), leaving equal bars above and
  // below.
  m.postTranslate(((vw - cVideoW.toDouble() * scale) / 2.0).toFloat(), ((vh - cVideoH.toDouble() * scale) / 2.0).toFloat())
  tv.setTransform(m)
}

fun showInlineBar(){
  val bar = cBar ?: return
  cBarShown = true
  bar.setVisibility(View.VISIBLE)
  // Alpha is restored to 1 because hideInlineBar sets it to 0.
  bar.setAlpha(1f)
  rearmInlineHide()
}

fun hideInlineBar(){
  val bar = cBar ?: return
  cBarShown = false
  bar.setAlpha(0f)
  bar.setVisibility(View.GONE)
  // Cancels any pending auto-hide so it cannot fire after a manual hide.
  if(cHideR != null) mHandler.removeCallbacks(cHideR!!)
}

// 控制条 3.5 秒后自动隐藏
fun rearmInlineHide(){
  if(cHideR == null) cHideR = CHideR()
  // Removing before posting keeps at most one hide pending, and every call restarts the countdown.
  mHandler.removeCallbacks(cHideR!!)
  mHandler.postDelayed(cHideR!!, 3500)
}

fun startTicker(){
  if(cTickR == null) cTickR = CTickR()
  // Same remove-then-post pattern as rearmInlineHide, with a 400 ms delay; only the first run is
  // scheduled here.
  mHandler.removeCallbacks(cTickR!!)
  mHandler.postDelayed(cTickR!!, 400)
}

fun cLoad(startAt: Int, autoplay: Boolean){
  // The load flags are set before the index check. An out-of-range index clears cPreparing and
  // returns, leaving cPreparedOK false.
  cPreparedOK = false
  cPreparing = true
  cAutoPlay = autoplay
  cStartAt = startAt
  if(cIdx < 0 || cIdx >= cUrls.length){
    cPreparing = false
    return
  }
  if(UTSAndroid.getUniActivity() == null) return
  // An existing player is reused; reset returns it to the idle state so a new data source can be
  // set.
  if(cPlayer == null) cPlayer = MediaPlayer()
  try {
    cPlayer!!.reset()
    // Attaches the TextureView surface when it exists, otherwise the SurfaceHolder. Before either
    // exists, the player is prepared with no output.
    if(cTv != null){ if(cSurf != null) cPlayer!!.setSurface(cSurf!!) } else if(cHolder != null) cPlayer!!.setDisplay(cHolder!!)
    cPlayer!!.setDataSource(cUrls[cIdx])
    cPlayer!!.setOnPreparedListener(CPrepL())
    cPlayer!!.setOnCompletionListener(CCompL())
    cPlayer!!.setOnErrorListener(CErrL())
    cPlayer!!.prepareAsync()
  } catch(e: Exception){ cPreparing = false; toastTip("视频加载失败，检查网络后点播放重试") }
}

fun inlineTogglePlay(){
  val mp = cPlayer ?: return
  // Before preparation completes, a tap records the wish to play and starts a load from cLastPos,
  // unless a load is already running; the bar is then shown.
  if(!cPreparedOK){
    cWantPlay = true
    cAutoPlay = true
    if(!cPreparing) cLoad(cLastPos, true)
    showInlineBar()
    return
  }
  if(cPlaying){
    // Pause and start errors are ignored, and the flag is flipped regardless.
    try { mp.pause() } catch(e: Exception){}
    cPlaying = false
  } else {
    try { mp.start() } catch(e: Exception){}
    cPlaying = true
  }
  setCPlayUI()
  rearmInlineHide()
}

fun inlineToggleBar(){
  if(cBarShown) hideInlineBar() else showInlineBar()
}

// 全屏切换：全屏横屏铺满，退出回到槽位矩形并竖屏
fun inlineToggleFull(){
  val rv = cRootView ?: return
  // The flag flips first; landscape is then requested when entering fullscreen and portrait when
  // leaving.
  cFull = !cFull
  UTSAndroid.getUniActivity()?.setRequestedOrientation(if(cFull) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
  // ensureInline added the root with FrameLayout.LayoutParams, which this cast relies on.
  val lp = rv.getLayoutParams() as FrameLayout.LayoutParams
  if(cFull){
    // Leaving fullscreen restores the last slot rectangle stored by cUpdateSlot.
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT; lp.height = ViewGroup.LayoutParams.MATCH_PARENT; lp.leftMargin = 0; lp.topMargin = 0
  } else {
    // Restores the slot rectangle last stored by cUpdateSlot or ensureInline.
    lp.width = cSlotW; lp.height = cSlotH; lp.leftMargin = cSlotL; lp.topMargin = cSlotT
  }
  rv.setLayoutParams(lp)
  cFsBtn?.setText(if(cFull) "退出" else "全屏")
  showInlineBar()
}

fun ensureInline(x: Number, y: Number, w: Number, h: Number): Boolean {
  // When already mounted, returns true without touching the rectangle, which is why
  // startInlinePlayer follows with cUpdateSlot.
  if(cRootView != null) return true
  val act = UTSAndroid.getUniActivity() ?: return false
  val content = act.findViewById<View>(android.R.id.content)
  // The activity's content view is the parent, falling back to the decor view.
  val parent = (if(content != null) content else act.getWindow().getDecorView()) as ViewGroup
  val root = FrameLayout(act)
  root.setBackgroundColor(Color.parseColor("#10140F"))
  // 视频纹理
  val tex = TextureView(act)
  // The inline player always renders through a TextureView, so cTv is set whenever the view is
  // mounted.
  tex.setSurfaceTextureListener(CTexL())
  root.addView(tex, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  cTv = tex
  // 手势识别
  val gd = GestureDetector(act, CGestL())
  cGd = gd
  gd.setOnDoubleTapListener(CGestDTL())
  // The gesture detector and video touch listener are built here, but the touch listener is
  // attached to the root only in startInlinePlayer.
  cVideoTouch = CVideoTouchL()
  // 底部控制条
  val bar = FrameLayout(act)
  bar.setBackgroundColor(Color.parseColor("#73000000"))
  val barLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44))
  barLp.gravity = Gravity.BOTTOM
  // 播放：居左 36dp
  val pb = Button(act)
  pb.setText("\u25B6\uFE0E"); pb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f); pb.setTextColor(Color.WHITE)
  pb.setBackgroundColor(Color.TRANSPARENT)
  pb.setMinimumHeight(0); pb.setMinimumWidth(0); pb.setPadding(dp(2), 0, dp(2), 0); pb.setStateListAnimator(null)
  val pbLp = FrameLayout.LayoutParams(dp(36), dp(30))
  pbLp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
  pbLp.leftMargin = dp(4)
  bar.addView(pb, pbLp)
  pb.setOnClickListener(CPlayClickL())
  cPlayBtn = pb
  // 全屏：居右，宽 dp(42)
  val fb = Button(act)
  fb.setText("全屏"); fb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f); fb.setTextColor(Color.WHITE)
  fb.setBackgroundColor(Color.TRANSPARENT)
  fb.setMinimumHeight(0); fb.setMinimumWidth(0); fb.setPadding(dp(2), 0, dp(2), 0); fb.setStateListAnimator(null)
  val fbLp = FrameLayout.LayoutParams(dp(42), dp(30))
  fbLp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
  fbLp.rightMargin = dp(4)
  bar.addView(fb, fbLp)
  fb.setOnClickListener(CFsClickL())
  cFsBtn = fb
  // 时间+进度条行：左右让开播放键和全屏键
  val row = LinearLayout(act)
  row.setGravity(Gravity.CENTER_VERTICAL)
  val rowLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44))
  rowLp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
  // Leaves 42dp on the left for the 36dp play button plus its 4dp margin, and 48dp on the right
  // for the 42dp fullscreen button plus its 4dp margin, giving 2dp of spacing on each side.
  rowLp.leftMargin = dp(36 + 6); rowLp.rightMargin = dp(42 + 6); rowLp.topMargin = 0
  bar.addView(row, rowLp)
  val tc = TextView(act)
  tc.setText("0:00"); tc.setTextColor(Color.WHITE); tc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
  row.addView(tc, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
  cCur = tc
  val sk = SeekBar(act)
  // Starts with a range of 0 to 1000, which setScrubBubble reads as milliseconds.
  sk.setMax(1000); sk.setProgress(0)
  // Zero width with weight 1 lets the seek bar fill the row space left between the two time
  // labels.
  row.addView(sk, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
  sk.setOnSeekBarChangeListener(CSeekL())
  cSeek = sk
  val td = TextView(act)
  td.setText("0:00"); td.setTextColor(Color.WHITE); td.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
  row.addView(td, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
  cDur = td
  root.addView(bar, barLp)
  bar.setOnTouchListener(CBarTouchL())
  cBar = bar
  cBarShown = false
  // The bar starts hidden and fully transparent until showInlineBar reveals it.
  bar.setVisibility(View.GONE); bar.setAlpha(0f)
  // 拖动进度气泡
  val bbl = TextView(act)
  bbl.setTextColor(Color.WHITE); bbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
  bbl.setPadding(dp(16), dp(7), dp(16), dp(7))
  val bb = GradientDrawable(); bb.setColor(Color.parseColor("#B3000000")); bb.setCornerRadius(dp(17).toFloat()); bbl.setBackground(bb)
  bbl.setVisibility(View.GONE)
  val bblLp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  bblLp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
  // The bubble sits 54dp above the bottom, clear of the 44dp bar.
  bblLp.bottomMargin = dp(32 + 22)
  root.addView(bbl, bblLp)
  cBubble = bbl
  // 挂进 uni-app 给的槽位矩形（dp 换算）
  cSlotL = dp(x); cSlotT = dp(y); cSlotW = dp(w); cSlotH = dp(h)
  val lp = FrameLayout.LayoutParams(cSlotW, cSlotH)
  lp.gravity = Gravity.TOP or Gravity.START
  lp.leftMargin = cSlotL; lp.topMargin = cSlotT
  parent.addView(root, lp)
  cRootView = root
  // The ticker is started only once the view has been mounted.
  startTicker()
  return true
}

// 更新槽位矩形：已挂载且非全屏时直接改 layout
fun cUpdateSlot(x: Number, y: Number, w: Number, h: Number){
  // The rectangle is stored even when nothing is mounted or the view is fullscreen.
  cSlotL = dp(x); cSlotT = dp(y); cSlotW = dp(w); cSlotH = dp(h)
  val rv = cRootView ?: return
  // In fullscreen the layout stays full size until inlineToggleFull restores the slot.
  if(cFull) return
  val lp = rv.getLayoutParams() as FrameLayout.LayoutParams
  lp.width = cSlotW; lp.height = cSlotH; lp.leftMargin = cSlotL; lp.topMargin = cSlotT
  rv.setLayoutParams(lp)
}

// 内联状态复位
fun cResetState(){
  // Leaves cLastPos, the views and the player untouched; stopInline clears those itself.
  cUrls = UTSArray(); cKey = ""; cPreparedLoop = false
  cIdx = 0; cLoop = false
  cPreparedOK = false; cPreparing = false; cPlaying = false; cScrubbing = false; cAutoPlay = false; cWantPlay = false
  cStartAt = 0; cFull = false
}

fun canDrawOverlays(): Boolean {
  val ctx = UTSAndroid.getAppContext()!!
  // Below API 23 the overlay permission needs no runtime grant, so true is returned without a
  // check.
  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
  return Settings.canDrawOverlays(ctx)
}

fun askOverlayPermission(){
  val act = UTSAndroid.getUniActivity() ?: return
  // Opens the system overlay-permission screen for this package through a "package:" URI.
  val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + act.getPackageName()))
  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
  act.startActivity(intent)
}

fun isFloatShown(): Boolean {
  return mShown
}

fun getFloatIndex(): Number {
  return mIdx
}

// 当前播放位置（秒）：悬浮窗优先，其次内联播放器，最后取内联上次停止的位置
fun getFloatPosition(): Number {
  // The order is: live overlay player, then prepared inline player, then cLastPos. Milliseconds
  // are divided by 1000, so 65432 gives 65.432 s, and a failed read gives 0.
  if(mShown && mPlayer != null){
    try { return mPlayer!!.getCurrentPosition() / 1000.0 } catch(e: Exception){ return 0 }
  }
  val cp = cPlayer
  if(cp != null && cPreparedOK){
    try { return cp.getCurrentPosition() / 1000.0 } catch(e: Exception){ return 0 }
  }
  return cLastPos / 1000.0
}

fun getLastFloatPosition(): Number {
  return mLastPosMs.toDouble() / 1000.0
}

fun prepareInlinePlayer(urls: UTSArray<String>, loop: Boolean, x: Number, y: Number, w: Number, h: Number): Boolean {
  // Preloads without mounting a view. When no view is mounted, cTv and cHolder are null, so cLoad
  // prepares index 0 from 0 ms with no output and autoplay off.
  if(numberEquals(urls.length, 0)) return false
  if(UTSAndroid.getUniActivity() == null) return false
  cUrls = urls
  // The key and loop flag recorded here let startInlinePlayer reuse this player for the same list.
  cKey = urls.join("~")
  cPreparedLoop = loop
  cLoop = loop
  cIdx = 0
  cWantPlay = false
  cLoad(0, false)
  return true
}

fun startInlinePlayer(urls: UTSArray<String>, startSec: Number, loop: Boolean, x: Number, y: Number, w: Number, h: Number): Boolean {
  if(numberEquals(urls.length, 0)) return false
  if(UTSAndroid.getUniActivity() == null) return false
  if(!ensureInline(x, y, w, h)) return false
  cUpdateSlot(x, y, w, h)
  val key = urls.join("~")
  // Rounds to whole milliseconds: 3.2 s gives 3200.
  val startMs = Math.round(startSec * 1000).toInt()
  cUrls = urls
  cLoop = loop
  cWantPlay = true
  // 同一组地址且已预热（或正在预热）时直接复用播放器
  val reuse = cPlayer != null && key == cKey && numberEquals(cIdx, 0) && loop == cPreparedLoop && (cPreparedOK || cPreparing)
  cKey = key
  cPreparedLoop = loop
  if(reuse){
    // Still preparing: only the autoplay flag and start offset for the pending load are updated.
    if(!cPreparedOK){
      cAutoPlay = true
      cStartAt = startMs
    } else {
      // Already prepared: seeks when an offset above 0 is asked for, then starts playback if
      // paused.
      if(startMs > 0){
        try { cPlayer!!.seekTo(startMs) } catch(e: Exception){}
      }
      if(!cPlaying){
        try { cPlayer!!.start(); cPlaying = true } catch(e: Exception){}
        setCPlayUI()
      }
    }
  } else {
    // With no reuse, index 0 is loaded afresh with autoplay on.
    cIdx = 0
    cLoad(startMs, true)
  }
  // Attaches the video touch listener built by ensureInline to the root view.
  if(cVideoTouch != null) cRootView!!.setOnTouchListener(cVideoTouch!!)
  showInlineBar()
  return true
}

fun setInlineFrame(x: Number, y: Number, w: Number, h: Number){
  cUpdateSlot(x, y, w, h)
}

fun inlinePause(){
  val mp = cPlayer ?: return
  // Pause errors are ignored, and cPlaying is cleared regardless.
  try { mp.pause() } catch(e: Exception){}
  cPlaying = false
  setCPlayUI()
}

fun inlineResume(){
  val mp = cPlayer
  // Only a prepared player is resumed; otherwise nothing changes.
  if(mp != null && cPreparedOK){
    try { mp.start() } catch(e: Exception){}
    cPlaying = true
    setCPlayUI()
  }
}

fun getInlineIndex(): Number {
  return cIdx
}

fun stopInline(){
  // Portrait is requested only when the view was fullscreen.
  if(cFull) UTSAndroid.getUniActivity()?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
  // The pending ticker and hide callbacks are removed before the views they use are dropped.
  if(cTickR != null) mHandler.removeCallbacks(cTickR!!)
  if(cHideR != null) mHandler.removeCallbacks(cHideR!!)
  val mp = cPlayer
  if(mp != null){
    // The position is saved before stop and release.
    try { cLastPos = mp.getCurrentPosition() } catch(e: Exception){}
    try { mp.stop() } catch(e: Exception){}
    try { mp.release() } catch(e: Exception){}
    cPlayer = null
  }
  val rv = cRootView
  // Detaches the root from whichever parent holds it.
  if(rv != null && rv.getParent() != null) (rv.getParent() as ViewGroup).removeView(rv)
  cRootView = null
  cHolder = null; cTv = null; cSurf = null; cBar = null; cPlayBtn = null; cFsBtn = null
  cCur = null; cDur = null; cSeek = null; cBubble = null
  cVideoW = 0; cVideoH = 0
  cGd = null; cVideoTouch = null
  cBarShown = false
  cResetState()
}

/**
 * The gc functions return fixed values: empty strings, -1 from gcMeter, and false from gcUpload
 * and startGcRecord; stopGcRecord does nothing.
 */
fun pollGcRecord(): String {
  return ""
}

fun gcBytes(off: Number, len: Number): String {
  return ""
}

fun gcPollUpload(): String {
  return ""
}

fun gcLastPath(): String {
  return ""
}

fun gcMeter(): Number {
  return -1
}

fun gcUpload(text: String, token: String): Boolean {
  return false
}

fun isInlineActive(): Boolean {
  // Inline mode counts as active while its root view exists, from ensureInline until stopInline.
  return cRootView != null
}

fun setInlineLoop(loop: Boolean){
  // Changes only cLoop, not cPreparedLoop, so it has no effect on reuse matching in
  // startInlinePlayer.
  cLoop = loop
}

fun startGcRecord(): Boolean {
  return false
}

fun stopGcRecord(){}

/**
 * Each ByJs function passes its arguments unchanged to the same-named function without the suffix
 * and returns that function's result.
 */
fun showVideoFloatByJs(urls: UTSArray<String>, startSec: Number, loop: Boolean): Boolean { return showVideoFloat(urls, startSec, loop) }
fun startInlinePlayerByJs(urls: UTSArray<String>, startSec: Number, loop: Boolean, x: Number, y: Number, w: Number, h: Number): Boolean { return startInlinePlayer(urls, startSec, loop, x, y, w, h) }
// 更新槽位矩形
fun setInlineFrameByJs(x: Number, y: Number, w: Number, h: Number) { setInlineFrame(x, y, w, h) }
// 暂停
fun inlinePauseByJs() { inlinePause() }
// 恢复
fun inlineResumeByJs() { inlineResume() }
// 取播放中索引
fun getInlineIndexByJs(): Number { return getInlineIndex() }
fun stopInlineByJs() { stopInline() }
fun hideVideoFloatByJs() { hideVideoFloat() }
// 预热：只建播放器并加载，不挂视图
fun prepareInlinePlayerByJs(urls: UTSArray<String>, loop: Boolean, x: Number, y: Number, w: Number, h: Number): Boolean { return prepareInlinePlayer(urls, loop, x, y, w, h) }
// 悬浮窗权限
fun canDrawOverlaysByJs(): Boolean { return canDrawOverlays() }
fun askOverlayPermissionByJs() { askOverlayPermission() }
fun isFloatShownByJs(): Boolean { return isFloatShown() }
fun getFloatIndexByJs(): Number { return getFloatIndex() }
// 当前播放位置（秒）
fun getFloatPositionByJs(): Number { return getFloatPosition() }
fun getLastFloatPositionByJs(): Number { return getLastFloatPosition() }

fun setInlineLoopByJs(loop: Boolean) { setInlineLoop(loop) }

// 录屏相关接口：本平台为空实现
fun startGcRecordByJs(): Boolean { return startGcRecord() }
fun stopGcRecordByJs() { stopGcRecord() }
fun pollGcRecordByJs(): String { return pollGcRecord() }
fun gcBytesByJs(off: Number, len: Number): String { return gcBytes(off, len) }

fun gcUploadByJs(text: String, token: String): Boolean { return gcUpload(text, token) }
fun gcPollUploadByJs(): String { return gcPollUpload() }
fun gcLastPathByJs(): String { return gcLastPath() }
fun gcMeterByJs(): Number { return gcMeter() }

fun isInlineActiveByJs(): Boolean { return isInlineActive() }
