/*
 * Sends analytics to the Umeng SDK. init stores the Application and configures UMConfigure, and
 * both event methods send through MobclickAgent only after that, so events logged before init are
 * silently dropped. In both event methods a non-null category becomes the item_category attribute
 * and a non-null label becomes item_name. startPage and endPage pair an activity resume or pause
 * with a named page start or end.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import app.analytics.base.AnalyticsTracker;

public final class UmengTracker extends AnalyticsTracker {

    /**
     * Set only by init; while it is null both event methods return without sending anything.
     */
    public Application application;

    @Override
    public void init(Application application) {
        this.application = application;

        UMConfigure.init(application.getApplicationContext(),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
    }

    @Override
    public void logEvent(String event, String category, String label, Map<String, Object> values,
                         boolean force) {
        if (application != null) {
            // Holds at most the two attributes added below, hence the initial capacity of 2.
            HashMap<String, String> map = new HashMap<>(2);
            if (category != null) {
                map.put("item_category", category);
            }
            if (label != null) {
                map.put("item_name", label);
            }
            // With neither category nor label, the overload without attributes is used rather than
            // sending an empty map.
            if (map.size() > 0) {
                MobclickAgent.onEvent(application, event, map);
            } else {
                MobclickAgent.onEvent(application, event);
            }
        }
    }

    @Override
    public void logEventWithValue(String event, String category, String label, long value,
                                  Map<String, Object> values) {
        if (application != null) {
            HashMap<String, String> map = new HashMap<>(2);
            if (category != null) {
                map.put("item_category", category);
            }
            if (label != null) {
                map.put("item_name", label);
            }
            // Unlike logEvent, the map is sent even when empty. The long is cast to int, so values
            // beyond int range wrap: 4294967297L arrives as 1.
            MobclickAgent.onEventValue(application, event, map, (int) value);
        }
    }

    @Override
    public void startPage(Activity showing, String name) {
        // Reports the activity resume before the named page start; endPage reports the pause and
        // then the end for the same name.
        MobclickAgent.onResume(showing);
        MobclickAgent.onPageStart(name);
    }

    @Override
    public void endPage(Activity goingAway, String name, long duration) {
        MobclickAgent.onPause(goingAway);
        MobclickAgent.onPageEnd(name);
    }
}
