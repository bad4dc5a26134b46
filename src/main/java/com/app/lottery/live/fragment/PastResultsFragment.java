/*
 * Lets the user pick a state, lottery, ticket type and draw date, then enter ticket numbers by
 * hand or from a camera photo read with Tesseract OCR, and finally opens ShowResultsActivity with
 * the valid numbers. Picks go through startActivityForResult with request codes 2000 (state), 2001
 * (lottery) and 2002 (ticket type), and onActivityResult stores each reply in fields shared by
 * onClick, continueToNext and the OCR task. A scan runs the camera (18), then CropActivity (19),
 * then PerformOCRAsync, whose parsed lines fill the list adapter that setLotteryData builds. OCR
 * needs the language data under DATA_PATH/tessdata, which onActivityCreated copies from assets.
 * Manual entry and scanning are refused until a lottery has set a nonzero digit count.
 */
package com.app.lottery.live.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.CropActivity;
import com.app.lottery.live.activity.ShowResultsActivity;
import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.activity.TicketTypeListActivity;
import com.app.lottery.live.adapter.AddNewTicketEntryListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.object.ItemTicketLine;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.OCRValidator;
import com.app.lottery.live.utils.UtilityFunctions;
import com.app.lottery.live.widget.ExtendedHeightListView;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PastResultsFragment extends BaseFragment implements View.OnClickListener, AppRequest {
	private LinearLayout scanTicket, addTicketManually, bgTicketType, bgEntryType, btnContinue;
	private TextView addAnotherTicket;
	private View divider1, divider2;
	private TextView enterState, enterLottery, drawDate, ticketType;
	private ArrayList<ItemTicketLine> ticketList;
	private ExtendedHeightListView listView;
	private Uri selectedImage;
	private String mDrawDate;
	private String mStateId = "", mStateName = "'", mLotteryId = "", mTypeName = "",
			mTicketType;
	/**
	 * Shape of a ticket line as given to the list adapter and to ItemTicketLine: digits per group,
	 * normal groups and special groups. mDigit stays 0 until a lottery is chosen, and onClick and
	 * the OCR result use that 0 to refuse entry.
	 */
	private int mDigit = 0, mNormalNum = 0, mSpecialNum = 0;
	/**
	 * Raw counts from the chosen lottery, passed unchanged to OCRValidator. They differ from the
	 * fields above when the lottery has exactly one group in total, because then the special count
	 * given to the adapter is forced to 0.
	 */
	private int mDigitValidator = 0, mNormalNumValidator = 0, mSpecialNumValidator = 0;
	private OCRValidator validator;
	// OCR Start
	private static final String TAG = "Ticket Scanner";
	/**
	 * Root folder for Tesseract data on external storage. TessBaseAPI.init reads the tessdata
	 * folder beneath it, so the copy in onActivityCreated must have succeeded for a scan to
	 * recognise anything.
	 */
	public static final String DATA_PATH = Environment
			.getExternalStorageDirectory().toString() + "/OCRData/";
	// The trained data file is shipped in the assets folder
	public static final String lang = "eng";
	private AddNewTicketEntryListAdapter adapter;
	/**
	 * True when the chosen lottery has exactly one group in total; copied onto the validator
	 * before each OCR run.
	 */
	private boolean isNumberGrouped = false;

	// OCR End
	public PastResultsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_past_results, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// OCR Start
		String[] paths = new String[] { DATA_PATH, DATA_PATH + "tessdata/" };
		// If either directory cannot be created the language data can't be copied and OCR can't
		// run, but the view setup below still runs, so tickets can be typed by hand.
		for (String path : paths) {
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Log.v(TAG, "ERROR: Creation of directory " + path
							+ " on sdcard failed");
					break;
				} else {
					Log.v(TAG, "Created directory " + path + " on sdcard");
				}
			}
		}
		// copy lang.traineddata from the app's assets folder if not yet present
		if (!(new File(DATA_PATH + "tessdata/" + lang + ".traineddata"))
				.exists()) {
			AssetManager assetManager = getActivity().getAssets();
			// Try-with-resources closes both streams before the catch block runs, so the delete
			// there never acts on a file that is still open for writing.
			try (InputStream in = assetManager
						.open("tessdata/" + lang + ".traineddata");
					OutputStream out = new FileOutputStream(DATA_PATH + "tessdata/"
						+ lang + ".traineddata")) {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				Log.v(TAG, "Copied " + lang + " traineddata");
			} catch (IOException e) {
				Log.e(TAG, "Was unable to copy " + lang + " traineddata " + e.toString());
				// A partly written copy is removed, so the next start copies the data again.
				new File(DATA_PATH + "tessdata/" + lang + ".traineddata").delete();
			}
		}		// OCR End
		// Views are found through the activity, which works here because the fragment's inflated
		// layout is attached by the time onActivityCreated runs.
		ticketList = new ArrayList<ItemTicketLine>();
		listView = (ExtendedHeightListView) getActivity().findViewById(
				R.id.list_ticket);
		listView.setExpanded(true);

		addTicketManually = (LinearLayout) getActivity().findViewById(
				R.id.btn_add_ticket);
		addTicketManually.setOnClickListener(this);
		scanTicket = (LinearLayout) getActivity().findViewById(R.id.scan_ticket);
		scanTicket.setOnClickListener(this);

		enterState = (TextView) getActivity().findViewById(R.id.text_state);
		enterState.setOnClickListener(this);

		enterLottery = (TextView) getActivity().findViewById(
				R.id.text_lottery_name);
		enterLottery.setOnClickListener(this);

		drawDate = (TextView) getActivity().findViewById(R.id.text_draw_date);
		drawDate.setOnClickListener(this);

		bgTicketType = (LinearLayout) getActivity().findViewById(
				R.id.bg_ticket_type);
		ticketType = (TextView) getActivity().findViewById(R.id.text_ticket_type);
		ticketType.setOnClickListener(this);
		bgEntryType = (LinearLayout) getActivity().findViewById(
				R.id.bg_entry_type);

		btnContinue = (LinearLayout) getActivity()
				.findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);

		divider1 = getActivity().findViewById(R.id.divider_1);
		divider2 = getActivity().findViewById(R.id.divider_2);

		addAnotherTicket = (TextView) getActivity().findViewById(
				R.id.add_another_ticket);
		addAnotherTicket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The state picker is the default target; the ticket type and scan cases replace this
		// intent with their own.
		Intent i = new Intent(getActivity(), StateLotteryListActivity.class);
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.text_state:
			// A new state invalidates everything derived from the old lottery. Setting the digit
			// count back to 0 blocks manual entry and scanning until a lottery is picked again,
			// and the entry choice is shown in place of the ticket list.
			enterLottery.setText("");
			mLotteryId = "";
			mDrawDate = "";
			drawDate.setText("");
			mDigit = 0;
			mNormalNum = 0;
			mSpecialNum = 0;
			bgTicketType.setVisibility(View.GONE);
			addAnotherTicket.setVisibility(View.GONE);
			bgEntryType.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			btnContinue.setVisibility(View.GONE);
			ticketList.clear();
			b.clear();
			b.putString("type", "state");
			i.putExtra("data", b);
			startActivityForResult(i, 2000);
			break;
		case R.id.text_lottery_name:
			// Lotteries are listed per state, so the state id is sent along; without a state only
			// a toast is shown.
			if (mStateId != null && !mStateId.isEmpty()) {
				addAnotherTicket.setVisibility(View.GONE);
				bgEntryType.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
				btnContinue.setVisibility(View.GONE);
				ticketList.clear();
				b.clear();
				b.putString("type", "lotteries");
				b.putString("state_id", mStateId);
				i.putExtra("data", b);
				startActivityForResult(i, 2001);
			} else {
				displayToast(getString(R.string.error_please_select_state_first));
			}
			break;
		case R.id.text_ticket_type:
			b.clear();
			// mTicketType holds the chosen lottery's name from setLotteryData, so the type list is
			// requested for that lottery.
			b.putString("type", mTicketType);
			i = new Intent(getActivity(), TicketTypeListActivity.class);
			i.putExtra("data", b);
			startActivityForResult(i, 2002);
			break;
		case R.id.text_draw_date:
			// mLotteryId starts as an empty string, so isEmpty is enough to tell that no lottery
			// was picked yet. The picker's callback writes the chosen date to both the label and
			// mDrawDate.
			if (!mLotteryId.isEmpty()) {
				DatePickerFragment picker = new DatePickerFragment();
				b.clear();
				b.putString("date", mDrawDate);
				b.putInt("type", 5);
				picker.setArguments(b);
				picker.setDialogButtonClickListener(new DatePickerFragment.OnDatePickButtonClickListener() {

					@Override
					public void onDateSet(String date) {
						drawDate.setText(date);
						mDrawDate = date;
					}
				});
				picker.show(getChildFragmentManager(), DatePickerFragment.class.getName());
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			break;
		case R.id.btn_add_ticket:
			// Switches from the entry choice to the editable list; the rows themselves come from
			// the adapter built in setLotteryData.
			if (mDigit != 0) {
				addAnotherTicket.setVisibility(View.VISIBLE);
				bgEntryType.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				btnContinue.setVisibility(View.VISIBLE);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			break;
		case R.id.scan_ticket:
			// The camera writes the photo to selectedImage, which request code 18 sends to cropping.
			if (mDigit != 0) {
				selectedImage = Uri.fromFile(UtilityFunctions.getOutputMediaFile(2));
				i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
				startActivityForResult(i, 18);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			break;
		case R.id.add_another_ticket:
			adapter.addRow();
			break;
		case R.id.btn_continue:
			continueToNext();
			break;
		}
	}

	public void continueToNext() {
		ArrayList<String> list = new ArrayList<String>();
		boolean isValid = true;
		// Expected length of a ticket string once % is removed: all digits plus one character
		// between each pair of neighbouring groups. For 5 normal and 1 special group of 2 digits:
		// (6 * 2 + 6) - 1 = 17.
		int ticketValidNumber = (((mNormalNum + mSpecialNum) * mDigit)
				+ mNormalNum + mSpecialNum) - 1;
		ArrayList<ItemTicketLine> listData = adapter.getData();
		for (int i = 0; i < listData.size(); i++) {
			// % is stripped only for the length check; the unstripped number is what is sent to
			// the results screen. One bad line marks the whole set invalid, though the loop still
			// runs to the end.
			String ticket = listData.get(i).getTicketNumber().replace("%", "");
			if (ticket != null && !ticket.equalsIgnoreCase("")
					&& ticket.length() == ticketValidNumber) {
				list.add(listData.get(i).getTicketNumber());
			} else {
				isValid = false;
			}
		}
		// An empty adapter also fails this check, so at least one ticket must be entered.
		if (isValid && list.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("draw_date", mDrawDate);
			bundle.putBoolean("past_results", true);
			bundle.putStringArrayList("ticket_numbers", list);
			bundle.putString("state_id", mStateId);
			bundle.putString("lottery_id", mLotteryId);
			bundle.putString("type", mTypeName);
			bundle.putString("state_name", mStateName);
			// lottery_name carries mTicketType, which setLotteryData sets to the lottery's name.
			bundle.putString("lottery_name", mTicketType);
			startActivityWithData(getActivity(), ShowResultsActivity.class,
					bundle);
		} else {
			displayToast(getString(R.string.error_ticket_number));
		}
	}

	public void setStateData(int pos) {
		// pos is the position returned by the state picker and is used directly as an index into
		// the states list.
		JsonModels.StateDataObject state = ParsedData.getInstance().getStateData().states.get(pos);
		mStateId = state.id;
		mStateName = state.name;
		enterState.setText(mStateName);
	}

	private void goToCropFromURI(Uri uri) {
		Intent i = new Intent(getActivity(), CropActivity.class);
		i.setData(uri);
		startActivityForResult(i, 19);
	}
	
	public void setLotteryData(int pos) {
		JsonModels.LotteryDataObject lottery = null;
		JsonModels.StateData data = ParsedData.getInstance().getStateLotteryData();
		// The lottery is looked up under the entry whose id matches mStateId, and pos then indexes
		// that state's lotteries. If no state matches, the fields below keep their values and only
		// the adapter is rebuilt with the current shape.
		for (int j = 0; j < data.states.size(); j++) {
			JsonModels.StateDataObject obj = data.states.get(j);
			if (obj.id.contentEquals(mStateId)) {
				lottery = obj.lotteries.get(pos);
				break;
			}
		}
		if(lottery != null) {
			enterLottery.setText(lottery.name);
			mLotteryId = lottery.id;
			mDrawDate = UtilityFunctions.getDrawDate(lottery.next_draw_date);
			drawDate.setText(mDrawDate);
			// A ticket type picked for an earlier lottery does not carry over.
			mTypeName = "";
			mDigitValidator = lottery.digits_in_group;
			mNormalNumValidator = lottery.normal_numbers;
			mSpecialNumValidator = lottery.special_groups;
			// A lottery with exactly one group in total is marked as grouped and gets no special
			// groups in the adapter. For example, 1 normal and 0 special groups with 3 digits
			// gives rows of one 3-digit group.
			if (mNormalNumValidator + mSpecialNumValidator == 1) {
				mNormalNum = mNormalNumValidator;
				mDigit = mDigitValidator;
				mSpecialNum = 0;
				isNumberGrouped = true;
			} else {
				mNormalNum = mNormalNumValidator;
				mSpecialNum = mSpecialNumValidator;
				mDigit = mDigitValidator;
				isNumberGrouped = false;
			}
			// The ticket type chooser is shown only for Pick3 or Pick4 by name, or for Powerball
			// and MEGA Millions when lottery_type is type152, starting at the first entry of the
			// matching list. Otherwise it is hidden and cleared. With a null lottery_type none of
			// this runs and mTicketType keeps its old value.
			if (lottery.lottery_type != null) {
				mTicketType = lottery.name;
				if (lottery.name.equalsIgnoreCase("Pick3")
						|| lottery.name.equalsIgnoreCase("Pick4")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(PICK_3_LIST[0]);
				}
				else if (lottery.lottery_type.equalsIgnoreCase("type152") &&
						lottery.name.equalsIgnoreCase("Powerball")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(POWER_BALL_LIST[0]);
				}
				else if (lottery.lottery_type.equalsIgnoreCase("type152") &&
						lottery.name.equalsIgnoreCase("MEGA Millions")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(MEGA_MILLIONS_LIST[0]);
				} else {
					bgTicketType.setVisibility(View.GONE);
					ticketType.setText("");
				}
			}
		}
		// A new adapter is built on every lottery choice, so rows entered for an earlier lottery
		// are dropped and new rows take the current shape.
		adapter = new AddNewTicketEntryListAdapter(getActivity(), mDigit,
				mNormalNum, mSpecialNum, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2000) {
			// Cancelled pickers leave the current selection unchanged.
			if (resultCode == Activity.RESULT_OK) {
				setStateData(data.getBundleExtra("data").getInt("position"));
			}
		} else if (requestCode == 2001) {
			if (resultCode == Activity.RESULT_OK) {
				setLotteryData(data.getBundleExtra("data").getInt("position"));
			}
		} else if (requestCode == 2002) {
			if (resultCode == Activity.RESULT_OK) {
				mTypeName = data.getBundleExtra("data").getString("type")
						.toLowerCase();
			}
		} else if (requestCode == 18) {
			if (resultCode == Activity.RESULT_OK) {
				// If the camera reply carries data, its URI replaces the one passed as
				// EXTRA_OUTPUT; otherwise the file chosen in onClick is cropped.
				if (data != null) {
					selectedImage = data.getData();
				}
				goToCropFromURI(selectedImage);
			}
		} else if (requestCode == 19) {
			if (resultCode == Activity.RESULT_OK) {
				// The bitmap is read from the file given by getOutputMediaFile(1), not from the
				// camera's file (2) or from the crop reply's intent.
				Uri imageUri = Uri.fromFile(UtilityFunctions
						.getOutputMediaFile(1));
				Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
				// The validator must be fully set up before execute, because the background task
				// reads this field. mTypeName is lowercased when selected, so the case-insensitive
				// compare still matches.
				validator = new OCRValidator(mDigitValidator,
					mNormalNumValidator, mSpecialNumValidator);
				if(mTypeName.equalsIgnoreCase("Powerball") ||
					mTypeName.equalsIgnoreCase("Mega Millions")) {
					validator.groupOrder = 	OCRValidator.GroupOrder.GroupOrderAscending;
				}
				validator.areNumbersGrouped = isNumberGrouped;
				new PerformOCRAsync(getActivity(), bitmap).execute();


			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class PerformOCRAsync extends
			AsyncTask<Void, Void, ArrayList<ArrayList<String>>> {
		Bitmap bitmap;
		ProgressDialog dialog;
		Bitmap finalBitmap;
		Context mContext;

		public PerformOCRAsync(Context context, Bitmap bitmap) {
			this.bitmap = bitmap;
			mContext = context;
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setMessage(getString(R.string.performing_ocr));
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected ArrayList<ArrayList<String>> doInBackground(Void... params) {
			// Runs off the main thread: the photo is converted to grayscale and adaptively
			// filtered before recognition.
			Bitmap b = UtilityFunctions.toGrayscale(bitmap);
			finalBitmap = UtilityFunctions.adaptiveFilter(mContext, b, 0.15, 10.0);
			TessBaseAPI baseApi = new TessBaseAPI();
			baseApi.setDebug(true);
			baseApi.init(DATA_PATH, lang);
			// Recognition is limited to the whitelisted characters, and the zeroed language-model
			// penalties keep Tesseract from favouring dictionary words over runs of digits.
			baseApi.setVariable("tessedit_char_whitelist",
					"0123456789BDHIOoAaSsU[]()PBMP ");
			baseApi.setVariable("language_model_penalty_non_dict_word", "0");
			baseApi.setVariable("language_model_penalty_non_freq_dict_word", "0");
			baseApi.setVariable("language_model_penalty_punc", "0");
			baseApi.setVariable("language_model_penalty_spacing", "0");
			baseApi.setVariable("language_model_penalty_script", "0");
			baseApi.setImage(finalBitmap);

			// recognizedText is the output String.
			String recognizedText = baseApi.getUTF8Text();
			// end releases the native engine, so each scan creates and initialises a fresh
			// TessBaseAPI.
			baseApi.end();
			Log.d("OCR Result", recognizedText);
			// The validator turns the raw text into lines, each a list of number strings, using
			// the counts and flags set in onActivityResult.
			return validator.validate(recognizedText);
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			dialog.dismiss();
			ArrayList<ItemTicketLine> data = new ArrayList<ItemTicketLine>();
			// Each parsed line becomes a row with the adapter's current shape before the whole
			// list is handed to setData.
			for (ArrayList<String> line : result) {
				ItemTicketLine tempLine = new ItemTicketLine(mDigit,
						mNormalNum, mSpecialNum);
				tempLine.fillLine(line);
				data.add(tempLine);
			}
			if (mDigit != 0) {
				addAnotherTicket.setVisibility(View.VISIBLE);
				bgEntryType.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				btnContinue.setVisibility(View.VISIBLE);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			adapter.setData(data);
			super.onPostExecute(result);
		}

	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
			JsonModels.Status data = task.getStatus();
			if (data != null) {
				if (data.code == 200) {
					if (task.getRequestTag()
							.contentEquals(BASE_URL + "add_ticket/")) {
					}
				}
				// The server's message is shown whatever the status code, and the progress dialog
				// opened in onRequestStarted is hidden whether or not a status arrived.
				displayToast(data.message);
			}
		}
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			// A failed request shows the generic network error and still closes the progress
			// dialog.
			displayNetworkError();
		}
		hideProgressDialog();
	}
}
