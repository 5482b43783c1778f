/*
 * Observes two Boolean LiveData streams of a CountryFragment, with the branch chosen by kind. Kind
 * 0 turns the refresh_layout spinner on or off, and kind 1 sets the multiStateView to EMPTY for
 * true and CONTENT for false. Views are looked up through findCachedView on each change, so both
 * must exist in the fragment's layout whenever a value is delivered.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;

import easy.radio.scanner.tuner.fmradio.R;
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment;

import androidx.lifecycle.Observer;

public final class CountryStateObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean loading = (Boolean) t;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ((CountryFragment) this.owner).findCachedView(R.id.refresh_layout);
                // A null loading value throws on unboxing.
                swipeRefresh.setRefreshing(loading.booleanValue());
                return;
            }
            case 1: {
                Boolean empty = (Boolean) t;
                // Each change replaces the whole view state, so a later false undoes an earlier
                // EMPTY.
                if (empty) {
                    ((MultiStateView) ((CountryFragment) this.owner).findCachedView(R.id.multiStateView)).setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    ((MultiStateView) ((CountryFragment) this.owner).findCachedView(R.id.multiStateView)).setViewState(MultiStateView.ViewState.CONTENT);
                }
                return;
            }
            default:
                // Kinds outside 0 and 1 throw NullPointerException on the first value.
                throw null;
        }
    }

    /**
     * owner must be a CountryFragment; it is cast on every change.
     */
    public CountryStateObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
