/*
 * Backs a swipeable list of saved speed test records. The swipe base class calls generateView to
 * build a row and fillValues to bind a position to it. fillValues stores the position as a tag on
 * the clickable row area, and the click handler reads that tag to send the record to
 * HistoricalDetailsActivity in a bundle. The delete icon reports its position to the registered
 * OnDeleteListener and then closes every open swipe row. The record list is kept by reference, not
 * copied, so the supplier and the adapter share it.
 */
package com.dornelor.speed.test.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.dornelor.speed.test.R;
import com.dornelor.speed.test.model.SpeedRecord;
import com.dornelor.speed.test.myactivity.HistoricalDetailsActivity;
import com.dornelor.speed.test.util.AppStoreHelper;

import java.util.List;

public class SpeedRecordAdapter extends BaseSwipeAdapter implements OnClickListener {
    /**
     * Tag used by every log call from the swipe and click listeners.
     */
    private final String logTag = "chfq";
    private Context context;
    /**
     * Package-visible and null until setDeleteListener runs; while it is null the delete icon only
     * closes rows.
     */
    OnDeleteListener deleteListener;
    private List<SpeedRecord> records;
    /**
     * False by default, so speeds are divided by 1024 until the two-argument setRecords turns it
     * on.
     */
    private boolean useMegabytes;

    public interface OnDeleteListener {
        void onDelete(int i);
    }

    public SpeedRecordAdapter(Context context, List<SpeedRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Keeps the current unit mode; only the list is replaced before the rows are redrawn.
     */
    public void setRecords(List<SpeedRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the unit mode together, so a single redraw reflects both.
     */
    public void setRecords(List<SpeedRecord> records, boolean megabyteMode) {
        this.records = records;
        this.useMegabytes = megabyteMode;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a record's id shifts when an earlier record is
        // removed.
        return position;
    }

    // Id of the swipe layout inside each row.
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.es;
    }

    // Inflates a row and wires the swipe logging and the click that opens the details screen.
    @Override
    public View generateView(int position, final ViewGroup parent) {
        View view = View.inflate(this.context, R.layout.ak, null);
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
        LinearLayout layout_tb = (LinearLayout) view.findViewById(R.id.cd);
        swipeLayout.setSwipeEnabled(true);
        // These callbacks only log each swipe stage and change no state.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                Log.e(SpeedRecordAdapter.this.logTag, "onStartOpen: ");
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                Log.e(SpeedRecordAdapter.this.logTag, "onOpen: ");
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                Log.e(SpeedRecordAdapter.this.logTag, "onStartClose: ");
            }

            @Override
            public void onClose(SwipeLayout layout) {
                Log.e(SpeedRecordAdapter.this.logTag, "onClose: ");
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                Log.e(SpeedRecordAdapter.this.logTag, "onUpdate: ");
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                Log.e(SpeedRecordAdapter.this.logTag, "onHandRelease: ");
            }
        });
        // A tap on an open row closes it.
        swipeLayout.setClickToClose(true);
        layout_tb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reused row shows another record, so its position is read from the tag fillValues sets.
                int i = (Integer) v.getTag();
                Log.e(SpeedRecordAdapter.this.logTag, "onClick: " + i);
                Intent intent = new Intent(SpeedRecordAdapter.this.context, HistoricalDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The record goes under the key listItemData, so the receiving screen must read
                // that same key.
                bundle.putSerializable("listItemData", SpeedRecordAdapter.this.records.get(i));
                intent.putExtras(bundle);
                SpeedRecordAdapter.this.context.startActivity(intent);
            }
        });
        return view;
    }

    // Fills a row; speeds are shown in mega units or kilo units depending on the mode.
    @Override
    public void fillValues(final int position, View convertView) {
        TextView server = (TextView) convertView.findViewById(R.id.bz);
        TextView date = (TextView) convertView.findViewById(R.id.c3);
        TextView my_ip = (TextView) convertView.findViewById(R.id.c1);
        TextView down_speed = (TextView) convertView.findViewById(R.id.c0);
        TextView up_speed = (TextView) convertView.findViewById(R.id.c4);
        ImageView delete = (ImageView) convertView.findViewById(R.id.et);
        // The position is stored boxed as an Integer, and the click handler casts it back, so it
        // must be set before any tap.
        convertView.findViewById(R.id.cd).setTag(position);
        server.setText(this.records.get(position).getServer());
        date.setText(this.records.get(position).getDate());
        my_ip.setText(this.records.get(position).getIp());
        if (this.useMegabytes) {
            // Dividing by 1048576 (1024 × 1024) turns 5242880 into 5.0 before AppStoreHelper.round
            // is applied with 2.
            down_speed.setText(AppStoreHelper.round(this.records.get(position).getDownloadSpeed() / 1048576.0d, 2) + "");
            up_speed.setText(AppStoreHelper.round(this.records.get(position).getUploadSpeed() / 1048576.0d, 2) + "");
        } else {
            // Dividing by 1024 turns the same 5242880 into 5120.0.
            down_speed.setText(AppStoreHelper.round(this.records.get(position).getDownloadSpeed() / 1024.0d, 2) + "");
            up_speed.setText(AppStoreHelper.round(this.records.get(position).getUploadSpeed() / 1024.0d, 2) + "");
        }
        // A new listener is set on every bind and captures this bind's position, so a reused row
        // never reports the record it showed before.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpeedRecordAdapter.this.deleteListener != null) {
                    // The adapter removes nothing itself; the listener's owner changes the list
                    // and calls setRecords.
                    SpeedRecordAdapter.this.deleteListener.onDelete(position);
                }
                // The icon's id matches the check in onClick, so every open swipe row closes after
                // a delete.
                SpeedRecordAdapter.this.onClick(v);
            }
        });
    }

    @Override
    public int getCount() {
        // The shared list is read on each call, so whoever changes it must call setRecords to
        // redraw the rows.
        return this.records.size();
    }

    public SpeedRecord getRecord(int position) {
        return this.records.get(position);
    }

    @Override
    public void onClick(View view) {
        // Only the delete icon triggers closing; any other view passed here does nothing.
        if (view.getId() == R.id.et) {
            closeAllItems();
        }
    }

    public void setDeleteListener(OnDeleteListener onDeleteListener) {
        this.deleteListener = onDeleteListener;
    }
}
