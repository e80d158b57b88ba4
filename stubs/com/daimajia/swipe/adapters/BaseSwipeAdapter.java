// Stand-in replacement of the daimajia swipe library's list adapter, not the real one.
// Makes rows with generateView, fills them with fillValues, and remembers each
// row's SwipeLayout so closeAllItems can close every open row.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    // SwipeLayouts of the rows made so far (weakly held).
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<>());

    public abstract int getSwipeLayoutResourceId(int position); // id of the row's SwipeLayout

    public abstract View generateView(int position, ViewGroup parent); // makes a row

    public abstract void fillValues(int position, View convertView); // fills a row

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            View swipe = view.findViewById(getSwipeLayoutResourceId(position));
            // Rows are only collected here; the library's adapter also tracks which positions are
            // open and restores that state when a row is reused.
            if (swipe instanceof SwipeLayout) layouts.add((SwipeLayout) swipe);
        }
        fillValues(position, view);
        return view;
    }

    // Closes every open row.
    public void closeAllItems() {
        for (SwipeLayout layout : layouts) layout.close();
    }
}
