/*
 * Drives the multiStateView of a SearchFragment from two Boolean LiveData streams. Kind 0 switches
 * to LOADING only when the flag is true, and never leaves that state on false. Kind 1 sets EMPTY
 * for true and CONTENT for false. Both kinds write to the same view, so the last value delivered
 * decides what is shown.
 */
package unnamed;

import com.kennyc.view.MultiStateView;

import easy.radio.scanner.tuner.fmradio.R;
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment;

import androidx.lifecycle.Observer;

public final class SearchViewStateObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean loading = (Boolean) t;
                // false leaves the current state as it is; null throws on unboxing.
                if (loading) {
                    ((MultiStateView) ((SearchFragment) this.owner).findViewCached(R.id.multiStateView)).setViewState(MultiStateView.ViewState.LOADING);
                }
                return;
            }
            case 1: {
                Boolean empty = (Boolean) t;
                // This branch also moves the view out of LOADING, to EMPTY or CONTENT.
                if (empty) {
                    ((MultiStateView) ((SearchFragment) this.owner).findViewCached(R.id.multiStateView)).setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    ((MultiStateView) ((SearchFragment) this.owner).findViewCached(R.id.multiStateView)).setViewState(MultiStateView.ViewState.CONTENT);
                }
                return;
            }
            default:
                // Any kind other than 0 or 1 throws NullPointerException on the first value.
                throw null;
        }
    }

    /**
     * owner must be a SearchFragment; it is cast on every change.
     */
    public SearchViewStateObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
