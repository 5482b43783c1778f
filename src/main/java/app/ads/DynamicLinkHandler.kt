/*
 * Handles the result of a pending dynamic link lookup. If a link is present, it reads its
 * utm_campaign query parameter and logs it as a "store"/"dlink" event, but only while
 * EventTracker.sessionId is below 120. A null result, a missing link or a missing parameter logs
 * nothing.
 */
package app.ads

import android.net.Uri
import app.network.EventTracker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

object DynamicLinkHandler : OnSuccessListener<Any?> {

  override fun onSuccess(result: Any?) {
    if (result != null) {
      result as PendingDynamicLinkData
      val deepLink = result.link?.let {
        Uri.parse(it.toString())
      }
      if (deepLink != null) {
        if (EventTracker.sessionId < 120) {
          val campaign = deepLink.getQueryParameter("utm_campaign")
          if (campaign != null) {
            EventTracker.logEventWithDefaults("store", "dlink", campaign)
          }
        }
      }
    }
  }

}
