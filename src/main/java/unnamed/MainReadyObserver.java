/*
 * Starts native ad loading for a MainActivity. Both kinds watch a Boolean and, when it is true,
 * call loadAds on the activity's native ad view model, passing the activity itself. The two
 * branches run identical code and differ only in their kind value; false does nothing.
 */
package unnamed;

import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity;

import androidx.lifecycle.Observer;

public final class MainReadyObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean ready = (Boolean) t;
                // Only true triggers loading; null throws on unboxing.
                if (ready.booleanValue()) {
                    ((MainActivity) this.owner).getNativeAdViewModel().loadAds((MainActivity) this.owner);
                }
                return;
            }
            case 1: {
                Boolean reload = (Boolean) t;
                if (reload.booleanValue()) {
                    ((MainActivity) this.owner).getNativeAdViewModel().loadAds((MainActivity) this.owner);
                }
                return;
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException on the first value.
                throw null;
        }
    }

    public MainReadyObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
