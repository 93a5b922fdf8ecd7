/*
 * Downloads one help article as HTML and shows it as styled text, or shows an error image when the
 * download fails. The article_id extra is appended to the base address in url, and MyAsnycTask
 * fetches it on a background thread. onPostExecute then shows the result. Tapping the error image
 * starts a new task to retry.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HelpDetailActivity extends Activity {
    private TextView mTextView;
    private Intent intent;
    private ImageView mErrorImage;
    String article_id;
    String title;
    Gson gson = new Gson();

    final String mimeType = "text/html";
    final String encoding = "utf-8";
    /**
     * Base address; article_id is appended as it is, so an id of 53 makes the address end with
     * article_id=53.
     */
    String url = "http://breakfast.example/appapi/helpnews.php?article_id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_helpcenter_detail);
        intent = getIntent();
        article_id = intent.getStringExtra("article_id");
        title = intent.getStringExtra("title");
        initview();
        initviewTitle();
    }

    private void initviewTitle() {
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setStateInNoRight(title);
        mTitleBarView.setBack(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initview() {
        mTextView = (TextView) findViewById(R.id.test);
        mErrorImage = (ImageView) findViewById(R.id.orderlist_lv_txt_empty);
        mErrorImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each retry creates a new task because an AsyncTask instance can run only once.
                new MyAsnycTask().execute("");
            }
        });
        // Runs the first load at once; doInBackground ignores the empty argument.
        new MyAsnycTask().execute("");
    }

    private class MyAsnycTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when any step throws, and onPostExecute treats null as failure.
            String ret = null;
            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet request = new HttpGet(new StringBuilder(url).append(article_id).toString());
                HttpResponse response = httpclient.execute(request);
                // Any response with a body counts as success, whatever its HTTP status.
                ret = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 每次加载一个客户端, 用完关掉它的连接
                httpclient.getConnectionManager().shutdown();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final String data) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null body switches to the error image so the user can tap to retry;
                    // otherwise Html.fromHtml converts the markup, so only the tags it supports
                    // keep their styling.
                    if (data != null) {
                        mErrorImage.setVisibility(View.GONE);
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText(Html.fromHtml(data));
                    } else {
                        mErrorImage.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.GONE);
                    }
                }
            });

        }

    }

}
