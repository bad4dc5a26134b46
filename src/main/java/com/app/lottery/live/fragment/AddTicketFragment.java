/*
 * Drives a form for adding lottery tickets: the user picks a state, a lottery of that state, a
 * draw date and possibly a ticket type, then either types ticket lines into list rows or
 * photographs a ticket, which is cropped and read by Tesseract OCR into those rows. Pickers report
 * back through onActivityResult by request code: 2000 state, 2001 lottery, 2002 ticket type, 18
 * camera, 19 crop. The chosen lottery sets the digit and group counts shared by the list adapter,
 * the OCR validator and the length check in addTicket. Saving sends all lines through RequestApi,
 * whose callbacks show progress, an error, or a success dialog that resets the form.
 */
package com.app.lottery.live.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.activity.TicketTypeListActivity;
import com.app.lottery.live.adapter.AddNewTicketEntryListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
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

import org.json.JSONArray;
import org.json.JSONException;

public class AddTicketFragment extends BaseFragment implements View.OnClickListener,
		AppRequest {

	private static final String TAG = "Ticket Scanner";

	/****** TESSERACT LANGUAGE DATA******/
	public static final String lang = "eng";
	/**
	 * Tesseract is initialised with this directory and expects the language file under its
	 * tessdata folder, which onActivityCreated creates and fills from assets.
	 */
	public static final String DATA_PATH = Environment.getExternalStorageDirectory()
			.toString() + "/OCRData/";

	private TextView enterState;
	private TextView enterLottery;
	private TextView drawDate;
	private TextView ticketType;
	private TextView addAnotherTicket;
	private LinearLayout addTicketManually;
	private LinearLayout bgTicketType;
	private LinearLayout bgEntryType;
	private ExtendedHeightListView listView;
	private LinearLayout btnSave;
	private LinearLayout scanTicket;
	private ArrayList<ItemTicketLine> ticketList;

	private String mStateId = "";
	private String mStateName = "'";
	private String mLotteryId = "";
	private String mTicketType;
	private String mDrawDate;
	private String mTypeName = "";
	private View divider1;
	private View divider2;

	/**
	 * These three counts size the entry rows and the length check on save; mDigit stays 0 until a
	 * lottery is picked, and the click handlers use that as the test for a chosen lottery.
	 */
	private int mDigit = 0;
	private int mNormalNum = 0;
	private int mSpecialNum = 0;
	/**
	 * Raw digits_in_group, normal_numbers and special_groups of the chosen lottery, handed
	 * unchanged to the OCR validator.
	 */
	private int mDigitValidator = 0;
	private int mNormalNumValidator = 0;
	private int mSpecialNumValidator = 0;
	/**
	 * Set by setLotteryData and copied onto the validator before each OCR run.
	 */
	private boolean isNumberGrouped = false;
    private OCRValidator validator;
	/**
	 * Holds the camera output URI between starting capture and result 18, where a URI returned in
	 * the result replaces it.
	 */
	private Uri selectedImage;

	private AddNewTicketEntryListAdapter adapter;

	public AddTicketFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_new_ticket,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String[] paths = new String[] { DATA_PATH,
				DATA_PATH + "tessdata/" };
		
		// Without both directories the language data can't be copied and OCR can't run, but the
		// form below is still bound, so tickets can be typed by hand.
		for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.v(TAG, "ERROR: Creation of directory " + path + " on sdcard failed");
                    // The loop stops at the first directory that can't be made, so tessdata is not
                    // attempted once its parent failed.
                    break;
                } else {
                    Log.v(TAG, "Created directory " + path + " on sdcard");
                }
            }
        }
		
		// lang.traineddata file with the app (in assets folder)
		if (!(new File(DATA_PATH + "tessdata/" + lang + ".traineddata")).exists()) {
			AssetManager assetManager = getActivity().getAssets();
			// Both streams are closed by try-with-resources; the asset is copied in 1024-byte
			// chunks until read returns no more bytes.
			try (InputStream in = assetManager.open("tessdata/" + lang + ".traineddata");
					OutputStream out = new FileOutputStream(DATA_PATH
							+ "tessdata/" + lang + ".traineddata")) {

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
		}

		// Binding all the view
		ticketList = new ArrayList<ItemTicketLine>();
		// Views are looked up in the activity's hierarchy, which by onActivityCreated already
		// holds this fragment's layout.
		listView = (ExtendedHeightListView) getActivity().findViewById(R.id.list_ticket);
		listView.setExpanded(true);

		addTicketManually = (LinearLayout) getActivity().findViewById(R.id.btn_add_ticket);
		addTicketManually.setOnClickListener(this);
		scanTicket = (LinearLayout) getActivity().findViewById(R.id.scan_ticket);
		scanTicket.setOnClickListener(this);

		enterState = (TextView) getActivity().findViewById(R.id.text_state);
		enterState.setOnClickListener(this);
		enterLottery = (TextView) getActivity().findViewById(R.id.text_lottery_name);
		enterLottery.setOnClickListener(this);

		drawDate = (TextView) getActivity().findViewById(R.id.text_draw_date);
		drawDate.setOnClickListener(this);

		bgTicketType = (LinearLayout) getActivity()
				.findViewById(R.id.bg_ticket_type);
		ticketType = (TextView) getActivity()
				.findViewById(R.id.text_ticket_type);
		ticketType.setOnClickListener(this);

		bgEntryType = (LinearLayout) getActivity().findViewById(R.id.bg_entry_type);

		btnSave = (LinearLayout) getActivity().findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		divider1 = getActivity().findViewById(R.id.divider_1);
		divider2 = getActivity().findViewById(R.id.divider_2);

		addAnotherTicket = (TextView) getActivity().findViewById(R.id.add_another_ticket);
		addAnotherTicket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A state-list intent and an empty bundle are built for every click; the ticket-type and
		// scan cases replace the intent.
		Intent intent = new Intent(getActivity(), StateLotteryListActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.text_state:
			// A new state makes every later choice stale: lottery, draw date, counts and entered
			// rows are cleared and the entry area hidden before the picker opens. mStateId keeps
			// its old value until result 2000 replaces it.
			enterLottery.setText("");
			mLotteryId = "";

			/*
			 * Clearing draw date as well - So maintain consistency with UI.
			 */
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
			btnSave.setVisibility(View.GONE);

			ticketList.clear();

			bundle.clear();
			bundle.putString("type", "state");
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 2000);
			break;
		case R.id.text_lottery_name:
			// The lottery picker needs a state id; opening it also hides the entry area and clears
			// the entered rows.
			if (mStateId != null && !mStateId.isEmpty()) {
				addAnotherTicket.setVisibility(View.GONE);
				bgEntryType.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);

				ticketList.clear();

				bundle.clear();
				bundle.putString("type", "lotteries");
				bundle.putString("state_id", mStateId);
				intent.putExtra("data", bundle);
				startActivityForResult(intent, 2001);
			} else {
				displayToast(getString(R.string.error_please_select_state_first));
			}
			break;
		case R.id.text_ticket_type:
			bundle.clear();
			bundle.putString("type", mTicketType);
			intent = new Intent(getActivity(), TicketTypeListActivity.class);
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 2002);
			break;
		case R.id.text_draw_date:
			// mLotteryId starts as "" and is set only by setLotteryData, so the date picker opens
			// only after a lottery is chosen; it receives the current draw date and type 1.
			if (!mLotteryId.isEmpty()) {
				DatePickerFragment datePicker = new DatePickerFragment();
				bundle.clear();
				bundle.putString("date", mDrawDate);
				bundle.putInt("type", 1);
				datePicker.setArguments(bundle);
				datePicker
						.setDialogButtonClickListener(new DatePickerFragment.OnDatePickButtonClickListener() {

							@Override
							public void onDateSet(String date) {
								drawDate.setText(date);
								mDrawDate = date;
							}
						});
				datePicker.show(getChildFragmentManager(),
						DatePickerFragment.class.getName());
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			break;
		case R.id.btn_add_ticket:
			// Shows the entry list with Save and add-row controls; mDigit is non-zero only after a
			// lottery with a non-zero digits_in_group was picked.
			if (mDigit != 0) {
				addAnotherTicket.setVisibility(View.VISIBLE);
				bgEntryType.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}

			break;
		case R.id.scan_ticket:
			// The camera writes the photo to selectedImage, which request code 18 sends to cropping.
			if (mDigit != 0) {
				selectedImage = Uri.fromFile(UtilityFunctions.getOutputMediaFile(2));
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
				startActivityForResult(intent, 18);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			break;
		case R.id.add_another_ticket:
			// The add-row control is only shown after a lottery pick, which is where adapter is
			// created.
			adapter.addRow();
			break;
		case R.id.btn_save:
			addTicket();
			break;
		}
	}

	/**
	 * Checks every row and sends the batch only if all pass; one bad row blocks the whole save and
	 * shows an error. The required length is (N + S) × (D + 1) − 1, so 5 normal numbers, 1 special
	 * and 2 digits give 6 × 3 − 1 = 17 characters.
	 */
	public void addTicket() {
		JSONArray jsonParams = new JSONArray();
		boolean result = true;
		int ticketValidNumber = mNormalNum + mSpecialNum + mNormalNum * mDigit + mSpecialNum * mDigit - 1;
		ArrayList<ItemTicketLine> listData = adapter.getData();
		for (int i = 0; i < listData.size(); i++) {
			try {
				// The length is tested with every % removed, but the unmodified ticket number is
				// what goes into the JSON array at index i.
				String ticket = listData.get(i).getTicketNumber().replace("%", "");

				if (ticket != null && !ticket.equalsIgnoreCase("") && ticket.length() == ticketValidNumber) {
					jsonParams.put(i, listData.get(i).getTicketNumber());
				} else {
					result = false;
				}
			} catch (JSONException e) {
				// A JSON error is only logged and does not change result.
				e.printStackTrace();
			}
		}
		if (result) {
			// mTypeName is "" unless a ticket type was picked for the current lottery.
			RequestApi.getInstance().addTicket(this, mTypeName, mStateId, mLotteryId, mDrawDate, jsonParams, getActivity());
		} else {
			displayToast(getString(R.string.error_ticket_number));
		}

	}

	public void setStateData(int position) {
		// position indexes the parsed state list from result 2000; lottery and counts are not
		// touched here because the state click already cleared them.
		JsonModels.StateDataObject temp = ParsedData.getInstance().getStateData().states.get(position);
		mStateId = temp.id;
		mStateName = temp.name;
		enterState.setText(mStateName);
	}

	private void goToCropFromURI(Uri uri) {
		Intent intent = new Intent(getActivity(), CropActivity.class);
		intent.setData(uri);
		// Request code 19 brings the crop result back to onActivityResult, which starts OCR.
		startActivityForResult(intent, 19);
	}

	public void setLotteryData(int position) {
		// Finds the current state by id in the combined state-lottery data and takes the lottery
		// at position from that state's list. If no state matches, the fields keep their values,
		// yet the adapter below is still rebuilt with the current counts.
		JsonModels.LotteryDataObject lotteryTemp = null;
		JsonModels.StateData stateData = ParsedData.getInstance().getStateLotteryData();
		for (int j = 0; j < stateData.states.size(); j++) {
			JsonModels.StateDataObject stateObj = stateData.states.get(j);
			if (stateObj.id.contentEquals(mStateId)) {
				lotteryTemp = stateObj.lotteries.get(position);
				break;
			}
		}

		if (lotteryTemp != null) {
			enterLottery.setText(lotteryTemp.name);
			mLotteryId = lotteryTemp.id;

			/*
			 * Setting draw date from lotteries's next_draw_date
			 */
			mDrawDate = UtilityFunctions.getDrawDate(lotteryTemp.next_draw_date);
			drawDate.setText(mDrawDate);

			mDigitValidator = lotteryTemp.digits_in_group;
			mNormalNumValidator = lotteryTemp.normal_numbers;
			mSpecialNumValidator = lotteryTemp.special_groups;

			/*
			 * If (normal_numbers + special_groups) == 1, all numbers are taken
			 * as normal numbers and the ticket is marked as grouped.
			 * Otherwise normal and special numbers are taken from the lottery
			 * as they are and the ticket is marked as not grouped.
			 */
			if (mNormalNumValidator + mSpecialNumValidator == 1) {
				// For example normal_numbers 1, special_groups 0 and digits_in_group 3 give counts
				// 1, 0, 3 with isNumberGrouped true; 5 and 1 give five normal and one special, not
				// grouped.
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

			// The ticket-type row appears only for Pick3/Pick4 by name, or for type152 lotteries
			// named Powerball or MEGA Millions. The first entry is only displayed. mTypeName stays
			// unset until a type is picked for this lottery.
			mTypeName = "";
			// With a null lottery_type the ticket-type row keeps whatever visibility it had.
			if (lotteryTemp.lottery_type != null) {
				// The lottery name is what the ticket-type picker receives as its "type".
				mTicketType = lotteryTemp.name;
				if (lotteryTemp.name.equalsIgnoreCase("Pick3")
						|| lotteryTemp.name.equalsIgnoreCase("Pick4")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(PICK_3_LIST[0]);
				} else if (lotteryTemp.lottery_type
						.equalsIgnoreCase("type152")
						&& lotteryTemp.name.equalsIgnoreCase("Powerball")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(POWER_BALL_LIST[0]);
				} else if (lotteryTemp.lottery_type
						.equalsIgnoreCase("type152")
						&& lotteryTemp.name.equalsIgnoreCase("MEGA Millions")) {
					bgTicketType.setVisibility(View.VISIBLE);
					ticketType.setText(MEGA_MILLIONS_LIST[0]);
				} else {
					bgTicketType.setVisibility(View.GONE);
					ticketType.setText("");
				}
			}
		}

		// A new adapter is built on every lottery pick, so earlier rows are dropped and new rows
		// use the new counts.
		adapter = new AddNewTicketEntryListAdapter(getActivity(), mDigit, mNormalNum, mSpecialNum, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled pickers, camera or crop leave the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2000:
				int position = data.getBundleExtra("data").getInt("position");
				setStateData(position);

				break;
			case 2001:
				position = data.getBundleExtra("data").getInt("position");
				setLotteryData(position);
				break;
			case 2002:
				// The picked type is stored lower-cased; the OCR step compares it ignoring case,
				// and addTicket sends it as stored.
				mTypeName = data.getBundleExtra("data").getString("type").toLowerCase();
				break;

			case 18:
				// With EXTRA_OUTPUT set, data can be null; the URI chosen when capture started is
				// then used.
				if (data != null) {
					selectedImage = data.getData();
				}
				goToCropFromURI(selectedImage);
				break;
			case 19:
				// The image is decoded from the file UtilityFunctions.getOutputMediaFile(1) points
				// to, not from the result intent.
				Uri imageUri = Uri.fromFile(UtilityFunctions.getOutputMediaFile(1));
				Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
				// The validator is a field read by the background task, so it is fully set before
				// execute; it gets the lottery's raw counts, not the adjusted ones.
				validator = new OCRValidator(mDigitValidator,
						mNormalNumValidator, mSpecialNumValidator);
				// Ascending group order applies only to these two type names, picked through
				// result 2002.
				if (mTypeName.equalsIgnoreCase("Powerball")
						|| mTypeName.equalsIgnoreCase("Mega Millions")) {
					validator.groupOrder = OCRValidator.GroupOrder.GroupOrderAscending;
				}

				validator.areNumbersGrouped = isNumberGrouped;
				
				new PerformOCRAsync(getActivity(), bitmap).execute();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs OCR off the main thread behind a non-cancelable progress dialog: doInBackground
	 * prepares the bitmap and reads its text, the validator splits that text into lines of number
	 * strings, and onPostExecute turns those lines into adapter rows.
	 */
	private class PerformOCRAsync extends
			AsyncTask<Void, Void, ArrayList<ArrayList<String>>> {

		Bitmap bitmap;
		Context mContext;
		ProgressDialog dialog;
		Bitmap finalBitmap;

		public PerformOCRAsync(Context context, Bitmap bitmap) {
			this.bitmap = bitmap;
			mContext = context;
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
		protected ArrayList<ArrayList<String>> doInBackground(Void... v) {

			// The photo is made grayscale and passed through UtilityFunctions.adaptiveFilter with
			// the given parameters before recognition.
			Bitmap b = UtilityFunctions.toGrayscale(bitmap);
			finalBitmap = UtilityFunctions.adaptiveFilter(mContext, b, 0.15,
					10.0);

			TessBaseAPI baseApi = new TessBaseAPI();

			baseApi.setDebug(true);
			// init reads the language data from DATA_PATH, so it relies on the copy made in
			// onActivityCreated.
			baseApi.init(DATA_PATH, lang);
			// Recognition is limited to the listed characters, and the dictionary, punctuation,
			// spacing and script penalties are zeroed so number strings are not pulled toward
			// dictionary words.
			baseApi.setVariable("tessedit_char_whitelist", "0123456789BDHIOoAaSsU[]()PBMP ");
			baseApi.setVariable("language_model_penalty_non_dict_word", "0");
			baseApi.setVariable("language_model_penalty_non_freq_dict_word", "0");
			baseApi.setVariable("language_model_penalty_punc", "0");
			baseApi.setVariable("language_model_penalty_spacing", "0");
			baseApi.setVariable("language_model_penalty_script", "0");

			baseApi.setImage(finalBitmap);

			String recognizedText = baseApi.getUTF8Text();

			// end releases the native Tesseract resources once the text has been read.
			baseApi.end();

			Log.d("OCR Result", recognizedText);

			// Extract the ticket lines from the recognized text
			return validator.validate(recognizedText);
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			dialog.dismiss();
			ArrayList<ItemTicketLine> data = new ArrayList<ItemTicketLine>();
			// Each recognised line becomes a row sized by the current counts; the result replaces
			// the adapter's rows rather than adding to them.
			for (ArrayList<String> line : result) {
				ItemTicketLine tempLine = new ItemTicketLine(mDigit, mNormalNum, mSpecialNum);
				tempLine.fillLine(line);
				data.add(tempLine);
			}
			// Same visibility switch as the manual-entry button.
			if (mDigit != 0) {
				addAnotherTicket.setVisibility(View.VISIBLE);
				bgEntryType.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
			} else {
				displayToast(getString(R.string.error_please_select_lottery));
			}
			adapter.setData(data);
			super.onPostExecute(result);
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		// The progress shown here is hidden in both the completion and failure callbacks.
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
            JsonModels.Status data = task.getStatus();
			if (data != null) {
				// Success is shown only for a 200 status on the add_ticket request; another code
				// shows the server's message, and a missing status shows nothing.
				if (data.code == 200) {
					if (task.getRequestTag().contentEquals(BASE_URL + "add_ticket/")){
						showSuccessDialog(data.message);
					}
				} else {
					displayToast(data.message);
				}
			}
		}
		hideProgressDialog();

	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if(this != null){
			displayNetworkError();
		}
		hideProgressDialog();
	}
	
	public void showSuccessDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Ok clears the form so another ticket can be entered.
		        	   resetValues();
		        	   dialog.cancel();		        	   
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Returns the form to its starting state, state included. mStateName, mTypeName and the
	 * validator counts keep their last values until the next state or lottery is picked.
	 */
	public void resetValues(){
		enterLottery.setText("");
		enterState.setText("");
		mLotteryId = "";
		mStateId = "";
		/*
		 * Clearing draw date as well - So maintain consistency with UI.
		 */
		mDrawDate = "";
		drawDate.setText("");

		mDigit = 0;
		mNormalNum = 0;
		mSpecialNum = 0;
		
		// Unlike the state click, this also empties mStateId and the state text, so a state must
		// be picked again before a lottery.
		bgTicketType.setVisibility(View.GONE);
		
		addAnotherTicket.setVisibility(View.GONE);
		bgEntryType.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		divider1.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		
		ticketList.clear();
		adapter.clearData();
	}
}
