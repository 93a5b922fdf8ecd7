/*
 * Fragment counterpart of BaseActivity, with the same network-observer registration, wait-dialog
 * handling and two JSON request helpers. The difference is mHandler, which drops posted callbacks
 * once the fragment is no longer added, so replies that arrive late never reach the
 * AsyncHttpHandler. Registration runs in onCreate and is undone in onDestroy. Wait dialogs are
 * built from the host activity. requestNetData ends each reply with onDealFinish;
 * requestPageNetData does not.
 */
package com.talmevan.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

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

@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements NetStateObserver
{

    /**
     * Created with the fragment, so posted Runnables run on that thread's looper. A reply that
     * comes back after the fragment has left its activity (the user left the screen) is dropped:
     * the views it would fill are gone.
     */
    private Handler mHandler = new Handler()
    {
        // isAdded is checked when a message is dispatched, not when it is posted, so a Runnable
        // queued while attached is still dropped if the fragment has been removed by the time it
        // runs.
        @Override
        public void dispatchMessage(Message msg)
        {
            if (isAdded())
            {
                super.dispatchMessage(msg);
            }
        }
    };
    protected Dialog mDialog;
    protected DialogUtils mDialogUtils;
    /**
     * Holds the latest type from onConnect; it is 0 until the first connect callback and is not
     * cleared on disconnect.
     */
    protected int mNetType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init runs in onCreate, after the fragment is attached, so getActivity() gives the host
        // that DialogUtils builds dialogs on.
        init();

    }
    
    private void init()
    {
        NetStateChangeReceive.registerObserver(this);
        mDialogUtils = new DialogUtils(getActivity());
    }


    @Override
    public void onDestroy()
    {
        // 离开时关掉还在显示的等待框, 请求稍后结束时就不再碰它
        hideLoddingDialog();
        super.onDestroy();
        // Pairs with registerObserver in init, so network callbacks stop once the fragment is
        // destroyed.
        NetStateChangeReceive.unRegisterObserver(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 断开连接
     */
    @Override
    public void onDisConnect()
    {
        Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 连上连接
     */
    @Override
    public void onConnect(int type)
    {
        mNetType = type;
    }

    protected void showLoddingDialog(String msg, boolean iscancel)
    {
        // A dialog still showing is dismissed before the field is replaced, because only the
        // newest dialog is tracked and closed later.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        mDialog = mDialogUtils.getWaitDialog(msg, iscancel);
    }

    protected void hideLoddingDialog()
    {
        // Does nothing when no dialog exists or it is already closed, so onFinish and onDestroy
        // can both call it.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    /**
     * Same contract as the activity version. An optional wait dialog shows tip or "加载中...". On
     * success true, the "data" string goes to onDealResult. On success false, "msg" or the
     * unknown-error text is toasted and onDealFial is called. Any parse failure toasts an error
     * and calls onDealFial. Example: {"success":true,"data":"x"} posts onDealResult("x"), then
     * onDealFinish.
     */
    protected void requestNetData(final String tip, final RequestParams params,
            final AsyncHttpHandler<String> handler, final boolean isShow)
    {
        if (isShow)
        {
            if (tip != null)
            {
                showLoddingDialog(tip, true);
            }
            else
            {
                showLoddingDialog("加载中...", true);
            }
        }
        HttpUtil.post(params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statuCode, Header[] header,
                    String result)
            {
                String content = null;
                try
                {
                    content = result;
                    // A non-JSON body, or one without "success", throws and is handled by the
                    // catch below.
                    JSONObject obj = new JSONObject(content);
                    boolean success = obj.getBoolean("success");
                    if (success == true)
                    {
                        // A success reply without "data" throws here and takes the parse-error
                        // path.
                        final String data = obj.getString("data");
                        Log.i("MSG", tip + ",data = " + data);
                        // Goes through mHandler's isAdded filter, so a fragment that has left its
                        // activity receives no onDealResult.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                handler.onDealResult(data);// 解析成功后处理
                            }
                        });
                    }
                    else
                    {
                        // A missing or null "msg" gives null and the unknown-error toast.
                        final String msg = obj.isNull("msg") ? null : obj.getString("msg");
                        mHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (msg != null)
                                {
                                    ToastUtils.showShort(msg);
                                }
                                else
                                {
                                    ToastUtils.showShort("未知错误,请重试!!");
                                }
                                handler.onDealFial();
                            }
                        });
                    }
                }

                catch (final Exception e)
                {
                    // Every exception in the try is reported alike; the exception is neither
                    // logged nor passed on.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtils.showShort("数据解析出错!!");
                            handler.onDealFial();
                        }
                    });
                }
            }

            @Override
            public void onFinish()
            {
                // Runs even if the fragment has been destroyed; onDestroy has closed the dialog
                // by then, so nothing is dismissed.
                if (isShow)
                {
                    hideLoddingDialog();
                }
                // Also filtered by isAdded. Because it is queued after the success or failure
                // work, it runs after onDealResult or onDealFial.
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
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                // HTTP error statuses arrive here too and get the same network-unavailable toast
                // as a lost connection.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtils.showShort("当前网络不可用");
                        handler.onDealFial();
                    }
                });
            }
        });
    }

    /**
     * Like requestNetData, but the entire response text, envelope included, goes to onDealResult,
     * and its onFinish only closes the dialog, so onDealFinish is never called.
     */
    protected void requestPageNetData(final String tip, final RequestParams params,
            final AsyncHttpHandler<String> handler, final boolean isShow)
    {
        if (isShow)
        {
            if (tip != null)
            {
                showLoddingDialog(tip, true);
            }
            else
            {
                showLoddingDialog("加载中...", true);
            }
        }
        HttpUtil.post(params, new AsyncHttpResponseHandler()
        {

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
                        // Logs the full body, because that is exactly what the handler receives.
                        Log.i("MSG", tip + ",data = " + content);
                        mHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // content is the raw body, so the handler must read "success" or
                                // "data" itself if it needs them.
                                handler.onDealResult(content);
                            }
                        });
                    }
                    else
                    {
                        final String msg = obj.isNull("msg") ? null : obj.getString("msg");
                        mHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (msg != null)
                                {
                                    ToastUtils.showShort(msg);
                                }
                                else
                                {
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
                            ToastUtils.showShort("数据解析出错!!");
                            handler.onDealFial();
                        }
                    });
                }
            }

            @Override
            public void onFinish()
            {
                // Closes the dialog only if this request opened one; no onDealFinish follows.
                if (isShow)
                {
                    hideLoddingDialog();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtils.showShort("当前网络不可用");
                        handler.onDealFial();
                    }
                });
            }
        });
    }


}
