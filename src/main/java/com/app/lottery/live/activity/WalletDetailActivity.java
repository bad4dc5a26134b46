/*
 * Shows the details of one wallet entry fetched from the server, keyed by the "wallet_id" and
 * "type" from the launching intent. bindViews looks up the views and starts the request.
 * onRequestCompleted then fills the lottery name, jackpot and draw date from ParsedData. Depending
 * on the type, it either runs a live countdown to the draw or lays out the winning numbers as a
 * row of boxes. The countdown state lives in the diff fields, seeded once from the draw time and
 * then decremented by MyTimer each second, and onDestroy cancels the timer.
 */
package com.app.lottery.live.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.YourTicketNumbersListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.UtilityFunctions;
import com.app.lottery.live.widget.CircularProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WalletDetailActivity extends BaseActivity implements AppRequest,View.OnClickListener{
	
	private String mWalletId;
	
	/**
	 * Type 1 selects the countdown layout and any other value selects the winning-numbers layout.
	 * The same value is sent to the server as the request's type.
	 */
	private int mType;
	
	private TextView stateLottery;

	private TextView prize;

	private TextView drawDate;

	/**
	 * Milliseconds from now to the draw; negative if the draw time has already passed.
	 */
	private long futureMillis;

	private CircularProgressBar secondsCircle;

	private CircularProgressBar minutesCircle;

	private CircularProgressBar hoursCircle;

	private CircularProgressBar daysCircle;
	
	/**
	 * Countdown values shown on the four circles; getTimeDifference seeds them and after that only
	 * MyTimer.onTick changes them.
	 */
	private int diffDays;

	private int diffHours;

	private int diffMinutes;

	private int diffSeconds;

	/**
	 * Draw date and time in "yyyy/MM/dd HH:mm:ss" form, the pattern getTimeDifference parses.
	 */
	String drawDateTime;

	String drawDateOnly;

	LinearLayout layoutCountDown,layoutWinningNumber,bgWinningsNumbers;

	String currDateOnly;
	
	ListView listView;
	
	YourTicketNumbersListAdapter adapter;

	private MyTimer countDownTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStatusBarTint();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wallet_detail);
		loadAdd();
		
		mWalletId = getIntent().getBundleExtra("data").getString("wallet_id");
		
		mType = getIntent().getBundleExtra("data").getInt("type");
		
		bindViews();
		
		
	}
	
	public void bindViews() {
		
		stateLottery = (TextView) findViewById(R.id.state_lottery_name);
		
		prize = (TextView) findViewById(R.id.prize);
		
		drawDate = (TextView) findViewById(R.id.draw_date);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		layoutCountDown = (LinearLayout) findViewById(R.id.layout_countdown);
		
		layoutWinningNumber = (LinearLayout) findViewById(R.id.layout_wining_number);
		
		bgWinningsNumbers = (LinearLayout) findViewById(R.id.bg_winning_numbers);
		
		listView = (ListView) findViewById(R.id.list_your_numbers);
		
		// The circles are bound only for type 1, which is also the only case in which
		// setUpCountdown runs, so the countdown code never uses them while null.
		if(mType ==1){
			daysCircle = (CircularProgressBar) findViewById(R.id.days);
			hoursCircle = (CircularProgressBar) findViewById(R.id.hours);
			minutesCircle = (CircularProgressBar) findViewById(R.id.minutes);
			secondsCircle = (CircularProgressBar) findViewById(R.id.seconds);
			Display display = getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);
			// Screens narrower than 540 px get smaller text on the circles.
			if(size.x <540){
				daysCircle.setTextSize(32, 16);
				hoursCircle.setTextSize(32, 16);
				minutesCircle.setTextSize(32, 16);
				secondsCircle.setTextSize(32, 16);
			}
			daysCircle.setSubContent("DAYS");
			hoursCircle.setSubContent("HRS");
			minutesCircle.setSubContent("MINS");
			secondsCircle.setSubContent("SECS");
		}
		
		// Called last, so the views are bound before the response arrives and fills them.
		getWalletDetails();
	}

	public void setUpCountdown() {

		getTimeDifference();

		setMax();
	}

	private void setMax() {
		// Progress is scaled against these maxima: 60 seconds, 60 minutes, 24 hours and 31 days.
		secondsCircle.setMax(60);
		minutesCircle.setMax(60);
		hoursCircle.setMax(24);
		daysCircle.setMax(31);

	}

	@SuppressLint("SimpleDateFormat")
	private void getTimeDifference() {

		Date currentDate = new Date();
		Date drawDate = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// Get only day
		drawDateOnly = drawDateTime.substring(8, 10);

		// Formatting and then reparsing the current time drops its milliseconds, so both dates
		// have the same one-second precision.
		String currentDateTime = sdf.format(currentDate);

		// Get only day
		currDateOnly = currentDateTime.substring(8, 10);

		// A parse failure is only printed. drawDate then keeps the moment it was created, so
		// futureMillis comes out close to zero.
		try {
			currentDate = sdf.parse(currentDateTime);
			drawDate = sdf.parse(drawDateTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		futureMillis = drawDate.getTime() - currentDate.getTime();

		// Example: futureMillis 90,061,000 is 90,061 s, giving seconds 1, minutes 1,501 % 60 = 1,
		// hours 25 % 24 = 1 and days 25 / 24 = 1.
		diffSeconds = (int) ((futureMillis / 1000) % 60);
		diffMinutes = (int) ((futureMillis / (1000 * 60)) % 60);
		diffHours = (int) ((futureMillis / (1000 * 60 * 60)) % 24);
		diffDays = (int) ((futureMillis / (1000 * 60 * 60)) / 24);

		// Ticks every 1000 ms until futureMillis runs out, or until the screen is destroyed.
		countDownTimer = new MyTimer(futureMillis, 1000);
		countDownTimer.start();
	}
	
	public void getWalletDetails() {
		String isAuthenticationNeeded = "1";
		RequestApi.getInstance().myWalletDetails(WalletDetailActivity.this, mType+"",
				mWalletId,isAuthenticationNeeded, this);
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}
	
	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {

			JsonModels.Status data = task.getStatus();

			// Only a 200 status fills the screen; the server message below is toasted whatever the
			// code.
			if (data.code == 200) {
				

				if (task.getRequestTag().contentEquals(BASE_URL + "wallet_details/")) {
					
					JsonModels.WalletDetails walletData = ParsedData.getInstance().getWalletDetails();
					

					
					prize.setText("$"+walletData.wallet_details.jackpot);
					stateLottery.setText(walletData.wallet_details.lottery_name+" "+
										 "("+walletData.wallet_details.state+")");
					
					drawDate.setText(getString(R.string.draw_date)+" "+UtilityFunctions.getDrawDateWalletDetail(walletData.wallet_details.draw_date));
					
					if (mType == 1) {
						layoutCountDown.setVisibility(View.VISIBLE);
						layoutWinningNumber.setVisibility(View.GONE);
						
						// Turns the dashes in draw_date into slashes and appends draw_time, so the
						// string matches the pattern getTimeDifference parses.
						drawDateTime = walletData.wallet_details.draw_date.replace("-", "/") + 
									   " " +walletData.wallet_details.draw_time;
						
						setUpCountdown();
					}else {
						layoutCountDown.setVisibility(View.GONE);
						layoutWinningNumber.setVisibility(View.VISIBLE);
						
						//Set winning numbers
						
						JsonModels.TicketNumberObject winiingResults = walletData.wallet_details.winning_number;
						
						// Boxes 0 to normal-1 hold the normal groups and the rest hold the special
						// groups. With 5 normal and 1 special, box 5 gets the special background
						// and special_groups.get(0).
						int normal = winiingResults.normal_groups.size();
						int special = winiingResults.special_groups.size();
						
						TextView numberViews[] = new TextView[normal+special];
						
						
						for (int i = 0; i < normal+special; i++) {
							numberViews[i] = new TextView(this);
							numberViews[i].setTextColor(getResources().getColor(R.color.white));
							numberViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_xsmall));
							
							Display display = getWindowManager().getDefaultDisplay(); 
							Point size = new Point();
							display.getSize(size);
							int width = size.x;
							int widthPx = 0;
							// Screens narrower than 540 px use the smaller box size; each box is
							// square, widthPx by widthPx.
							if(width <540){
								widthPx = getResources().getDimensionPixelSize(R.dimen.box_size_small);
							}else{
								widthPx = getResources().getDimensionPixelSize(R.dimen.box_size);
							}
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthPx,widthPx);
							lp.setMargins(2, 0, 2, 0);
							numberViews[i].setLayoutParams(lp);
							numberViews[i].setGravity(Gravity.CENTER);
							numberViews[i].setSingleLine();
							numberViews[i].setPadding(2, 2, 2, 2);
							if(i>=normal){
								numberViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_special_number));
							}else{
								numberViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_no_winning_num));
							}
							bgWinningsNumbers.addView(numberViews[i]);
							
							if(i<normal){
								numberViews[i].setText(winiingResults.normal_groups.get(i).group);
							} else if (i >= normal && i < normal+special) {
								
								
								numberViews[i].setText(winiingResults.special_groups.get(i - normal).group);
							}
							
						}
					}
					
					// The ticket list gets an adapter only when there are ticket numbers;
					// otherwise it stays without one.
					if (walletData.wallet_details.ticket_numbers.size() > 0) {
						
						adapter = new YourTicketNumbersListAdapter(this, walletData.wallet_details.ticket_numbers,true,false);
						
						listView.setAdapter(adapter);
					}
					
					
				}
				
				
			} 

			displayToast(data.message);
		}
		
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {

			displayNetworkError();

		}
		hideProgressDialog();
	}
	
	/**
	 * Ticks once a second for futureMillis. onFinish does nothing, so when the time runs out the
	 * circles keep their last values.
	 */
	private class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The counters are counted down by hand and millisUntilFinished is not used. When
			// hours, minutes and seconds all reach 0, a day is borrowed and hours reset to 24.
			// Seconds at 0 wrap to 59 and borrow a minute. Minutes below 0 wrap to 59 and borrow an
			// hour.
			if (diffHours == 0 && diffMinutes == 0 && diffSeconds == 0) {

				// Example: 1 day 0:00:00 becomes days 0 and hours 24 here. Seconds then wrap to
				// 59, minutes go to -1 and wrap to 59, and hours drop to 23, showing 0 days
				// 23:59:59.
				diffDays--;
				diffHours = 24;

			}

			if (diffSeconds == 0) {
				diffSeconds = 59;
				diffMinutes--;
			} else {

				--diffSeconds;

			}

			if (diffMinutes < 0) {

				diffMinutes = 59;
				diffHours--;
			}

			secondsCircle.setProgress(diffSeconds);
			secondsCircle.setContent("" + diffSeconds);

			minutesCircle.setProgress(diffMinutes);
			minutesCircle.setContent("" + diffMinutes);

			hoursCircle.setProgress(diffHours);
			hoursCircle.setContent("" + diffHours);

			daysCircle.setProgress(diffDays);
			daysCircle.setContent("" + diffDays);
		}

	}

	@Override
	protected void onDestroy() {
		// The timer exists only after a type-1 response has arrived, hence the null check.
		// Cancelling it stops onTick from updating views once the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
