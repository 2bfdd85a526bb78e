/*
 * Lists three courses under a header that cannot be selected, built from the course_name and
 * course_desc arrays. Tapping a course sends its title and a position code back with
 * StartActivity.RESULT_SELECT_COURSE and closes the screen. A "Lang" extra of 1 switches resources
 * to Korean before the arrays are read. Taps on a row's button reach onListBtnClick through
 * ListViewBtnAdapter and only show a toast.
 */
package com.ixbeto.moviehistory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixbeto.moviehistory.adapter.ListViewBtnAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class CourseSelectActivity extends Activity
        implements ListViewBtnAdapter.ListBtnClickListener{

    ListView mList;

    String[] listTitle;
    String[] listContent;
    SimpleCursorAdapter mAdapter;

    @Override
    public void onCreate (Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_select_course);

        Intent intent = getIntent();
        if((intent.getExtras()) != null) {
            int lang = intent.getExtras().getInt("Lang");
            if(lang == 1)
                setKorLang();
        }

        // The arrays are read after setKorLang, so Korean texts are used when Lang is 1. Each
        // array needs at least three entries for loadItems.
        listTitle = getResources().getStringArray(R.array.course_name);
        listContent = getResources().getStringArray(R.array.course_desc);

        ArrayList<ListViewBtnItem> items = new ArrayList<ListViewBtnItem>() ;
        loadItems(items);

        ListViewBtnAdapter adapter;
        adapter = new ListViewBtnAdapter(this, R.layout.listview_btn_item, items, this);

        mList = this.findViewById(R.id.list);
        mList.setAdapter(adapter);
        addHeader();

        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(itemClickListenerOfList);

    }

    @Override
    public void onListBtnClick(int position) {
        // The adapter's position is zero-based, so position 0 shows "1 Item is selected..".
        Toast.makeText(this, Integer.toString(position+1) + " Item is selected..", Toast.LENGTH_SHORT).show() ;
    }

    /**
     * Appends one item for each of the first three titles and descriptions, each with the same
     * history icon, and returns true in every case.
     */
    public boolean loadItems(ArrayList<ListViewBtnItem> list){
        if (list == null) {
            list = new ArrayList<ListViewBtnItem>();
        }

        ListViewBtnItem item;
        for (int i=0; i<3; i++) {
            item = new ListViewBtnItem();
            item.setIcon(ContextCompat.getDrawable(this, R.drawable.history));
            item.setTitle(listTitle[i]);
            item.setContent(listContent[i]);
            list.add(item);
        }
        return true;
    }


    private void addHeader() {
        TextView header = new TextView(this);
        header.setBackgroundColor(Color.parseColor("#ffffff"));

        header.setGravity(Gravity.CENTER);
        int padd = getResources().getDimensionPixelSize(R.dimen.list_address_padding);
        header.setPadding(padd, padd, padd, padd);

        header.setTextSize(15);
        header.setText(getString(R.string.title_select_addr));

        header.setClickable(false);
        // Passing false makes the header unselectable, but it still takes list position 0 and
        // moves every course down by one.
        mList.addHeaderView(header, null, false);
    }

    private AdapterView.OnItemClickListener itemClickListenerOfList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Example: the first course sits at position 1, so selectedpos is 201 and
            // selectedcourse is listTitle[0].
            Intent intent =new Intent();

            // header occupies position 0
            intent.putExtra("selectedpos", position+200);
            intent.putExtra("selectedcourse", listTitle[position-1]);

            setResult(StartActivity.RESULT_SELECT_COURSE, intent);
            finish();
        }
    };

    private void setKorLang() {
        Locale locale = Locale.KOREA;
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
