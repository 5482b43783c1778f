/*
 * Stand-in for com.kennyc.view.MultiStateView (not served by any registry here), written from this
 * app's callers and layouts: a FrameLayout whose XML child is the content, with optional loading,
 * empty and error layouts (attributes msv_loadingView, msv_emptyView, msv_errorView); viewState
 * shows the view of one state and hides the others.
 */
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;

public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, ERROR, EMPTY }

    private static final String[] STATE_ATTRS = {"msv_loadingView", "msv_errorView", "msv_emptyView"};

    private final View[] stateViews = new View[STATE_ATTRS.length];
    private View contentView;
    /**
     * Always starts as CONTENT; the library takes the first state from an msv_viewState attribute,
     * which is not read here.
     */
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) return;
        // The attributes belong to the app's package; obtainStyledAttributes wants their ids sorted.
        int[] ids = new int[STATE_ATTRS.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getResources().getIdentifier(STATE_ATTRS[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted, defStyleAttr, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) continue;
            int layout = a.getResourceId(Arrays.binarySearch(sorted, ids[i]), 0);
            if (layout != 0) {
                View view = inflater.inflate(layout, this, false);
                stateViews[i] = view;
                super.addView(view, -1, view.getLayoutParams());
                view.setVisibility(GONE);
            }
        }
        a.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first view added from the layout (not a state view) is the content.
        if (contentView == null) {
            contentView = child;
        }
        super.addView(child, index, params);
        showState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        if (state != viewState) {
            viewState = state;
            showState();
        }
    }

    /** The view shown for a state, or null when the layout gives none. */
    public View getView(ViewState state) {
        switch (state) {
            case LOADING: return stateViews[0];
            case ERROR: return stateViews[1];
            case EMPTY: return stateViews[2];
            default: return contentView;
        }
    }

    private void showState() {
        View shown = getView(viewState);
        if (contentView != null) contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        for (View view : stateViews) {
            if (view != null) view.setVisibility(view == shown ? VISIBLE : GONE);
        }
    }
}
