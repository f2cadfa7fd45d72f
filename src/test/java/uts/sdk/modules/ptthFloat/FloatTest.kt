/*
 * Drives the floating overlay through the plug-in's JS-facing functions under Robolectric, then
 * checks the added window, its buttons and the shadow media player. Each test starts with the
 * overlay grant on and ends with the float hidden, so no window or player carries over to the next
 * one. show() does the system's part by firing the SurfaceView callbacks, then runs the looper,
 * after which the first clip is expected to be playing. Touches go straight to the float's root
 * view in its own coordinates. The host activity and the two 20 s clips come from HostSetup.
 */
package uts.sdk.modules.ptthFloat

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.dcloud.uts._uA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource

// The floating overlay window, driven as the host app and the user drive it.
@RunWith(RobolectricTestRunner::class)
class FloatTest : HostSetup() {
  @Before
  fun setUp() {
    // The overlay grant is on by default; tests that need it refused turn it off themselves.
    ShadowSettings.setCanDrawOverlays(true)
  }

  @After
  fun tearDown() {
    // Hiding after each test removes the window and releases the player, so windows() and the
    // shadow player start empty in the next test.
    hideVideoFloatByJs()
  }

  /**
   * The views the shadow window manager still holds: windows that were added and not yet removed.
   */
  private fun windows(): List<View?> = Shadow.extract<ShadowWindowManagerImpl>(act.getSystemService(Context.WINDOW_SERVICE)).getViews()

  // Fires the SurfaceView's surfaceCreated, as the system does once the window is up.
  private fun createSurface() {
    // Child 0 of the float root is the SurfaceView, and Robolectric's fake holder never fires its
    // callbacks on its own.
    val holder = shadowOf(mRoot!!.getChildAt(0) as SurfaceView).getFakeSurfaceHolder()
    for (cb in holder.getCallbacks()) cb.surfaceCreated(holder)
  }

  /**
   * Returns false as soon as the plug-in refuses, so no surface is faked for a window that was
   * never added; otherwise the surface is created and queued work such as prepare and start runs.
   */
  private fun show(vararg urls: String, startSec: Number = 0, loop: Boolean = false): Boolean {
    if (!showVideoFloatByJs(_uA(*urls), startSec, loop)) return false
    createSurface()
    idle()
    return true
  }

  private fun player() = shadowOf(mPlayer!!)

  /**
   * Pops the next intent the activity started, so a second call sees only later starts; null means
   * nothing was started.
   */
  private fun started(): Intent? = Shadow.extract<ShadowActivity>(act).getNextStartedActivity()

  /**
   * Child 1 of the root is the button bar; first{} throws if no button has the label, which makes
   * a lookup an assertion in itself.
   */
  private fun button(label: String): Button {
    val bar = mRoot!!.getChildAt(1) as ViewGroup
    return (0 until bar.getChildCount()).map { bar.getChildAt(it) as Button }.first { it.getText().toString() == label }
  }

  private fun touch(v: View, action: Int, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    // Coordinates are in the root view's own space, and the event goes to that view directly, not
    // through a window.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
  }

  /**
   * Registers host.Main as the package's launcher activity, so the back-to-app action has an
   * activity to resolve and start.
   */
  private fun launcher() {
    val cn = ComponentName(act.getPackageName(), "host.Main")
    val pm = shadowOf(act.getPackageManager())
    pm.addActivityIfNotPresent(cn)
    pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }

  @Test
  fun overlayPermissionIsReportedAndAskedFor() {
    assertTrue(canDrawOverlaysByJs())
    ShadowSettings.setCanDrawOverlays(false)
    assertFalse(canDrawOverlaysByJs())
    askOverlayPermissionByJs()
    val i = started()!!
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction())
    assertEquals("package:" + act.getPackageName(), i.getDataString())
    // NEW_TASK is expected because the settings screen is started from a non-activity context.
    assertTrue(i.getFlags() and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }

  @Test
  fun showAddsTheWindowAndPlaysTheFirstClip() {
    assertTrue(show(a, b))
    val p = mParams!!
    // The window is 240 wide and 135 + 34 tall, 8 px from the right edge at y 90; on a 320 px wide
    // display x is 320 - 240 - 8 = 72.
    assertEquals(240, p.width)
    assertEquals(135 + 34, p.height)
    assertEquals(act.getResources().getDisplayMetrics().widthPixels - 240 - 8, p.x)
    assertEquals(90, p.y)
    assertTrue(windows().contains(mRoot))
    // Each lookup throws if its label is missing, so this checks that all three bar buttons exist.
    for (label in listOf("回App", "⏸︎ 暂停", "✕ 关闭")) button(label)
    assertEquals(DataSource.toDataSource(a), player().getDataSource())
    assertEquals(State.STARTED, player().getState())
    assertTrue(isFloatShownByJs())
    // After 3 s of looper time the shadow player has played 3000 ms, which the position reports as
    // 3.0 seconds.
    idle(3000)
    assertEquals(3.0, getFloatPositionByJs().toDouble(), 0.001)
    assertEquals(0, getFloatIndexByJs().toInt())
  }

  @Test
  fun showSeeksToTheStartAndPlaysOnSeekCompleteOrAfterTimeout() {
    assertTrue(show(a, startSec = 12.5))
    assertEquals(12500, mPlayer!!.getCurrentPosition())
    assertEquals(State.STARTED, player().getState())
    hideVideoFloatByJs()
    showVideoFloatByJs(_uA(a), 12.5, false)
    // A negative seek delay leaves the seek pending for good, so only the plug-in's fallback timer
    // can start playback.
    player().setSeekDelay(-1)  // the seek never completes
    createSurface()
    idle()  // the clip is prepared and the seek begins; the fallback counts from here
    idle(1400)
    // Still only prepared 1400 ms after the seek began and started by 1500 ms, so the fallback
    // fires somewhere in between.
    assertEquals(State.PREPARED, player().getState())
    idle(100)
    assertEquals(State.STARTED, player().getState())
  }

  @Test
  fun showRefusesWithoutAWindowAndReplacesAnOpenOne() {
    // An empty list is refused even with the grant on; without the grant no window is added at
    // all.
    assertFalse(showVideoFloatByJs(_uA(), 0, false))
    ShadowSettings.setCanDrawOverlays(false)
    assertFalse(showVideoFloatByJs(_uA(a), 0, false))
    assertNull(mRoot)
    ShadowSettings.setCanDrawOverlays(true)
    show(a)
    val first = mRoot
    // Showing again while a float is open is expected to remove the old window and add a new one
    // that plays b.
    show(b)
    assertFalse(windows().contains(first))
    assertTrue(windows().contains(mRoot))
    assertEquals(DataSource.toDataSource(b), player().getDataSource())
  }

  @Test
  fun emulatorRendersThroughATextureView() {
    // With the brand set to "generic", the plug-in is expected to render through a TextureView and
    // load nothing until its texture becomes available.
    ShadowBuild.setBrand("generic")
    assertTrue(showVideoFloatByJs(_uA(a), 0, false))
    val tv = mTv!!
    assertEquals(null, player().getDataSource())  // no surface yet: nothing loads
    tv.getSurfaceTextureListener()!!.onSurfaceTextureAvailable(SurfaceTexture(0), 240, 135)
    idle()
    assertEquals(State.STARTED, player().getState())
  }

  @Test
  fun playButtonPausesAndResumes() {
    show(a)
    val toggle = button("⏸︎ 暂停")
    toggle.performClick()
    assertEquals(State.PAUSED, player().getState())
    assertEquals("▶︎ 播放", toggle.getText().toString())
    toggle.performClick()
    assertEquals(State.STARTED, player().getState())
    assertEquals("⏸︎ 暂停", toggle.getText().toString())
  }

  @Test
  fun backButtonOpensTheAppAndCloses() {
    launcher()
    show(a)
    val root = mRoot
    button("回App").performClick()
    val i = started()!!
    assertEquals("host.Main", i.getComponent()!!.getClassName())
    assertTrue(i.getFlags() and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    // Going back to the app is expected to start host.Main and close the float in the same step.
    assertFalse(windows().contains(root))
    assertFalse(isFloatShownByJs())
  }

  @Test
  fun closeButtonOnlyCloses() {
    launcher()
    show(a)
    val root = mRoot
    button("✕ 关闭").performClick()
    // The close button starts nothing, even with a launcher activity registered.
    assertNull(started())
    assertFalse(windows().contains(root))
    assertFalse(isFloatShownByJs())
  }

  @Test
  fun dragMovesTheWindowAndATapGoesBackToTheApp() {
    launcher()
    show(a)
    val root = mRoot!!
    val x0 = mParams!!.x; val y0 = mParams!!.y
    touch(root, MotionEvent.ACTION_DOWN, 100f, 100f)
    touch(root, MotionEvent.ACTION_MOVE, 70f, 140f)
    // The move from (100, 100) to (70, 140) shifts the window by the same amounts, -30 and +40.
    assertEquals(x0 - 30, mParams!!.x)
    assertEquals(y0 + 40, mParams!!.y)
    touch(root, MotionEvent.ACTION_UP, 70f, 140f)
    // Lifting after a drag neither closes the float nor opens the app.
    assertTrue(isFloatShownByJs())
    assertNull(started())
    touch(root, MotionEvent.ACTION_DOWN, 100f, 100f)
    // A move of (6, -8), 10 px in all, still counts as a tap, which opens host.Main and removes
    // the window.
    touch(root, MotionEvent.ACTION_MOVE, 106f, 92f)
    touch(root, MotionEvent.ACTION_UP, 106f, 92f)
    assertEquals("host.Main", started()!!.getComponent()!!.getClassName())
    assertFalse(windows().contains(root))
  }

  @Test
  fun playlistMovesOnThenRestartsAndReportsBadClips() {
    show(a, b)
    // At the end of the 20 s clip a, the float moves on to b.
    idle(20000)
    assertEquals(1, getFloatIndexByJs().toInt())
    assertEquals(DataSource.toDataSource(b), player().getDataSource())
    assertEquals(State.STARTED, player().getState())
    idle(20000)  // the last clip restarts
    assertEquals(1, getFloatIndexByJs().toInt())
    assertEquals(State.STARTED, player().getState())
    // With loop off, the last clip starts again from position 0 and the index stays at 1.
    assertEquals(0, mPlayer!!.getCurrentPosition())
    // With loop on, the end of b wraps back to index 0.
    show(a, b, loop = true)
    idle(20000)
    assertEquals(0, getFloatIndexByJs().toInt())
    assertEquals(State.STARTED, player().getState())
    // No media info is registered for this URL, so the shadow player reports an error and the
    // plug-in is expected to show this toast.
    show("https://clips.test/missing.mp4")
    assertEquals("悬浮窗无法打开该视频，请检查网络", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun hideReleasesAndRemembersThePosition() {
    show(a)
    idle(4000)
    val mp = player()
    val root = mRoot
    hideVideoFloatByJs()
    // Hiding is expected to release the player (END), remove the window and keep the 4 s position
    // for getLastFloatPositionByJs.
    assertEquals(State.END, mp.getState())
    assertFalse(windows().contains(root))
    assertFalse(isFloatShownByJs())
    assertEquals(4.0, getLastFloatPositionByJs().toDouble(), 0.001)
  }
}
