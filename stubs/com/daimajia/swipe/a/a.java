// Stand-in replacement of the daimajia swipe library's list adapter, not the real one.
// Makes rows with a(position, parent), fills them with a(position, view), and
// remembers each row's SwipeLayout so a() can close every open row.
package com.daimajia.swipe.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class a extends BaseAdapter {
    // SwipeLayouts of the rows made so far (weakly held).
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<>());

    public abstract int a(int position); // id of the row's SwipeLayout

    public abstract View a(int position, ViewGroup parent); // makes a row

    public abstract void a(int position, View convertView); // fills a row

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = a(position, parent);
            View swipe = view.findViewById(a(position));
            if (swipe instanceof SwipeLayout) layouts.add((SwipeLayout) swipe);
        }
        a(position, view);
        return view;
    }

    // Closes every open row.
    public void a() {
        for (SwipeLayout layout : layouts) layout.close();
    }
}
