package app.settings.premium

import app.network.EventTracker
import app.prefs.UserPrefs
import app.station.model.StationListType

class SyncPushTypeCoroutine(
    private val pushType: StationListType
) {

    /**
     * Sends pushType.apiValue as the push_type user property.
     * It is stored first under push_type, which UserPrefs.getPushType() returns.
     */
    fun syncPushType() {
        UserPrefs.user.putString("push_type", pushType.apiValue)
        EventTracker.setUserProperty(
            property = "push_type",
            value = pushType.apiValue
        )
    }

    fun sync() = syncPushType()
}

/** Syncs [pushType] as the settings screens' alert choice. */
fun syncPushType(pushType: StationListType) = SyncPushTypeCoroutine(pushType).syncPushType()
