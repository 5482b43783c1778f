/*
 * Reacts to Boolean LiveData on a MainActivity. On true, kind 1 requests the permission with the
 * request code MainActivity.PERMISSION_REQUEST_LOCATION, so the result returns to that activity
 * under that code. Each true value then writes a timing entry through TraceResult.
 */
package unnamed;

import android.Manifest;
import android.os.Build;

import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity;

import java.util.Objects;

import androidx.lifecycle.Observer;

import androidx.core.app.ActivityCompat;

import debug.trace.TraceResult;

/**
 * Kind 0 shows or hides the mini player of a MainActivity owner, and kind 1 asks for coarse location. Other
 * kinds throw NullPointerException.
 */
public final class LocationPermissionObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T value) {
        switch (this.kind) {
            case 0: {
                // The Boolean is passed on boxed, without unboxing here.
                MainActivity.updateMiniPlayerVisibility((MainActivity) this.owner, (Boolean) value);
                return;
            }
            case 1: {
                Boolean request = (Boolean) value;
                // false does nothing; a null value throws on unboxing.
                if (request) {
                    MainActivity activity = (MainActivity) this.owner;
                    Objects.requireNonNull(activity);
                    // Start time for the trace entry written after the permission check.
                    long start = System.currentTimeMillis();
                    // Below API 23 there is no rationale check, so the permission is always requested
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) : true) {
                        // The permission result is delivered to the activity's permission callback
                        // with this request code.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MainActivity.PERMISSION_REQUEST_LOCATION);
                    }
                    // Logs the elapsed milliseconds with the labels MainActivity,
                    // requestLocationPermission and void, whether or not a request was made.
                    TraceResult.print("MainActivity", "requestLocationPermission", System.currentTimeMillis() - start, "void");
                }
                return;
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException on the first value.
                throw null;
        }
    }

    public LocationPermissionObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
