/*
 * Turns the visible-hint calls of a paged fragment into onVisibilityChanged callbacks for
 * subclasses, but only once a subclass has set rootView. A hint that arrives before the view
 * exists is handled by onViewCreated instead. A hidden callback is sent only after a shown one.
 */
package com.dornelor.speed.test.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyFragment extends Fragment {

    protected View rootView;
    private boolean viewCreated;
    private boolean visibleNotified;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.rootView == null) {
            return;
        }
        // Records that a hint came after the view existed, so onViewCreated won't report
        // visibility a second time.
        this.viewCreated = true;
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            this.visibleNotified = true;
        } else if (this.visibleNotified) {
            onVisibilityChanged(false);
            this.visibleNotified = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!this.viewCreated && getUserVisibleHint()) {
            onVisibilityChanged(true);
            this.visibleNotified = true;
        }
    }

    private void resetState() {
        this.viewCreated = false;
        this.visibleNotified = false;
    }

    protected void onVisibilityChanged(boolean visible) {
    }
}
