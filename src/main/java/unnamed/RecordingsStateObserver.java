/*
 * Observes two Boolean LiveData streams of a RecordingsFragment, with the branch chosen by kind.
 * Kind 0 drives the refresh_layout spinner from a loading flag, and kind 1 switches the
 * multiStateView between EMPTY and CONTENT. Views are looked up through findViewCached each time,
 * so both must be in the fragment's layout when a value arrives.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;

import easy.radio.scanner.tuner.fmradio.R;
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment;

import androidx.lifecycle.Observer;

public final class RecordingsStateObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean loading = (Boolean) t;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ((RecordingsFragment) this.owner).findViewCached(R.id.refresh_layout);
                // A null loading value throws on unboxing.
                swipeRefresh.setRefreshing(loading.booleanValue());
                break;
            }
            case 1: {
                Boolean empty = (Boolean) t;
                // true shows the empty state and false the content; null throws on unboxing.
                if (empty) {
                    ((MultiStateView) ((RecordingsFragment) this.owner).findViewCached(R.id.multiStateView)).setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    ((MultiStateView) ((RecordingsFragment) this.owner).findViewCached(R.id.multiStateView)).setViewState(MultiStateView.ViewState.CONTENT);
                }
                return;
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException on the first value.
                throw null;
        }
    }

    /**
     * owner must be a RecordingsFragment; the cast happens on each change.
     */
    public RecordingsStateObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
