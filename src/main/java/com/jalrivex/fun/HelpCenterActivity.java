/*
 * Shows a help list built locally with one entry, and opens a page about the balance in
 * AdShowActivity when that entry is tapped.
 */
package com.jalrivex.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrivex.fun.adapter.HelpAdapter;
import com.jalrivex.fun.bean.Help;
import com.jalrivex.fun.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends Activity {
    private ListView listview;
    /**
     * getData replaces this list, and the click listener reads from the same field, so click
     * positions line up with the adapter's rows.
     */
    private List<Help> list = new ArrayList<Help>();
    private HelpAdapter hadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_helpcenter);
        listview = (ListView) findViewById(R.id.user_help_list);
        initviewTitle();
        // getData runs before the listener is set, so the list and adapter exist by the time the
        // first click arrives.
        getData();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Help help = list.get(position);
                // Only an entry whose article id is "2" opens a page, with a fixed address and
                // title; tapping any other id does nothing.
                if(help.getArticle_id().equals("2"))
                {
                    Intent intent = new Intent(HelpCenterActivity.this,AdShowActivity.class);
                    intent.putExtra("url","http://breakfast.example/appapi/helpnews.php?article_id=53");
                    intent.putExtra("title","关于余额");
                    startActivity(intent);
                }
            }
        });
    }

    private void initviewTitle() {
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setStateInNoRight("帮助中心");
        mTitleBarView.setBack(this);
    }

    void getData() {
        list = new ArrayList<Help>();
        list.add(new Help("2", "关于余额"));
        // The adapter gets the application context rather than the activity.
        hadapter = new HelpAdapter(getApplicationContext(), list);
        listview.setAdapter(hadapter);
    }

}
