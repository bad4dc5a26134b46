/*
 * Runs a full ticket scan with native graphics. A white bitmap with two printed ticket lines is
 * written where the camera intent asked, the crop activity is run and finished untouched, and the
 * OCR that follows fills the entry rows. This is done on Add ticket, where the save is then
 * checked on the server, and on Past results, where scanning needs a lottery first and the lines
 * are handed on in the continue intent. LINES holds what the printed text must read as, with
 * groups joined by "-".
 */
package com.app.lottery.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.AppTestSupport;
import com.app.lottery.live.R;
import com.app.lottery.live.activity.CropActivity;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.utils.UtilityFunctions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A photo of a ticket, cropped and read by OCR, fills the entry rows of Add ticket and Past results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTicketTest {

	static {
		AppTestSupport.server();
	}

	/**
	 * The two printed lines with their letter and "PB" labels dropped and groups joined by "-".
	 */
	private static final List<String> LINES = Arrays.asList("05-12-23-34-45-06", "07-14-21-28-35-09");

	private MenuActivity menu;

	@Test
	public void scannedLinesFillTheRowsAndAreSaved() throws Exception {
		JsonObject user = AppTestSupport.signIn(RuntimeEnvironment.getApplication());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The first screen (Settings) shows the state list's answer; the user waits for it.
		AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		AppTestSupport.openMenuEntry(menu, 1);
		chooseNewYorkPowerball();
		assertEquals(LINES, scan());
		menu.findViewById(R.id.btn_save).performClick();
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// Built from the sign-in answer's id and token, the shape the direct calls take.
		String auth = "{\"user_id\":\"" + user.get("id").getAsString() + "\",\"token\":\""
				+ user.get("auth_token").getAsString() + "\"}";
		// The first wallet the type 1 list returns is taken as the one just saved.
		String walletId = AppTestSupport.call("wallet_list", "{\"type\":\"1\",\"per_page_count\":\"10\",\"offset\":\"0\"}",
				auth).getAsJsonArray("wallets").get(0).getAsJsonObject().get("wallet_id").getAsString();
		JsonObject details = AppTestSupport.call("wallet_details", "{\"wallet_id\":\"" + walletId + "\"}", auth)
				.getAsJsonObject("wallet_details");
		List<String> saved = new ArrayList<String>();
		for (JsonElement ticket : details.getAsJsonArray("ticket_numbers")) {
			saved.add(AppTestSupport.groups(ticket.getAsJsonObject(), "-").substring(1));
		}
		assertEquals(LINES, saved);

		AppTestSupport.openMenuEntry(menu, 5);
		menu.findViewById(R.id.scan_ticket).performClick();
		// Scanning before a lottery is chosen only toasts and starts no camera.
		assertEquals(menu.getString(R.string.error_please_select_lottery), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(menu).getNextStartedActivityForResult());
		chooseNewYorkPowerball();
		assertEquals(LINES, scan());
		menu.findViewById(R.id.btn_continue).performClick();
		// Continue passes the scanned lines as the ticket_numbers list in its data bundle.
		assertEquals(LINES, shadowOf(menu).getNextStartedActivity().getBundleExtra("data")
				.getStringArrayList("ticket_numbers"));
	}

	private void chooseNewYorkPowerball() {
		pick(R.id.text_state, "New York");
		pick(R.id.text_lottery_name, "Powerball");
	}

	/** Taps the field, picks the first row of the list it opens. */
	private void pick(int field, String expected) {
		menu.findViewById(field).performClick();
		AppTestSupport.pick(menu, 0);
		assertEquals(expected, ((TextView) menu.findViewById(field)).getText().toString());
	}

	/** Scan: the camera's photo, the crop kept whole, the OCR; returns the rows as shown. */
	private List<String> scan() throws Exception {
		menu.findViewById(R.id.scan_ticket).performClick();
		Intent camera = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// 1000 by 360 pixels with black monospace text of size 56 on two rows, at y 140 and 260.
		Bitmap photo = Bitmap.createBitmap(1000, 360, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(56);
		paint.setTypeface(Typeface.MONOSPACE);
		canvas.drawText("A. 05 12 23 34 45 PB 06", 40, 140, paint);
		canvas.drawText("B. 07 14 21 28 35 PB 09", 40, 260, paint);
		// Written to the path of the EXTRA_OUTPUT uri, which is where the crop step is asked to
		// read it.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no intent; the photo is only in the file.
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(output, crop.getData());
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Done with the default crop keeps the whole photo, as the saved output being 1000 pixels
		// wide confirms.
		cropper.findViewById(R.id.btn_done).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(photo.getWidth(), BitmapFactory.decodeFile(UtilityFunctions.getOutputMediaFile(1).getPath()).getWidth());
		// Hands the crop's result code and intent back to the menu as its activity result.
		shadowOf(menu).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The OCR runs on AsyncTask's own thread and may take long on an emulated machine.
		for (long end = System.currentTimeMillis() + 120000; progress.isShowing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) menu.findViewById(R.id.list_ticket);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				// Each row's children are its number boxes; their texts are joined by "-" in
				// order, the same shape as LINES.
				line.append(j == 0 ? "" : "-").append(((EditText) row.getChildAt(j)).getText());
			}
			lines.add(line.toString());
		}
		// Keeps an empty row list from passing as a result.
		assertFalse(lines.isEmpty());
		return lines;
	}
}
