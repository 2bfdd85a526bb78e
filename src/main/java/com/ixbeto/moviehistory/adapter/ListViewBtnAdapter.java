/*
 * Adapts a list of ListViewBtnItem rows for a ListView, showing each row's icon, title and content
 * text in the row layout given to the constructor. The same list is handed to ArrayAdapter and
 * kept as mList, so getItem and getList read the same objects. Clicks only make the adapter tell
 * its views to refresh.
 */
package com.ixbeto.moviehistory.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbeto.moviehistory.ListViewBtnItem;
import com.ixbeto.moviehistory.R;

import java.util.ArrayList;

public class ListViewBtnAdapter extends ArrayAdapter implements View.OnClickListener {
    private ListBtnClickListener listBtnClickListener;
    SQLiteDatabase mDb;
    int resourceId;
    public ArrayList<ListViewBtnItem> mList;

    public ArrayList<ListViewBtnItem> getList() {
        return mList;
    }
    @Override
    public void onClick(View v) {
        // Reports the data as changed and then as invalidated, so attached views redraw from
        // mList.
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Callback that receives the position of the row whose button was pressed.
     */
    public interface ListBtnClickListener {
        void onListBtnClick(int position);
    }

    /**
     * resource is the row layout id that getView inflates, and clickListener is stored for row
     * button presses.
     */
    public ListViewBtnAdapter(Context context, int resource, ArrayList<ListViewBtnItem> list, ListBtnClickListener clickListener) {
        super(context, resource, list);
        resourceId = resource;
        listBtnClickListener = clickListener;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();

        // Reuses a recycled row when one is given; attachToRoot is false because the ListView adds
        // the row itself.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
        }
        ImageView iconImageView = convertView.findViewById(R.id.imageView1);
        TextView titleTextView = convertView.findViewById(R.id.textView1);
        TextView descTextView = convertView.findViewById(R.id.textView2);

        // The cast is needed because the raw ArrayAdapter returns Object from getItem.
        ListViewBtnItem listViewBtnItem = (ListViewBtnItem)getItem(position);

        iconImageView.setImageDrawable(listViewBtnItem.getIcon());
        titleTextView.setText(listViewBtnItem.getTitle());
        descTextView.setText(listViewBtnItem.getContent());

        return convertView;
    }
}
