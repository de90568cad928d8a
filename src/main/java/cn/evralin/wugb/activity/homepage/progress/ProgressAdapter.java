/*
 * Adapter for a list view of loan progress entries: getView reuses or inflates a row and fills it
 * with the entry's title, content and time, which is formatted as date and minutes.
 */
package cn.evralin.wugb.activity.homepage.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.evralin.wugb.R;

/**
 * Rows of the loan progress timeline. It shows the list it was given, so the caller refills that
 * list and calls notifyDataSetChanged().
 */
public class ProgressAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given, not copied, so changes to the caller's list show after
     * notifyDataSetChanged().
     */
    private final List<BorrowProgressInfo> list;
    /**
     * One formatter per adapter, using the device locale; time is read as epoch milliseconds
     * through new Date(long).
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ProgressAdapter(Context context, List<BorrowProgressInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BorrowProgressInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text field is overwritten below, so no old
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_item_progress, parent, false);
        }
        BorrowProgressInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_progress_title)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.item_progress_content)).setText(info.content);
        ((TextView) convertView.findViewById(R.id.item_progress_time)).setText(format.format(new Date(info.time)));
        return convertView;
    }
}
