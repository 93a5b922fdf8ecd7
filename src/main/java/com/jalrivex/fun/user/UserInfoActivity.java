/*
 * Shows the current user's name, sex and birthday and lets each be changed: the name through a
 * separate edit screen that returns its text, the sex through a bottom popup, and the birthday
 * through a date picker. The three text views hold the pending values, and nothing is sent until
 * the save button is tapped, when saveUserInfo posts their trimmed text. Only a successful reply
 * copies those values into App.getCurrentUser(), stores the user as JSON in shared preferences and
 * closes the screen. The password row just opens a separate screen.
 */
package com.jalrivex.fun.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.view.MyDatePickerDialog;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 更新用户数据
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.user_info_rl_name)
    private RelativeLayout rl_name;
    @ViewInject(id = R.id.user_info_rl_sex)
    private RelativeLayout rl_sex;
    @ViewInject(id = R.id.user_info_rl_birth)
    private RelativeLayout rl_birth;
    @ViewInject(id = R.id.user_info_rl_password)
    private RelativeLayout rl_password;

    @ViewInject(id = R.id.user_info_btn_save)
    private Button save;
    @ViewInject(id = R.id.user_info_name)
    private TextView name;
    @ViewInject(id = R.id.user_info_sex)
    private TextView sex;
    @ViewInject(id = R.id.user_info_birth)
    private TextView birth;

    private View mPopView_sex;
    private PopupWindow mPopupWindow_sex;
    private TextView female, male, sex_cancle;

    /**
     * Date fields handed to the date picker when it opens: the user's birthday, or today when it
     * has none; month from 1.
     */
    int year, mouth, day;

    int resultcode;

    @ViewInject(id = R.id.title_bar)
    private TitleBarView mTitleBar;
    /**
     * Set by the sex popup: "1" when 女 is picked, "0" when 男 is picked.
     */
    String sexid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must run before initView and initviewTitle, which call methods on the @ViewInject fields
        // it fills.
        ViewInjectInit.init(this);
        initView();
        initviewTitle();
        // The popup is built once here and shown again on every tap of the sex row.
        initPopupwindowsSex();
    }

    private void initviewTitle() {
        mTitleBar.setStateInNoRight("个人信息");
        mTitleBar.setBack(this);
    }

    private void initView() {
        rl_name.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_password.setOnClickListener(this);

        save.setOnClickListener(this);

        // The fields show the cached user, so App.getCurrentUser() must be non-null when this screen
        // opens.
        User user=App.getCurrentUser();
        name.setText(user.getName());
        sex.setText(user.getSex());
        birth.setText(user.getBirthday());
        Calendar c = Calendar.getInstance();
        try {
            // A missing birthday, or one not in yyyy-MM-dd form, makes parse throw, and the catch
            // leaves the calendar at the current date.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(user.getBirthday()));
        } catch (Exception e) {
            // 还没填生日
        }
        // Calendar.MONTH counts from 0, hence the +1; a birthday of "1990-05-07" gives year 1990,
        // mouth 5, day 7.
        year = c.get(Calendar.YEAR);
        mouth = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sends the text shown on screen, so untouched fields are sent with their current values.
     */
    private void saveUserInfo() {
        RequestParams params = new RequestParams();
        params.add("action", "update_zl");
        // Concatenating with "" turns the id into the String that RequestParams.add takes.
        params.add("user_id", App.getCurrentUser().getUser_id() + "");
        params.add("name", name.getText().toString().trim());
        params.add("sex", sex.getText().toString().trim());
        params.add("birthday", birth.getText().toString().trim());

        requestNetData("修改中...", params, new AsyncHttpHandler<String>() {
            @Override
            public void onDealResult(String result) {
                // Runs only on a successful reply; the empty failure callback leaves the screen
                // open and the cached user unchanged.
                ToastUtils.showShort("修改成功!!");
                App.getCurrentUser().setName(name.getText().toString().trim());
                App.getCurrentUser().setSex(sex.getText().toString().trim());
                App.getCurrentUser().setBirthday(birth.getText().toString().trim());
                // Writes the whole updated user as JSON under the key "user", so the stored copy
                // matches the in-memory one.
                SharedUtil.putString(getApplicationContext(), "user", new Gson().toJson(App.getCurrentUser()));
                finish();
            }

            @Override
            public void onDealFial() {

            }

            @Override
            public void onDealFinish() {

            }
        }, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_rl_name:
                Intent intent = new Intent(getApplicationContext(),
                        UserInfoEditActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("content",name.getText().toString());
                // The edit screen returns this extra as its result code, and onActivityResult
                // matches result code 10, so both numbers must stay equal.
                intent.putExtra("resultcode", 10);
                startActivityForResult(intent, 10);
                break;
            case R.id.user_info_rl_sex:
                // #70000000 is black at alpha 0x70, which dims what lies behind the popup.
                mPopupWindow_sex.setBackgroundDrawable(new ColorDrawable(Color
                        .parseColor("#70000000")));
                mPopupWindow_sex.showAtLocation(mPopView_sex, Gravity.BOTTOM, 0,
                        0);
                mPopupWindow_sex.setAnimationStyle(R.style.app_pop);
                mPopupWindow_sex.setOutsideTouchable(true);
                mPopupWindow_sex.setFocusable(true);
                mPopupWindow_sex.update();
                mPopupWindow_sex.showAsDropDown(mPopView_sex);
                break;
            case R.id.user_info_rl_birth: // 日期选择器
                Dialog d = new MyDatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int mouth, int dayOfMonth) {

                                // The listener's mouth is 0-based and shadows the field; picking 5
                                // March 1990 gives mouth 2, so m is "03", d is "05", and the text
                                // becomes "1990-03-05", the same form initView parses.
                                String m = timeChange(mouth + 1);
                                String d = timeChange(dayOfMonth);

                                // The year, mouth and day fields are not updated here, so
                                // reopening the picker starts from the date loaded in initView.
                                birth.setText(year + "-" + m + "-" + d);
                            }
                        }, year, mouth - 1, day);
                d.show();
                break;
            case R.id.user_info_rl_password:
                Intent intent2 = new Intent(getApplicationContext(),
                        ModifyPassActivity.class);
                startActivity(intent2);
                break;
            case R.id.user_info_btn_save:
                saveUserInfo();
                break;

            default:
                break;
        }

    }

    @SuppressLint("InlinedApi")
    private void initPopupwindowsSex() {
        mPopView_sex = LayoutInflater.from(this).inflate(
                R.layout.user_sex_popup, null);
        // The last argument makes the popup focusable, so it takes touch and key focus while
        // shown.
        mPopupWindow_sex = new PopupWindow(mPopView_sex,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        female = (TextView) mPopView_sex.findViewById(R.id.sex_popup_female);
        male = (TextView) mPopView_sex.findViewById(R.id.sex_popup_male);
        sex_cancle = (TextView) mPopView_sex.findViewById(R.id.sex_popup_cancle);

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow_sex.dismiss();
                sexid = "1";
                sex.setText("女");
            }
        });
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow_sex.dismiss();
                sexid = "0";
                sex.setText("男");
            }
        });
        sex_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow_sex.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode; UserInfoEditActivity returns the resultcode
        // extra it was given, which is 10 here. Leaving that screen with back gives
        // RESULT_CANCELED (0), which falls to default.
        switch (resultCode) {
            case 10:
                String info = data.getStringExtra("info");
                // An empty returned text keeps the current name.
                if (!TextUtils.isEmpty(info)) {
                    name.setText(info);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pads to two digits for the yyyy-MM-dd text: 7 gives "07", and 12 gives "12".
     */
    public String timeChange(int value) {
        String m;
        if (value < 10) {
            m = "0" + value;
        } else {
            m = value + "";
        }
        return m;
    }
}
