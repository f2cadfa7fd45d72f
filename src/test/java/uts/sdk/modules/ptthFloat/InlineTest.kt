/*
 * Drives the inline player that the plug-in mounts into the host activity, checking its layout,
 * controls, gestures and the shadow media player. start() always passes the slot (10, 20, 300,
 * 170), then runs the looper once so that prepare and start complete. Touches go through the
 * activity's decor view in window coordinates, so the view hierarchy routes them as the system
 * would. cPlayer, cRootView and the control fields are read back from the plug-in after each step.
 * Each test ends with stopInlineByJs, so no player or view carries over.
 */
package uts.sdk.modules.ptthFloat

import android.content.pm.ActivityInfo
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

// The inline player in the host activity, driven as the host page and the user drive it.
@RunWith(RobolectricTestRunner::class)
class InlineTest : HostSetup() {
  @After
  fun tearDown() {
    // Stopping after each test releases the player and detaches the view, so the next test's start
    // mounts afresh.
    stopInlineByJs()
  }

  private fun start(vararg urls: String, startSec: Number = 0, loop: Boolean = false): Boolean {
    // The slot is left 10, top 20, width 300 and height 170, the numbers that slot() is later
    // checked against.
    val ok = startInlinePlayerByJs(_uA(*urls), startSec, loop, 10, 20, 300, 170)
    idle()
    return ok
  }

  private fun state() = shadowOf(cPlayer!!).getState()

  // A touch at (x, y) inside view v, sent through the activity's window as the system sends it.
  private fun touch(v: View, action: Int, x: Float, y: Float) {
    // Shifts the view-local point by the view's offset in the window; a view at (10, 20) in the
    // window turns (50, 40) into (60, 60).
    val loc = IntArray(2)
    v.getLocationInWindow(loc)
    val t = SystemClock.uptimeMillis()
    act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, loc[0] + x, loc[1] + y, 0))
  }

  private fun tap(v: View) {
    touch(v, MotionEvent.ACTION_DOWN, 50f, 40f)
    // The 50 ms between down and up keeps this a short tap, not a long press.
    idle(50)
    touch(v, MotionEvent.ACTION_UP, 50f, 40f)
  }

  /**
   * The root's FrameLayout params hold the slot: the margins give its position, and width and
   * height give its size.
   */
  private fun slot(): FrameLayout.LayoutParams = cRootView!!.getLayoutParams() as FrameLayout.LayoutParams

  @Test
  fun prepareWarmsAPlayerThatStartReuses() {
    // An empty list is refused.
    assertFalse(prepareInlinePlayerByJs(_uA(), false, 10, 20, 300, 170))
    assertTrue(prepareInlinePlayerByJs(_uA(a, b), false, 10, 20, 300, 170))
    idle()
    // Preparing is expected to build no view, only a player left in PREPARED.
    assertNull(cRootView)
    assertEquals(State.PREPARED, state())
    val warmed = cPlayer
    assertTrue(startInlinePlayerByJs(_uA(a, b), 0, false, 10, 20, 300, 170))
    // Starting with the same list reuses the warmed player instance rather than making a new one.
    assertSame(warmed, cPlayer)
    assertEquals(State.STARTED, state())  // started at once: no second prepare
  }

  @Test
  fun startMountsTheViewAtTheSlotAndPlaysFromStartSec() {
    // Refused with an empty list, and also when there is no host activity to mount into.
    assertFalse(start())
    UTSAndroid.hostActivity = null
    assertFalse(start(a))
    UTSAndroid.hostActivity = act
    assertTrue(start(a, b, startSec = 3))
    // The view is mounted directly into the activity's android.R.id.content frame.
    assertSame(act.findViewById<ViewGroup>(android.R.id.content), cRootView!!.getParent())
    val lp = slot()
    assertEquals(listOf(10, 20, 300, 170), listOf(lp.leftMargin, lp.topMargin, lp.width, lp.height))
    assertEquals(State.STARTED, state())
    // A startSec of 3 becomes a position of 3000 ms.
    assertEquals(3000, cPlayer!!.getCurrentPosition())
  }

  @Test
  fun playButtonAndDoubleTapTogglePlay() {
    start(a)
    cPlayBtn!!.performClick()
    assertEquals(State.PAUSED, state())
    assertEquals("▶︎", cPlayBtn!!.getText().toString())
    cPlayBtn!!.performClick()
    assertEquals(State.STARTED, state())
    assertEquals("⏸︎", cPlayBtn!!.getText().toString())
    // The 500 ms pause puts distance between the button clicks and the taps that follow.
    idle(500)
    tap(cRootView!!)
    idle(100)
    // This second down comes 100 ms after the first tap, within the double-tap timeout, and
    // GestureDetector reports a double tap on that down, so playback pauses before any up.
    touch(cRootView!!, MotionEvent.ACTION_DOWN, 50f, 40f)
    assertEquals(State.PAUSED, state())
    assertEquals("▶︎", cPlayBtn!!.getText().toString())
  }

  @Test
  fun tapsToggleTheBarWhichHidesAfterTheLastInteraction() {
    start(a)
    val bar = cBar!!
    assertEquals(View.VISIBLE, bar.getVisibility())
    idle(3000)
    // A tap on the bar's empty right end counts as an interaction and restarts the hide timer.
    touch(bar, MotionEvent.ACTION_DOWN, 298f, 22f)  // right of the fullscreen button
    touch(bar, MotionEvent.ACTION_UP, 298f, 22f)
    idle(3000)
    assertEquals(View.VISIBLE, bar.getVisibility())
    idle(600)
    // Still visible 3000 ms after that tap and gone by 3600 ms, so the bar hides between those
    // times after the last interaction.
    assertEquals(View.GONE, bar.getVisibility())
    tap(cRootView!!)
    idle(400)  // the single tap is confirmed once no second tap follows
    assertEquals(View.VISIBLE, bar.getVisibility())
    // A second single tap on the view hides the bar again.
    tap(cRootView!!)
    idle(400)
    assertEquals(View.GONE, bar.getVisibility())
  }

  @Test
  fun tickerFollowsThePlayerAndTheSeekBarSeeksOnRelease() {
    start(a)
    idle(3400)
    // 3.4 s is shown as 0:03, in whole seconds rounded down, and the 20000 ms duration as 0:20.
    assertEquals("0:03", cCur!!.getText().toString())
    assertEquals("0:20", cDur!!.getText().toString())
    val sk = cSeek!!
    // The seek bar counts in milliseconds, with its max equal to the clip length.
    assertEquals(20000, sk.getMax())
    assertTrue(sk.getProgress() in 3000..3400)
    val pos = cPlayer!!.getCurrentPosition()
    // The middle of the track between the paddings maps to half of 20000, that is 10000 ms, which
    // the bubble shows as 0:10 / 0:20.
    val mid = sk.getPaddingLeft() + (sk.getWidth() - sk.getPaddingLeft() - sk.getPaddingRight()) / 2f
    touch(sk, MotionEvent.ACTION_DOWN, mid, 5f)
    assertEquals("0:10 / 0:20", cBubble!!.getText().toString())
    assertEquals(View.VISIBLE, cBubble!!.getVisibility())
    assertTrue(cPlayer!!.getCurrentPosition() < 5000)  // no seek while dragging
    touch(sk, MotionEvent.ACTION_UP, mid, 5f)
    idle()
    // Only the release seeks, to 10000 ms, and hides the bubble.
    assertEquals(10000, cPlayer!!.getCurrentPosition())
    assertEquals(View.GONE, cBubble!!.getVisibility())
  }

  @Test
  fun fullscreenButtonFillsTheParentInLandscapeAndExitsToTheSlot() {
    start(a)
    cFsBtn!!.performClick()
    // -1 is MATCH_PARENT, so fullscreen fills the parent with zero margins.
    assertEquals(listOf(0, 0, -1, -1), listOf(slot().leftMargin, slot().topMargin, slot().width, slot().height))
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation())
    assertEquals("退出", cFsBtn!!.getText().toString())
    setInlineFrameByJs(5, 6, 200, 110)  // only stored while fullscreen
    assertEquals(-1, slot().width)
    cFsBtn!!.performClick()
    // On exit, the frame stored during fullscreen is applied, not the slot in use before it.
    assertEquals(listOf(5, 6, 200, 110), listOf(slot().leftMargin, slot().topMargin, slot().width, slot().height))
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation())
    assertEquals("全屏", cFsBtn!!.getText().toString())
  }

  @Test
  fun setInlineFrameMovesAndResizesTheView() {
    start(a)
    setInlineFrameByJs(30, 40, 160, 90)
    assertEquals(listOf(30, 40, 160, 90), listOf(slot().leftMargin, slot().topMargin, slot().width, slot().height))
  }

  @Test
  fun playlistMovesOnThenRestartsAndReportsBadClips() {
    start(a, b)
    assertEquals(0, getInlineIndexByJs().toInt())
    idle(20000)
    assertEquals(1, getInlineIndexByJs().toInt())
    assertEquals(DataSource.toDataSource(b), shadowOf(cPlayer!!).getDataSource())
    assertEquals(State.STARTED, state())
    idle(20000)  // the last clip restarts
    assertEquals(1, getInlineIndexByJs().toInt())
    assertEquals(State.STARTED, state())
    assertEquals(0, cPlayer!!.getCurrentPosition())
    stopInlineByJs()
    start(a, b, loop = true)
    idle(20000)
    assertEquals(0, getInlineIndexByJs().toInt())
    assertEquals(State.STARTED, state())
    stopInlineByJs()
    start("https://clips.test/missing.mp4")
    assertEquals("视频加载失败，检查网络后点播放重试", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun videoIsFittedToTheViewKeepingItsAspect() {
    startInlinePlayerByJs(_uA(a), 0, false, 10, 20, 300, 170)
    // The shadow's video size is set before idle(), so prepare reports 1920×1080.
    ReflectionHelpers.setField(shadowOf(cPlayer!!), "videoWidth", 1920)
    ReflectionHelpers.setField(shadowOf(cPlayer!!), "videoHeight", 1080)
    idle()
    val tv = cTv!!
    tv.getSurfaceTextureListener()!!.onSurfaceTextureSizeChanged(SurfaceTexture(0), tv.getWidth(), tv.getHeight())
    val shown = RectF(0f, 0f, 300f, 170f)
    tv.getTransform(Matrix()).mapRect(shown)
    // 1920×1080 scaled to the 300 px width gives 168.75 px of height, centred with (170 - 168.75)
    // / 2 = 0.625 px above and below.
    assertEquals(RectF(0f, 0.625f, 300f, 169.375f), shown)
  }

  @Test
  fun pauseAndResume() {
    start(a)
    // The JS pause and resume calls also switch the play button's label.
    inlinePauseByJs()
    assertEquals(State.PAUSED, state())
    assertEquals("▶︎", cPlayBtn!!.getText().toString())
    inlineResumeByJs()
    assertEquals(State.STARTED, state())
    assertEquals("⏸︎", cPlayBtn!!.getText().toString())
  }

  @Test
  fun stopReleasesRemovesAndStartsAfresh() {
    start(a, b)
    assertTrue(isInlineActiveByJs())
    idle(2500)
    // Fullscreen is entered first, so the test can check that stop puts the orientation back to
    // portrait.
    cFsBtn!!.performClick()
    val mp = shadowOf(cPlayer!!)
    val root = cRootView!!
    val pos = cPlayer!!.getCurrentPosition()
    stopInlineByJs()
    assertFalse(isInlineActiveByJs())
    assertEquals(State.END, mp.getState())
    assertNull(root.getParent())
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation())
    // After stop, the float position reports the inline player's last position in seconds.
    assertEquals(pos / 1000.0, getFloatPositionByJs().toDouble(), 0.001)
    // A new start with a new list begins again at index 0 and plays b.
    assertTrue(start(b))
    assertEquals(0, getInlineIndexByJs().toInt())
    assertEquals(DataSource.toDataSource(b), shadowOf(cPlayer!!).getDataSource())
  }

  @Test
  fun setInlineLoopRestartsTheClipInsteadOfMovingOn() {
    start(a, b)
    // Turning loop on for the running player makes clip a restart at its end instead of moving on
    // to b.
    setInlineLoopByJs(true)
    idle(20000)
    assertEquals(0, getInlineIndexByJs().toInt())
    assertEquals(State.STARTED, state())
  }
}
