/*
 * Subclasses implement the calls the Analytics hub forwards. init receives the Application, and
 * endPage receives the page's duration in milliseconds as measured by the hub.
 */
package app.analytics.base;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

/**
 * One analytics backend behind the Analytics hub: events, pages and user properties reach it once
 * it is registered there.
 */
public abstract class AnalyticsTracker {

    public abstract void init(Application application);

    public abstract void logEvent(String event, String category, String label, Map<String, Object> values,
                                  boolean force);

    public abstract void logEventWithValue(String event, String category, String label, long value,
                                           Map<String, Object> values);

    public abstract void startPage(Activity showing, String name);

    public abstract void endPage(Activity goingAway, String name, long duration);

    /**
     * Optional: the default ignores user properties, so a backend without them need not override
     * it.
     */
    public void setUserProperty(String property, String value) {
    }
}
