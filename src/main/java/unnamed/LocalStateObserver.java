/*
 * Observes two Boolean LiveData streams of a LocalFragment, with the branch chosen by kind. Kind
 * numbering is the reverse of the other list fragments: here kind 0 handles the empty flag,
 * switching the multiStateView between EMPTY and CONTENT, and kind 1 handles the loading flag for
 * the refresh_layout spinner. Views are found through findChildView on every change.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;

import easy.radio.scanner.tuner.fmradio.R;
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment;

import androidx.lifecycle.Observer;

public final class LocalStateObserver<T> implements Observer<T> {
    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(T t) {
        switch (this.kind) {
            case 0: {
                Boolean empty = (Boolean) t;
                // true shows the empty state and false the content; null throws on unboxing.
                if (empty) {
                    ((MultiStateView) ((LocalFragment) this.owner).findChildView(R.id.multiStateView)).setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    ((MultiStateView) ((LocalFragment) this.owner).findChildView(R.id.multiStateView)).setViewState(MultiStateView.ViewState.CONTENT);
                }
                return;
            }
            case 1: {
                Boolean loading = (Boolean) t;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ((LocalFragment) this.owner).findChildView(R.id.refresh_layout);
                // A null loading value throws on unboxing.
                swipeRefresh.setRefreshing(loading.booleanValue());
                break;
            }
            default:
                // Any kind other than 0 or 1 throws NullPointerException on the first value.
                throw null;
        }
    }

    /**
     * owner must be a LocalFragment; it is cast on each change.
     */
    public LocalStateObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
