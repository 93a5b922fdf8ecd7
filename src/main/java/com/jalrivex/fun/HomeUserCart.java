/*
 * Shows the shopping cart held in App, builds the order from it, and hands the new order to the
 * pay screen. initCartData flattens the cart's shop-to-items map into ListView rows, and
 * refreshBottom only enables checkout once the total reaches 5. Checkout runs as a chain of server
 * requests that share the fields cartTotal, currentItem and isRetry: clear_cart, then one add_cat
 * per goods row in userCart order, then add_order. If add_order fails or returns an empty string,
 * the whole chain restarts once from clear_cart.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.adapter.CartListAdapter;
import com.jalrivex.fun.bean.CartItem;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.LocalCart;
import com.jalrivex.fun.bean.LocalCartItem;
import com.jalrivex.fun.user.AddressListActivity;
import com.jalrivex.fun.user.OrderPayActivity;
import com.jalrivex.fun.view.CustomDialog;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 我的购物车
 */
public class HomeUserCart extends BaseFragment implements OnClickListener {

    @ViewInject(id = R.id.title_bar)
    private TitleBarView mTitleBar;
    @ViewInject(id = R.id.cart_list_lv)
    private ListView mCartListLv;
    @ViewInject(id = R.id.cart_btn_count)
    private Button mSubmitOrderBt;
    @ViewInject(id = R.id.cart_tv_amount)
    private TextView mTotalCountTv;
    @ViewInject(id = R.id.cart_tv_totalprice)
    private TextView mTotalPriceTv;
    Boolean isOrderFragment = false;
    private TextView mDateTv;
    private TextView mTimeTv;
    private EditText mSendContentTv;
    private EditText mAddressEt;
    private String mShopTime;
    private String mSendDate;
    private String mSendTime;
    private String mSendContent;
    private View mHeadView;
    @ViewInject(id = R.id.order_sure_content_ll)
    private LinearLayout mContentLl;
    @ViewInject(id = R.id.error_img)
    private ImageView mErrorImage;
    @ViewInject(id = R.id.my_countBar)
    private RelativeLayout mBottomBar;
    @ViewInject(id = R.id.empty)
    private View emptyView;
    @ViewInject(id = R.id.res_bottom_tv_price_tip)
    private TextView mTip;
    /**
     * Created once by initCartData; later refreshes only call notifyDataSetChanged, so it keeps
     * pointing at the same cartItems list.
     */
    private CartListAdapter mCartAdapter;
    /**
     * Rows the adapter displays: a type-1 header row per shop, each followed by that shop's type-0
     * goods rows. The list is cleared and refilled in place, never replaced, because the adapter
     * holds this instance.
     */
    private List<CartItem> cartItems = new ArrayList<CartItem>();
    /**
     * Only the goods rows, in display order, shared with cartItems; the submission chain walks
     * this list by index.
     */
    private List<CartItem> userCart = new ArrayList<CartItem>();
    /**
     * Number of goods rows captured when an order is submitted, used as the end of the add_cat
     * chain.
     */
    private int cartTotal = 0;
    /**
     * 1-based position of the add_cat request in flight, so userCart.get(currentItem - 1) is the
     * item being sent; clearCart resets it to 1.
     */
    private int currentItem = 1;
    /** 下单失败时整单重新提交一次, 只一次 */
    private boolean isRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_cart, container, false);
        // Fills the @ViewInject fields from the inflated layout, so they are only usable from this
        // point on.
        ViewInjectInit.init(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initview must run before setSendDate, because mDateTv comes from the head view that
        // initview inflates.
        initviewTitle();

        initview();

        setSendDate();

        initCartData();
    }

    /**
     * 刷新购物车
     */
    private void initCartData() {
        LocalCart cart = App.getCart();

        // With no cart in App, the lists, adapter and bottom bar are left untouched.
        if (cart != null) {
            cartItems.clear();
            userCart.clear();
            // Each shop key becomes one header row carrying the shop name, followed by one goods
            // row per LocalCartItem of that shop.
            for (Entry<String, Map<String, LocalCartItem>> shopEntry : cart.getCart().entrySet()) {
                String shopName = shopEntry.getKey();
                CartItem headItem = new CartItem();
                headItem.setType(1);
                headItem.setCat_name(shopName);
                cartItems.add(headItem);

                for (Entry<String, LocalCartItem> itemEntry : shopEntry.getValue().entrySet()) {
                    LocalCartItem localCartItem = itemEntry.getValue();
                    CartItem goodsItem = new CartItem();
                    goodsItem.setType(0);
                    goodsItem.setGoods_id(localCartItem.getGoods().getGoods_id());
                    goodsItem.setGoods_img(localCartItem.getGoods().getGoods_img());
                    // The attribute is appended in parentheses unless it is the empty string, so
                    // the same dish with two attributes shows as two distinct rows.
                    goodsItem.setGoods_name(localCartItem.getGoods().getGoods_name()
                            + ("".equals(localCartItem.getGoodAttribute()) ? "" : "(" + localCartItem.getGoodAttribute() + ")"));
                    goodsItem.setGoods_number(localCartItem.getCount() + "");
                    goodsItem.setGoods_price(localCartItem.getGoodsPrice());
                    goodsItem.setGoods_attr(localCartItem.getGoodAttribute());
                    goodsItem.setDish(localCartItem.getGoods());
                    cartItems.add(goodsItem);
                    userCart.add(goodsItem);
                }
            }
            // The first call creates and attaches the adapter; the header and footer were already
            // added by initview, which older ListView versions require before setAdapter.
            if (mCartAdapter == null) {
                mCartAdapter = new CartListAdapter(getActivity(), cartItems, this);
                mCartListLv.setAdapter(mCartAdapter);
            } else {
                mCartAdapter.notifyDataSetChanged();
            }

            refreshBottom();
        }

    }

    private void refreshBottom() {
        // Totals are read from App rather than summed from cartItems, so the bar reflects the cart
        // even before the list is rebuilt.
        mTotalPriceTv.setText("￥" + App.getTotalPrice());
        if (App.getCartTotal() > 0) {
            mTotalCountTv.setVisibility(View.VISIBLE);
            mTotalCountTv.setText(App.getCartTotal() + "");
            // Minimum order is 5: below it the tip shows the shortfall (a total of 3.5 shows 1.5)
            // and the submit button gets no listener, so taps do nothing.
            if (App.getTotalPrice() < 5) {
                mTip.setVisibility(View.VISIBLE);
                mTip.setText("差" + (5 - App.getTotalPrice()) + "元起送");
                mSubmitOrderBt.setOnClickListener(null);
            }else{
                mTip.setVisibility(View.GONE);
                mSubmitOrderBt.setOnClickListener(toPayListener);
            }
        } else {
            // An empty cart keeps the tip view visible but blank, hides the count and also
            // disables submission.
            mTip.setVisibility(View.VISIBLE);
            mTotalCountTv.setVisibility(View.GONE);
            mTip.setText("");
            mSubmitOrderBt.setOnClickListener(null);
        }
    }

    /**
     * Picks the next delivery day from today's Calendar.DAY_OF_WEEK: 6 (FRIDAY) adds 3 days and 7
     * (SATURDAY) adds 2, both landing on Monday; any other day, Sunday included, adds 1.
     */
    private void setSendDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int d = calendar.get(Calendar.DAY_OF_WEEK);
        if (d == 6) {
            calendar.add(Calendar.DAY_OF_MONTH, 3);
        } else if (d == 7) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Formats the shifted date as year-month-day, zero-padding month and day, so month 3, day
        // 5 becomes -03-05; the +1 converts Calendar's zero-based month.
        mSendDate = new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
                .append((calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1)
                .append("-").append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH))
                .toString();
        mDateTv.setText("预计送餐到达日期：" + mSendDate);
    }

    /**
     * Returns the number of days in the given 1-based month of the current year, for example 28
     * for month 2 in a non-leap year.
     */
    public int getCurrentMonthLastDay(int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        // roll changes only the DATE field without carrying into the month, so stepping back from
        // day 1 wraps to the month's last day.
        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    private void initviewTitle() {
        mTitleBar.setStateInTitle("购物车");
        mTitleBar.setRightImg(R.drawable.delete);
        mTitleBar.setRightListener(new OnClickListener() {
            public void onClick(View v) {
                // Confirming empties the in-memory cart, nulls the saved "cart" preference, then
                // rebuilds the list, which then shows the empty view and a disabled bottom bar.
                dialog = new CustomDialog(getActivity(), R.style.dialog_style, R.layout.pub_custom_dialog, "清空购物车", "你确定要清空购物车吗？",
                        new OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                App.clearCart();
                                SharedUtil.putString(getActivity(), "cart", null);
                                initCartData();
                            }
                        });
                dialog.show();
            }
        });
    }

    private void initview() {
        mErrorImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }
        });
        // The head view holds the address, date, time and remark fields that checkout reads.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_user_cart_head, null);
        mAddressEt = (EditText) mHeadView.findViewById(R.id.order_fill_et_address);
        mDateTv = (TextView) mHeadView.findViewById(R.id.order_fill_send_date_tx);
        mTimeTv = (TextView) mHeadView.findViewById(R.id.order_fill_send_time_tx);
        mCartListLv.addHeaderView(mHeadView);
        mCartListLv.setEmptyView(emptyView);
        // The cast requires the hosting activity to be MainActivity.
        emptyView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).setSelectIndex();
            }
        });
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footview_expandablelistview, null);
        mCartListLv.addFooterView(footer);
        mSendContentTv = (EditText) mHeadView.findViewById(R.id.order_fill_send_content);

        mAddressEt.setOnClickListener(this);
        // Default time slot; no code in this class changes it, so the empty-time check at checkout
        // only matters if it is cleared elsewhere.
        mSendTime = "8:30-9:30";//默认时间段
        mTimeTv.setText("预计送餐到达时段：" + mSendTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.order_fill_et_address:// 填写地址
            Intent intent = new Intent();
            // Without a logged-in user the address list is skipped in favour of the login screen.
            if (App.getCurrentUser() == null) {
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(getActivity(), AddressListActivity.class);
                // The address chosen there reaches mAddressEt through App.getAddress() when
                // onResume runs on return.
                intent.putExtra("isFromSubmit", "true");
                startActivity(intent);
            }
            break;
        }
    }

    private OnClickListener toPayListener = new OnClickListener() {

        public void onClick(View paramAnonymousView) {
            // The address check reads the displayed text, which is only filled by onResume from
            // App.getAddress().
            if (TextUtils.isEmpty(mAddressEt.getText().toString().trim())) {
                ToastUtils.showShort("请选择送餐地址!!");
                return;
            } else if (TextUtils.isEmpty(mSendDate)) {
                ToastUtils.showShort("请选择送餐到达日期!!");
                return;
            } else if (TextUtils.isEmpty(mSendTime)) {
                ToastUtils.showShort("请选择送餐到达时段!!");
                return;
            }

            Calendar ca = Calendar.getInstance();
            int d = ca.get(Calendar.DAY_OF_WEEK);
            // On Calendar day 6 a notice dialog is shown and submission is deferred; its button
            // (listener1) still submits the order.
            if (d == 6) {
                dialog = new CustomDialog(getActivity(), R.style.dialog_style, R.layout.pub_custom_dialog, "订餐提示", "只支持隔日订单,周六,周日不支持配送",
                        listener1);
                dialog.show();
                return;
            }
            mSendContent = mSendContentTv.getText().toString().trim();
            toSubmitOrder();
        }
    };
    /** 提示对话框 */
    private CustomDialog dialog;

    /**
     * Confirm handler of the day-6 notice: it reads the remark and continues with the same
     * submission as the normal path.
     */
    OnClickListener listener1 = new OnClickListener() {

        public void onClick(View arg0) {
            dialog.dismiss();
            mSendContent = mSendContentTv.getText().toString().trim();
            toSubmitOrder();
        }
    };

    /**
     * 确认提交订单
     */
    protected void toSubmitOrder() {
        if (App.getCurrentUser() == null) {
            ToastUtils.showShort("请登录后再操作!!");
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
        } else {
            if (App.getCartTotal() > 0) {
                // The chain length is the number of goods rows, not the item count from
                // App.getCartTotal.
                cartTotal = userCart.size();
                if (cartTotal > 0) {
                    // Each user-started submission gets one fresh retry.
                    isRetry = false;
                    showLoddingDialog("提交订单中...", false);
                    // Starts the chain: clearCart's success handler sends the first add_cat.
                    clearCart();
                }
            } else {
                ToastUtils.showShort("您还未购买任何东西!!");
            }
        }
    }

    /**
     * Sends one cart line as add_cat. Each success advances currentItem and sends the next line;
     * after the last one the loading dialog is closed and add_order is sent.
     */
    private void submitOrder(String goods_id, String goods_number, String goods_price, String goods_attr) {
        RequestParams params = new RequestParams();
        params.add("action", "add_cat");
        params.add("user_id", App.getCurrentUser().getUser_id() + "");
        params.add("goods_id", goods_id);
        params.add("goods_num", goods_number);
        params.add("goods_price", goods_price);
        params.add("goods_attr", goods_attr);
        requestNetData("提交订单...", params, new AsyncHttpHandler<String>() {

            @Override
            public void onDealResult(String result) {
                currentItem++;
                // With 3 goods: after item 1 succeeds currentItem is 2, so index 1 is sent; after
                // item 3 it is 4, which exceeds 3, so toPayOrder runs.
                if (currentItem > cartTotal) {
                    hideLoddingDialog();
                    toPayOrder();
                } else {
                    // The next request is posted as a new message rather than called directly from
                    // inside this response callback.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            submitOrder(userCart.get(currentItem - 1).getGoods_id(), userCart.get(currentItem - 1).getGoods_number(), userCart.get(
                                    currentItem - 1).getGoods_price(), userCart.get(currentItem - 1).getGoods_attr());
                        }
                    });
                }
            }

            @Override
            public void onDealFinish() {
            }

            @Override
            public void onDealFial() {
                // An add_cat failure only closes the dialog; the chain stops and is not retried at
                // this stage.
                hideLoddingDialog();
            }
        }, false);
    }

    /**
     * 清空原有购物车
     */
    private void clearCart() {
        // Reset before the request so the following add_cat chain, including a retry, starts again
        // at the first item.
        currentItem = 1;
        RequestParams params = new RequestParams();
        params.add("action", "clear_cart");
        params.add("user_id", App.getCurrentUser().getUser_id() + "");
        requestNetData("", params, new AsyncHttpHandler<String>() {

            @Override
            public void onDealResult(String result) {
                // Assumes userCart is not empty, which toSubmitOrder checks before the first call.
                submitOrder(userCart.get(0).getGoods_id(), userCart.get(0).getGoods_number(), userCart.get(0).getGoods_price(), userCart.get(0)
                        .getGoods_attr());
            }

            @Override
            public void onDealFinish() {
            }

            @Override
            public void onDealFial() {
                // A failed clear_cart ends the submission without sending any items.
                hideLoddingDialog();
            }
        }, false);
    }

    /**
     * Creates the server order from the items just added, using the address in App and the chosen
     * date, time and remark.
     */
    protected void toPayOrder() {
        showLoddingDialog("订单结算中...", false);
        RequestParams params = new RequestParams();
        params.add("action", "add_order");
        params.add("user_id", App.getCurrentUser().getUser_id() + "");
        params.add("consignee", App.getAddress().getConsignee());
        params.add("mobile", App.getAddress().getMobile());
        params.add("address", App.getAddress().getAddress());
        params.add("best_day", mSendDate);
        params.add("best_time", mSendTime);
        params.add("postscript", mSendContent);
        requestNetData("", params, new AsyncHttpHandler<String>() {

            @Override
            public void onDealResult(String reslut) {
                // A non-empty result is treated as the order number passed to OrderPayActivity.
                if (!"".equals(reslut)) {
                    Intent intent = new Intent(getActivity(), OrderPayActivity.class);
                    intent.putExtra("orderNo", reslut);
                    // The totals are put into the intent before App.clearCart below, so they carry
                    // the submitted cart's values.
                    intent.putExtra("totalcount", App.getCartTotal());
                    intent.putExtra("totalprice", App.getTotalPrice());
                    intent.putExtra("type", 0);
                    App.clearCart();
                    SharedUtil.putString(getActivity(), "cart", null);
                    startActivity(intent);
                } else if (!isRetry) {
                    isRetry = true;
                    clearCart();
                } else {
                    ToastUtils.showShort("订单提交失败,请重试!!");
                }
            }

            @Override
            public void onDealFial() {
                // 再次失败就停下, 失败的提示已经显示
                if (!isRetry) {
                    isRetry = true;
                    clearCart();
                }
            }

            @Override
            public void onDealFinish() {
                hideLoddingDialog();
            }
        }, false);
    }

    /**
     * Changes the App cart and then rebuilds the rows and bottom bar so the list and totals match
     * the new cart.
     */
    public void addCart(String goodsId, String goodeAttribute, String goodsPrice, DishBean goods) {
        App.addCart(goodsId, goodeAttribute, goodsPrice, goods);
        initCartData();
    }

    public void delCart(String goodsId, String goodeAttribute, String goodsPrice, DishBean goods) {
        App.delCart(goodsId, goodeAttribute, goodsPrice, goods);
        initCartData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up cart changes made on other screens while this fragment was
        // hidden.
        initCartData();
        // Shows the address chosen in AddressListActivity as the address line plus a second line
        // with consignee and mobile.
        if (App.getAddress() != null) {
            mAddressEt.setText(App.getAddress().getAddress() + "\n" + App.getAddress().getConsignee() + "," + App.getAddress().getMobile());
        }
    }
}
