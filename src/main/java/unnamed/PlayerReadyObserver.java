/*
 * Starts native ad loading for a PlayerFragment. Both kinds watch a Boolean and, on true, call
 * loadAds on the fragment's native ad view model with its host activity. The two branches run the
 * same code. requireActivity throws IllegalStateException if a true value arrives while the
 * fragment is not attached.
 */
package unnamed;

import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment;

import androidx.lifecycle.Observer;

public final class PlayerReadyObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean initialized = (Boolean) t;
                // false leaves ads untouched, and null throws on unboxing.
                if (initialized.booleanValue()) {
                    ((PlayerFragment) this.owner).getNativeAdViewModel().loadAds(((PlayerFragment) this.owner).requireActivity());
                }
                return;
            }
            case 1: {
                Boolean reload = (Boolean) t;
                if (reload.booleanValue()) {
                    ((PlayerFragment) this.owner).getNativeAdViewModel().loadAds(((PlayerFragment) this.owner).requireActivity());
                }
                return;
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException on the first value.
                throw null;
        }
    }

    public PlayerReadyObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
