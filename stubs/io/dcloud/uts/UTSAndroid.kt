// Stand-in for the uni-app host bridge (io.dcloud.uts.UTSAndroid), which no registry serves:
// the host app hands in its current activity; the plug-in reads it back.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
  // The host's current activity; null until the host hands one in.
  var hostActivity: Activity? = null

  fun getUniActivity(): Activity? {
    return hostActivity
  }

  fun getAppContext(): Context? {
    return hostActivity?.getApplicationContext()
  }
}
