package uts.sdk.modules.ptthFloat

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.SurfaceView
import android.view.ViewGroup
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.time.Duration

// The example start: does the host app's part under Robolectric and prints what the plug-in answers.
// It asserts nothing and is left out of `mvn test` (its name matches no test pattern); the README runs it:
// mvn -B test -Dtest=HostExample -Dptth.clips=URL1,URL2 -Dptth.clipMs=LENGTH
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() {
    val urls = System.getProperty("ptth.clips", "").split(",").filter { it.isNotEmpty() }
    val clipMs = System.getProperty("ptth.clipMs", "10000").toInt()
    // The host app: its current activity, the decoder's knowledge of the clips, and the user's overlay grant.
    val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.hostActivity = act
    for (u in urls) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), MediaInfo(clipMs, 0))
    ShadowSettings.setCanDrawOverlays(true)
    val looper = shadowOf(Looper.getMainLooper())

    val list = _uA(*urls.toTypedArray())
    println("startInlinePlayerByJs -> " + startInlinePlayerByJs(list, 0, false, 0, 0, 320, 180))
    val shown = showVideoFloatByJs(list, 0, false)
    println("showVideoFloatByJs -> " + shown)
    if (shown) {
      // The system creates the float's surface once its window is up; Robolectric leaves that to the host.
      val window = Shadow.extract<ShadowWindowManagerImpl>(act.getSystemService(Context.WINDOW_SERVICE)).getViews().last() as ViewGroup
      val holder = shadowOf(window.getChildAt(0) as SurfaceView).getFakeSurfaceHolder()
      for (cb in holder.getCallbacks()) cb.surfaceCreated(holder)
    }
    val total = clipMs.toLong() * urls.size + 1000
    val step = maxOf(1000L, total / 20)
    var t = 0L
    while (t <= total) {
      looper.idleFor(Duration.ofMillis(if (t == 0L) 0 else step))
      println("t=" + t / 1000.0 + "s inline active=" + isInlineActiveByJs() + " index=" + getInlineIndexByJs() +
        " | float shown=" + isFloatShownByJs() + " index=" + getFloatIndexByJs() + " position=" + getFloatPositionByJs() + "s")
      t += step
    }
    hideVideoFloatByJs()
    println("hideVideoFloatByJs: shown=" + isFloatShownByJs() + " last position=" + getLastFloatPositionByJs() + "s")
    stopInlineByJs()
    println("stopInlineByJs: active=" + isInlineActiveByJs() + " position=" + getFloatPositionByJs() + "s")
    UTSAndroid.hostActivity = null
  }
}
