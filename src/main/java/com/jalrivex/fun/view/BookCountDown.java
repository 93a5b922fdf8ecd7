package com.jalrivex.fun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrivex.fun.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>倒计时View</p>
 */
public class BookCountDown extends LinearLayout {

	private TextView mHourTv;
	private TextView mMinuteTv;
	private TextView mSecondTv;

	/**
	 * Replaced with a fresh Timer in each start(), since a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	private int hour;
	private int minute;
	private int second;
	private boolean isDown;
	private boolean isFinish = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Borrows down the units: 01:00:00 ticks to 00:59:59, 00:01:00 to 00:00:59; at
			// 00:00:00 the timer stops and isFinish is set; a tick queued before that then does nothing.
			if (isFinish) {
				return;
			}
			if (second - 1 < 0) {
				if (minute > 0) {
					minute -= 1;
					second = 59;
				} else {
					if (hour > 0) {
						hour -= 1;
						minute = 59;
						second = 59;
					} else {
						second = 0;
						task.cancel();
						timer.cancel();
						timer = null;
						isFinish = true;
					}
				}
			} else {
				second -= 1;
			}
			setTimeValue();
		}
	};

	/**
	 * Runs on the Timer thread, so it only posts a message; the fields and TextViews are changed
	 * in the handler on the main thread.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	public BookCountDown(Context context) {
		super(context);
		initView();
	}

	public BookCountDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated with no parent and then added, so the layout's root layout params are not
		// applied.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.book_count_down, null);
		mHourTv = (TextView) view.findViewById(R.id.book_count_down_hour);
		mMinuteTv = (TextView) view.findViewById(R.id.book_count_down_minute);
		mSecondTv = (TextView) view.findViewById(R.id.book_count_down_second);
		addView(view);
	}

	/**
	 * The fields are set before setTimeValue so the first display shows the new time; a false
	 * isStart only shows it without counting.
	 */
	public void setTime(int hour, int minute, int second, boolean isStart) {
		this.hour = hour;
		this.minute = minute;
		this.isDown = isStart;
		this.second = second;
		setTimeValue();
		if (isDown) {
			isFinish = false;
			start();
		}
	}

	private void setTimeValue() {
		mHourTv.setText(dealTime(hour));
		mMinuteTv.setText(dealTime(minute));
		mSecondTv.setText(dealTime(second));
	}

	public void start() {
		// A second start replaces the running timer, so the countdown still ticks once a second.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First tick after one second, then one each second. A TimerTask can be scheduled only
		// once, so each start schedules a new one that runs task.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, 1000, 1000); // 1s后启动任务，每1s执行一次
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Taken off the screen for good (its screen is closed): the timer thread stops with it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private String dealTime(int time) {
		// Pads to two digits: 5 becomes "05", 12 stays "12"; negative values are not padded.
		return time < 10 ? ("0" + time) : time + "";
	}

	public boolean getState() {
		return isFinish;
	}
}
