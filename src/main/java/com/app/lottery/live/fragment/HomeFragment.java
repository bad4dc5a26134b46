/*
 * Reads its mode from the arguments in onCreate. onActivityCreated then either requests winning
 * numbers for a chosen lottery or requests a past draw checked against the given ticket numbers.
 * Both answers land in onRequestCompleted, which reads WinningData from ParsedData, fills the
 * jackpot, draw date and matching-ticket list, builds the winning-number text and arms the spin
 * button. A spin runs spinnerTimeLine on a Handler as a small state machine that reposts itself
 * with delays, and the last step opens the winning dialog. Picker results for the preference
 * dialog arrive in onActivityResult and are passed on to it.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.YourTicketNumbersListAdapter;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.spinner.Ball;
import com.app.lottery.live.spinner.SpinnerView;
import com.app.lottery.live.utils.UtilityFunctions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the winning numbers of one lottery with a spinner that drops one ball per number, plus the
 * user's matching tickets. It runs for the lottery a result push names, else the preferred
 * lottery, or for a past draw passed in the arguments.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AppRequest
{
	/**
	 * These are the steps of spinnerTimeLine. The last step sets the state back to
	 * STATE_START_SPIN, so the next tap starts over.
	 */
	private static final int STATE_START_SPIN = 0, STATE_GENERATE_BALL = 1, STATE_END_SPIN = 2;
	private SpinnerView spinnerView;
	private ImageButton spinButton;
	private TextView jackpot, noTickets, lottery, drawDate, edit;

	private ListView listView;
	private ArrayList<JsonModels.TicketNumberObject> mMatchingNumber;
	YourTicketNumbersListAdapter adapter;
	private Handler mHandler;
	/**
	 * noOfBallsToGenerate is normal plus special groups from the last answer. noOfBallsOut counts
	 * the balls dropped in the current spin, while normalNumberOut and specialNoOut index the next
	 * group of each kind.
	 */
	private int noOfBallsToGenerate = 0, noOfBallsOut = 0;
	int normalNumbers = 0;
	int specialNumbers = 0;
	int normalNumberOut = 0, specialNoOut = 0;

	private int state = STATE_START_SPIN;
	String mLotteryId, mStateId;
	String mLotteryName = "";
	String mStateName;
	String mDrawDate = "";
	String mWinningNumber = "";
	JsonModels.WinningData winningData;
	private boolean isPastResults = false;
	/**
	 * This is set in onRequestCompleted and decides whether showWinningDialog reveals the "tap to
	 * show" link.
	 */
	private boolean isContainsMatchingNumners = false;
	AddPreferenceDialogFragment prefDialog;
	AppPreferences pref;
	String mTicketType;

	private ArrayList<String> mTicketNumbersList;

	LinearLayout tapToSeeResults;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A bundle with "past_results" carries a full past-draw selection plus ticket numbers. Any
		// other bundle supplies only state and lottery ids, under the keys "state" and "lottery".
		if (getArguments() != null && getArguments().containsKey("data"))
		{
			Bundle bundle = getArguments().getBundle("data");
			if (bundle.containsKey("past_results"))
			{
				isPastResults = bundle.getBoolean("past_results");
				mTicketNumbersList = bundle.getStringArrayList("ticket_numbers");
				mDrawDate = bundle.getString("draw_date");
				mStateId = bundle.getString("state_id");
				mLotteryId = bundle.getString("lottery_id");
				mTicketType = bundle.getString("type");
				mStateName = bundle.getString("state_name");
				mLotteryName = bundle.getString("lottery_name");
			} else
			{
				mStateId = bundle.getString("state");
				mLotteryId = bundle.getString("lottery");
			}

		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		return inflater.inflate(R.layout.fragment_home, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		pref = AppPreferences.getPreferenceInstance(getActivity());
		spinnerView = (SpinnerView) getActivity().findViewById(R.id.spinner);
		// The spinner is set up once here, before any reset or spin call.
		spinnerView.setup();
		spinButton = (ImageButton) getActivity().findViewById(R.id.spinButton);

		mMatchingNumber = new ArrayList<JsonModels.TicketNumberObject>();
		jackpot = (TextView) getActivity().findViewById(R.id.jackpots);
		noTickets = (TextView) getActivity().findViewById(R.id.no_tickets_available);
		lottery = (TextView) getActivity().findViewById(R.id.lottery);
		drawDate = (TextView) getActivity().findViewById(R.id.draw_date);
		edit = (TextView) getActivity().findViewById(R.id.edit);
		edit.setOnClickListener(this);

		listView = (ListView) getActivity().findViewById(R.id.list_ticket);

		tapToSeeResults = (LinearLayout) getActivity().findViewById(R.id.tap_to_show);
		tapToSeeResults.setOnClickListener(this);
		
		// The handler is created here, and spinnerTimeLine is posted to it.
		mHandler = new Handler();
		// In normal mode the selection comes from a result push, else from preferences; in
		// past-results mode it comes from the arguments and editing is hidden.
		if (!isPastResults)
		{
			edit.setVisibility(View.VISIBLE);
			try
			{
				// A result push names its own lottery, read in onCreate, and that one is shown.
				if (mLotteryId != null)
				{
					getWinningNumbers();
					return;
				}
				// Preferred lotteries are stored as a JSON array string. An empty array, or a
				// string that fails to parse (through the catch), opens the preference dialog
				// instead of a request.
				final JSONArray prefferedLottries = new JSONArray(pref.getPrefferedLottries());
				if (prefferedLottries.length() == 0)
					showPreferenceDialog();
				else
				{
					mStateId = pref.getString("state_id");
					mLotteryId = pref.getString("lottery_id");
					mStateName = pref.getString("state_name");
					mLotteryName = pref.getString("lottery_name");
					// Fall back to the first preferred lottery when none is selected
					if (mStateId.isEmpty())
					{
						// If the first entry lacks "state_id" or "lottery_id", getString throws
						// and the catch opens the preference dialog. Missing names fall back
						// through optString.
						mStateId = prefferedLottries.optJSONObject(0).getString("state_id");
						mLotteryId = prefferedLottries.optJSONObject(0).getString("lottery_id");
						mStateName = prefferedLottries.optJSONObject(0).optString("state_name");
						mLotteryName = prefferedLottries.optJSONObject(0).optString("lottery_name");
					}
					getWinningNumbers();
				}

			} catch (JSONException e)
			{
				showPreferenceDialog();
				e.printStackTrace();
			}
		} else
		{
			edit.setVisibility(View.GONE);
			getPastResults();

		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.spinButton:
				startSpinner();
				break;
			case R.id.edit:
				tapToSeeResults.setVisibility(View.GONE);
				showPreferenceDialog();
				break;
			case R.id.tap_to_show:
				showYourNumberDialog();
				break;
		}

	}

	private void showPreferenceDialog()
	{
		prefDialog = new AddPreferenceDialogFragment();
		prefDialog.setDialogButtonClickListener(new AddPreferenceDialogFragment.OnAddPereferenceDialogButtonClickListener()
		{

			@Override
			public void onContinue(View v, String stateId, String lotteryId, String stateName,
					String lotteryName)
			{
				// The selection changes and a request is sent only when both ids are non-null.
				// Otherwise the previous selection stays.
				if (null != stateId && lotteryId != null)
				{
					mLotteryId = lotteryId;
					mStateId = stateId;
					mStateName = stateName;
					mLotteryName = lotteryName;
					getWinningNumbers();
				}

			}
		});
		prefDialog.show(getChildFragmentManager(), AddPreferenceDialogFragment.class.getName());
	}

	private void getWinningNumbers()
	{
		// Offline, no request is made and only the network error is shown.
		if (isConnected())
			RequestApi.getInstance().winningMatchingNumbers(this, mStateId, mLotteryId,
					getActivity());
		else
			displayNetworkError();

	}

	private void getPastResults()
	{
		JSONArray jsonParams = new JSONArray();

		// The ticket numbers are copied in order into the request array, so past-results arguments
		// must include "ticket_numbers".
		for (int i = 0; i < mTicketNumbersList.size(); i++)
		{
			try
			{
				jsonParams.put(i, mTicketNumbersList.get(i));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (isConnected())
			RequestApi.getInstance().getPastResult(this, mStateId, mLotteryId, mDrawDate,
					jsonParams, mTicketType, getActivity());
		else
			displayNetworkError();

	}

	public void startSpinner()
	{
		// Spin and edit stay unclickable until showWinningDialog turns them back on. The first
		// step runs one second after the tap.
		tapToSeeResults.setVisibility(View.GONE);
		spinButton.setClickable(false);
		edit.setClickable(false);
		spinnerView.reset();
		mHandler.postDelayed(spinnerTimeLine, 1000);
	}

	// Drives the spin animation: start spinning, drop one ball per step, then stop
	private Runnable spinnerTimeLine = new Runnable()
	{
		public void run()
		{

			// Each step posts the next. For example, with 5 normal and 1 special ball: the spin
			// starts at 1 s, balls drop at 4, 7, 10, 13, 16 and 19 s, and the spin stops with the
			// dialog at 22 s. With no balls, it stops 8 s after starting.
			switch (state)
			{
				case STATE_START_SPIN:
					spinnerView.spin(true);
					noOfBallsOut = 0;
					normalNumberOut = 0;
					specialNoOut = 0;
					if (noOfBallsToGenerate == 0)
					{
						state = STATE_END_SPIN;
						mHandler.postDelayed(spinnerTimeLine, 8000);
					} else
					{
						state = STATE_GENERATE_BALL;
						mHandler.postDelayed(spinnerTimeLine, 3000);
					}

					break;

				case STATE_GENERATE_BALL:
					Ball b = null;

					// All normal balls drop first, in order, then the special ones.
					if (noOfBallsOut < normalNumbers)
					{
						b = new Ball(winningData.result.winning_number.normal_groups
								.get(normalNumberOut).group);
						normalNumberOut++;

					} else if ((noOfBallsOut < noOfBallsToGenerate))
					{
						b = new Ball(Ball.TYPE_SPECIAL,
								winningData.result.winning_number.special_groups
										.get(specialNoOut).group);
						specialNoOut++;
					}

					spinnerView.generateBall(b);
					noOfBallsOut++;
					if (noOfBallsToGenerate == noOfBallsOut)
					{
						state = STATE_END_SPIN;
						mHandler.postDelayed(spinnerTimeLine, 3000);

					} else
					{
						state = STATE_GENERATE_BALL;
						mHandler.postDelayed(spinnerTimeLine, 3000);
					}
					break;

				case STATE_END_SPIN:

					spinnerView.spin(false);
					showWinningDialog();
					state = STATE_START_SPIN;
					break;
			}
		}
	};

	@Override
	public <T> void onRequestStarted(BaseTask<T> task)
	{
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task)
	{
		if (getActivity() != null)
		{
			// Any new answer, winning or past, first clears the previous winning text, the spinner
			// and the matching list before reading the new data.
			mWinningNumber = "";
			spinnerView.reset();
			if (adapter != null)
			{
				mMatchingNumber.clear();
				adapter.notifyDataSetChanged();
			}
			winningData = ParsedData.getInstance().getWinningData();
			if (null != winningData && null != winningData.result)
			{
				normalNumbers = winningData.result.winning_number.normal_groups.size();
				specialNumbers = winningData.result.winning_number.special_groups.size();
				noOfBallsToGenerate = normalNumbers + specialNumbers;
				spinButton.setOnClickListener(this);
				// Builds the text for the winning dialog from normal groups then special groups,
				// each prefixed by two spaces. For example, normals 5 and 12 with special 3 give "
				// 5  12  3".
				for (int i = 0, j = 0; i < normalNumbers + specialNumbers; i++)
				{
					if (i < normalNumbers)
					{
						mWinningNumber += "  "
								+ winningData.result.winning_number.normal_groups.get(i).group;
					} else if (i >= normalNumbers && j <= specialNumbers)
					{
						mWinningNumber += "  "
								+ winningData.result.winning_number.special_groups.get(j).group;
						j++;
					}
				}

				String price;
				try
				{
					System.out.println("Data :: " + winningData.jackpot);
					NumberFormat numberFormatter;
					numberFormatter = NumberFormat.getCurrencyInstance(Locale.US);
					// A numeric jackpot is formatted as US currency, so "1500000" becomes
					// "$1,500,000.00". A value that fails to parse is shown as it came.
					price = numberFormatter.format(Double.parseDouble(winningData.jackpot));
				} catch (Exception e)
				{
					price = winningData.jackpot;
				}
				jackpot.setText(getActivity().getResources().getString(R.string.text_jackpot) + " "
						+ price);
				lottery.setText(mLotteryName);
				// In normal mode mDrawDate is empty, so the server's last draw date is formatted.
				// Past-results mode shows the date it was given.
				if (mDrawDate.equalsIgnoreCase(""))
					drawDate.setText(getActivity().getResources().getString(
							R.string.draw_date) + " "
							+ UtilityFunctions.getDrawDateWallet(winningData.last_draw_date));
				else
					drawDate.setText(getActivity().getResources().getString(
							R.string.draw_date) + " " + mDrawDate);
				// The list shows only when the result has matching tickets. Otherwise a "no
				// tickets" text takes its place.
				if (winningData.result.matching_numbers.size() > 0)
				{
					isContainsMatchingNumners = true;
					noTickets.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					mMatchingNumber = winningData.result.matching_numbers;
					adapter = new YourTicketNumbersListAdapter(getActivity(), mMatchingNumber,
							false, true);
					listView.setAdapter(adapter);
				} else
				{
					listView.setVisibility(View.GONE);
					noTickets.setVisibility(View.VISIBLE);
					isContainsMatchingNumners = false;
				}
			} else
			{
				// An answer without a result leaves nothing to spin, so the spin button stops
				// responding until winning data arrives again.
				spinButton.setOnClickListener(null);
			}
			hideProgressDialog();
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task)
	{
		if (this != null)
		{
			displayNetworkError();
		}
		hideProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Codes 2000 and 2001 come from the state and lottery pickers and are handed to the
		// preference dialog. This relies on prefDialog having been created by
		// showPreferenceDialog.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 2000:
					prefDialog.onActivityResult(requestCode, resultCode, data);
					break;

				case 2001:
					prefDialog.onActivityResult(requestCode, resultCode, data);
					break;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView()
	{
		// A spin still running when the screen goes is stopped, so it no longer drives the views.
		mHandler.removeCallbacks(spinnerTimeLine);
		super.onDestroyView();
	}

	private void showWinningDialog()
	{
		// The buttons are enabled again even when no dialog is shown.
		spinButton.setClickable(true);	
		edit.setClickable(true);
		// The winning dialog is skipped when the fragment is detached or no winning text was
		// built.
		if (getActivity() != null && !mWinningNumber.equalsIgnoreCase(""))
		{
			WinningResultDialogFragment dialog = new WinningResultDialogFragment();
			Bundle b = new Bundle();
			b.putString("winning_number", mWinningNumber);
			dialog.setArguments(b);
			dialog.show(getChildFragmentManager(), WinningResultDialogFragment.class.getName());
		}
		if (isContainsMatchingNumners)
			tapToSeeResults.setVisibility(View.VISIBLE);

	}

	private void showYourNumberDialog()
	{
		if (getActivity() != null)
		{
			YourNumberDialogFragment dialog = new YourNumberDialogFragment();
			Bundle b = new Bundle();
			// The dialog header reads " for ", a line break, then state and lottery names joined
			// by a dash.
			b.putString("state_lottery", " for \n" + mStateName + "-" + mLotteryName);
			b.putBoolean("is_home", true);
			dialog.setArguments(b);
			dialog.show(getChildFragmentManager(), YourNumberDialogFragment.class.getName());
		}
	}

}
