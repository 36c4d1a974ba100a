/*
 * Lists the records from NotificationRecord.getAll in two-line rows, title above time. A tap opens
 * NotificationActivity with the tapped record as the "notification" extra. The list is reloaded in
 * every onResume, so coming back from the detail screen shows the store's current contents.
 */
package com.utility.app.lock.messaging;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.app.lock.R;
import com.utility.app.lock.a.a.NotificationRecord;

import java.util.List;

/**
 * The stored push notifications, each with its title and time; a tap shows one in full.
 */
public class NotificationListActivity extends ListActivity {

    /**
     * Kept so that a tap indexes the same list the adapter shows.
     */
    private List<NotificationRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        records = NotificationRecord.getAll();
        setListAdapter(new ArrayAdapter<NotificationRecord>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass fills text1 from the item's toString. The next lines overwrite it
                // with the title and fill text2 with the time.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).time);
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, NotificationActivity.class)
                .putExtra("notification", records.get(position)));
    }
}
