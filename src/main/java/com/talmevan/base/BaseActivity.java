/*
 * Base Activity for the app's screens. It registers with NetStateChangeReceive in onCreate and
 * unregisters in onDestroy, storing the latest connection type in mNetType and showing a toast
 * when the network drops. Its two request helpers send RequestParams through HttpUtil, optionally
 * behind a cancellable wait dialog. They read a JSON envelope with a boolean "success" flag and
 * hand the outcome to an AsyncHttpHandler by posting it through mHandler. requestNetData passes on
 * only the "data" field and ends with onDealFinish; requestPageNetData passes the whole body and
 * never calls onDealFinish.
 */
package com.talmevan.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.jalrivex.fun.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmevan.common.DialogUtils;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.net.utils.HttpUtil;
import com.talmevan.receive.NetStateChangeReceive;
import com.talmevan.receive.NetStateObserver;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 所有UI类的基类，用来处理一些通用的东西
 *
 */
public class BaseActivity extends Activity implements NetStateObserver
{
    //Progressdialog  
    protected Dialog mDialog;
    /**
     * Built in init from this activity and supplies every wait dialog, so showLoddingDialog can
     * only be called once onCreate has run.
     */
    protected DialogUtils mDialogUtils;
    /**
     * Created when the activity is constructed, so its Runnables run on that thread's looper;
     * every AsyncHttpHandler callback in this class is posted through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the last type passed to onConnect; it is 0 until the first connect callback, and
     * onDisConnect does not reset it.
     */
    protected int mNetType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration done here is undone in onDestroy, so this activity is an observer only
        // between the two.
        init();
    }
    
    private void init()
    {   
        NetStateChangeReceive.registerObserver(this);
        mDialogUtils = new DialogUtils(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * 断开连接
     */
    @Override
    public void onDisConnect()
    {
        Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 连上连接
     */
    @Override
    public void onConnect(int type)
    {
        mNetType = type;
    }
    
    protected void showLoddingDialog(String msg, boolean iscancel) {
    	// Only one wait dialog is tracked, so a dialog still showing is dismissed before the field
    	// is overwritten; otherwise it would stay on screen with no reference left to close it.
    	if(mDialog != null && mDialog.isShowing()){
    		mDialog.dismiss();
    	}
        mDialog = mDialogUtils.getWaitDialog(msg,iscancel);
    }
    
    protected void hideLoddingDialog() {
        // Does nothing when no dialog was made or it is already closed, so onFinish and onDestroy
        // may both call it.
        if(mDialog != null && mDialog.isShowing()){
        	mDialog.dismiss();
    	}
    }
    
    @Override
    protected void onDestroy()
    {
        // 离开时关掉还在显示的等待框, 请求稍后结束时就不再碰它
        hideLoddingDialog();
        super.onDestroy(); 
        NetStateChangeReceive.unRegisterObserver(this);
    }
    
    /**
     * Shows a cancellable wait dialog when isShow is true, using tip or "加载中..." when tip is null.
     * On success true, the "data" string goes to onDealResult. On success false, "msg" is toasted
     * and onDealFial is called. A body that fails to parse toasts a parse error and also calls
     * onDealFial. Example: {"success":false} has no "msg", so the unknown-error toast appears
     * before onDealFial.
     */
    protected <T> void requestNetData(final String tip,final RequestParams params,final AsyncHttpHandler<String> handler,final boolean isShow)
    {   
            if(isShow) {
                if(tip != null) {
                    showLoddingDialog(tip, true);
                }else {
                    showLoddingDialog("加载中...", true);
                }
            }
            // Returns at once; the callbacks below arrive later, possibly after this activity has
            // been destroyed.
            HttpUtil.post(params, new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statuCode, Header[] header,
                        String result)
                {
                    String content = null;
                    try
                    {   
                        content = result;
                        Log.i("MSG", tip + ",content = " + content);
                        // A body that is not a JSON object throws here and lands in the catch
                        // below.
                        JSONObject obj = new JSONObject(content);
                        // getBoolean throws when "success" is missing, so such a reply counts as a
                        // parse error, not as a failure with a message.
                        boolean success = obj.getBoolean("success");
                        if (success == true)
                        {
                            // A reply with success true but no "data" throws here and ends in the
                            // parse-error path instead of onDealResult.
                            final String data = obj.getString("data");
                            Log.i("MSG", tip + ",data = " + data);
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    handler.onDealResult(data);//解析成功后处理
                                }
                            });
                        }else {
                            // A missing or null "msg" gives null and the unknown-error toast.
                            final String msg = obj.isNull("msg") ? null : obj.getString("msg");
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(msg != null) {
                                        ToastUtils.showShort(msg);
                                    }else {
                                        ToastUtils.showShort("未知错误,请重试!!");
                                    }
                                    handler.onDealFial();
                                }
                            });
                        }
                    }
    
                    catch (final Exception e)
                    {
                        // Catches every Exception from the try and reports each one the same way,
                        // with one toast and onDealFial; the exception itself is discarded.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils .showShort("数据解析出错!!");
                                handler.onDealFial();
                            }
                        });
                    }
                }
                
                @Override
                public void onFinish()
                {
                    // Closes the dialog only when this request opened one, so a request made with
                    // isShow false leaves another request's dialog alone.
                    if(isShow) {
                        hideLoddingDialog();
                    }
                    // The library delivers onFinish after onSuccess or onFailure, so this Runnable
                    // is queued behind their posts and onDealFinish runs after onDealResult or
                    // onDealFial.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handler.onDealFinish();
                        }
                    });
                    
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { 
                    // Any failure, including an HTTP error status, is reported as "network
                    // unavailable"; the status, headers, body and cause are ignored.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtils .showShort("当前网络不可用!!");
                            handler.onDealFial();
                        }
                    });
                }
            });
    }
    
    /**
     * Same flow as requestNetData, except that on success the whole response text, envelope
     * included, goes to onDealResult, and onDealFinish is never called.
     */
    protected void requestPageNetData(final String tip,final RequestParams params,final AsyncHttpHandler<String> handler,final boolean isShow)
    {
            if(isShow) {
                if(tip != null) {
                    showLoddingDialog(tip, true);
                }else {
                    showLoddingDialog("加载中...", true);
                }
            }
            HttpUtil.post(params, new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statuCode, Header[] header,
                        String result)
                {

                    final String content = result;
                    try
                    {
                        JSONObject obj = new JSONObject(content);
                        boolean success = obj.getBoolean("success");
                        if (success == true)
                        {   
                            Log.i("MSG", tip + ",data = " + content);   
                            mHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    // content is the raw body, so the handler reads "success" or
                                    // "data" itself if it needs them.
                                    handler.onDealResult(content);
                                }
                            });
                        }else {
                            final String msg = obj.isNull("msg") ? null : obj.getString("msg");
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(msg != null) {
                                        ToastUtils.showShort(msg);
                                    }else {
                                        ToastUtils.showShort("未知错误,请重试!!");
                                    }
                                    handler.onDealFial();
                                }
                            });
                        }
                    }
    
                    catch (final Exception e)
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils .showShort("数据解析出错!!");
                                handler.onDealFial();
                            }
                        });
                    }
                }
                
                // Unlike requestNetData, no onDealFinish is posted, so callers must end their work
                // in onDealResult or onDealFial.
                @Override
                public void onFinish()
                {
                    if(isShow) {
                        hideLoddingDialog();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { 
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtils .showShort("当前网络不可用");
                            handler.onDealFial();
                        }
                    });
                }
            });
    }
}
