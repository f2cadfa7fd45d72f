/*
 * Gives each test a fresh host activity through UTSAndroid and registers a and b as 20 s clips
 * with the shadow media player. JUnit runs these @Before steps before those of a subclass.
 */
package uts.sdk.modules.ptthFloat

import android.app.Activity
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.time.Duration

// The host app's part for the tests: its activity handed to the plug-in, and two 20 s clips the decoder knows.
abstract class HostSetup {
  protected val a = "https://clips.test/a.mp4"
  protected val b = "https://clips.test/b.mp4"
  protected lateinit var act: Activity

  @Before
  fun handInActivity() {
    act = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.hostActivity = act
    // MediaInfo(20000, 0) makes each clip 20 000 ms long and prepared with no delay.
    for (u in listOf(a, b)) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), MediaInfo(20000, 0))
  }

  @After
  fun handBackActivity() {
    // Cleared so that no later test sees this activity.
    UTSAndroid.hostActivity = null
  }

  /**
   * Runs the main-looper work due within ms of the fake clock and advances the clock; idle() runs
   * only the work due now.
   */
  protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
