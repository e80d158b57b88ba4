/*
 * Shows the saved speed test history in a list. Each time the page becomes visible while the
 * datachange preference is set or absent, a background thread reads the history JSON from
 * preferences and refills the list that the adapter shares. It then updates the unit labels and
 * rows on the UI thread. Deleting a row removes it from that list and writes the whole list back
 * as JSON. The paused flag, set in onPause and cleared in onResume, keeps a reload from touching
 * the UI.
 */
package com.dornelor.speed.test.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.adapter.SpeedRecordAdapter;
import com.dornelor.speed.test.adapter.SpeedRecordAdapter.OnDeleteListener;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;

public class HistoryFragment extends LazyFragment implements OnDeleteListener {
    private SpeedRecordAdapter adapter;
    private Gson gson;
    private ListView listView;
    private boolean megabitMode;
    private boolean paused;
    private SharedPreferences prefs;
    private ArrayList<SpeedRecord> records;
    private TextView unitLabelBottom;
    private TextView unitLabelTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from LazyFragment and is inflated only once, but the views, list and
        // adapter below are rebuilt on every call.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.aj, null);
        }
        this.listView = (ListView) this.rootView.findViewById(R.id.cg);
        this.unitLabelTop = (TextView) this.rootView.findViewById(R.id.bn);
        this.unitLabelBottom = (TextView) this.rootView.findViewById(R.id.bo);
        // This fresh empty list is handed to the adapter by reference; loadRecords fills this same
        // instance, so the list stays empty until a load finishes.
        this.records = new ArrayList<>();
        this.adapter = new SpeedRecordAdapter(getContext(), this.records);
        this.listView.setAdapter(this.adapter);
        this.adapter.setDeleteListener(this);
        return this.rootView;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        Log.e("chfq", "==isVisible=2=" + isVisible);
        // datachange defaults to true, so the page always loads the first time it shows if no flag
        // is stored.
        if (isVisible && SharedPrefs.getBoolean(getContext(), "datachange", true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HistoryFragment.this.loadRecords();
                }
            }).start();
        }
    }

    // Runs off the UI thread: reloads the saved history and refreshes the list unless paused, when
    // the change flag stays set for the next time the page shows. The activity is taken once, as
    // the fragment may be detached meanwhile.
    private void loadRecords() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // SWITCH_UNIT defaults to true, so mbps labels are shown when no unit was ever stored.
        this.megabitMode = SharedPrefs.getBoolean(activity, "SWITCH_UNIT", true);
        if (this.paused) {
            return;
        }
        // The flag is cleared before the JSON is read, so later visibility changes skip reloading
        // until something sets it again.
        SharedPrefs.put(activity, "datachange", false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The early return after the mbps labels means the kb/s lines below run only when
                // the mode is off.
                if (HistoryFragment.this.megabitMode) {
                    HistoryFragment.this.unitLabelTop.setText("mbps");
                    HistoryFragment.this.unitLabelBottom.setText("mbps");
                    return;
                }
                HistoryFragment.this.unitLabelTop.setText("kb/s");
                HistoryFragment.this.unitLabelBottom.setText("kb/s");
            }
        });
        this.prefs = activity.getSharedPreferences("speedtext_history", Context.MODE_PRIVATE);
        // A null string means no history was saved, and the list and adapter are then left
        // untouched.
        String jsonString = this.prefs.getString("gsonStr", null);
        this.gson = new Gson();
        if (jsonString != null) {
            this.records.clear();
            // The list is cleared first so a reload replaces entries instead of appending them; a
            // top-level JSON value that is not an array makes getAsJsonArray throw.
            Iterator<JsonElement> it = new JsonParser().parse(jsonString).getAsJsonArray().iterator();
            while (it.hasNext()) {
                this.records.add(this.gson.fromJson(it.next(), SpeedRecord.class));
            }
            // Checked again because parsing can outlast a pause that began after the first check.
            if (!this.paused) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same list is passed back with the mode read from preferences, so
                        // rows redraw in the current unit.
                        HistoryFragment.this.adapter.setRecords(HistoryFragment.this.records, HistoryFragment.this.megabitMode);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.paused) {
            this.paused = false;
        }
    }

    @Override
    public void onDelete(int position) {
        // An out-of-range position removes nothing, but the list is still saved below.
        if (this.records.size() > position) {
            this.records.remove(position);
            this.adapter.setRecords(this.records);
        }
        // loadRecords sets gson only after prefs, so a non-null gson means prefs exists; deletes
        // made before any load are not saved.
        if (this.gson != null) {
            String json = this.gson.toJson(this.records);
            // commit writes synchronously. The stored value is the whole remaining list, so two
            // records left give a two-element JSON array.
            this.prefs.edit().putString("gsonStr", json).commit();
        }
    }

    /**
     * Switches units at once from outside the fragment. The labels are used without a null check,
     * so onCreateView must have run first.
     */
    public void setMegabitMode(boolean mode) {
        this.megabitMode = mode;
        if (this.adapter != null) {
            this.adapter.setRecords(this.records, mode);
        }
        if (mode) {
            this.unitLabelTop.setText("mbps");
            this.unitLabelBottom.setText("mbps");
            return;
        }
        this.unitLabelTop.setText("kb/s");
        this.unitLabelBottom.setText("kb/s");
    }
}
