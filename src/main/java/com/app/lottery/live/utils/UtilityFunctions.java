/*
 * Stateless static helpers for the screens. The three date helpers share formatServerDate, which
 * parses the server's year-month-day text and rewrites it in one output pattern.
 * getOutputMediaFile maps a type number to a fixed path in external storage, and the two image
 * filters each return a new bitmap, leaving the input unchanged.
 */
package com.app.lottery.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.lottery.live.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers: keyboard, input checks, connectivity, date texts, the media files shared by the
 * camera, the cropper and the OCR, and the image filters run before OCR.
 */
public class UtilityFunctions {

    /**
     * Pattern of incoming dates; Locale.US below keeps the parse and the month and weekday names
     * the same whatever the device language.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd";

    public static void hideKeyBoard(Activity activity) {
        // The hide call needs a window token; with no focused view, the decor view supplies this
        // window's token.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmailValid(String email) {
        // Whole-string match with the platform's email pattern; email must not be null.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which is read as offline.
        return info != null && info.isConnected();
    }

    public static void displayNetworkError(Context context) {
        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
    }

    /** Server date to the MM/dd/yyyy form the date picker reads and the server is sent. */
    public static String getDrawDate(String date) {
        return formatServerDate(date, "MM/dd/yyyy");
    }

    /** Server date to display text, e.g. "Mar 14, 2015". */
    public static String getDrawDateWallet(String date) {
        return formatServerDate(date, "MMM dd, yyyy");
    }

    /** Server date to display text with the weekday, e.g. "Saturday, Mar 14, 2015". */
    public static String getDrawDateWalletDetail(String date) {
        return formatServerDate(date, "EEEE, MMM dd, yyyy");
    }

    private static String formatServerDate(String date, String pattern) {
        try {
            // New formatters are made on each call, so no SimpleDateFormat is shared across
            // threads. DateFormat.parse reads from the start and may stop early, so text after a
            // valid date is ignored.
            return new SimpleDateFormat(pattern, Locale.US)
                    .format(new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that is no server date is shown as it came.
            return date;
        }
    }

    /**
     * A fixed file per type, so writer and reader meet: 1 is the cropped ticket, 2 the camera
     * capture. Other types have no file (null).
     */
    public static File getOutputMediaFile(int type) {
        String name;
        if (type == 1) {
            name = "ticket_crop.jpg";
        } else if (type == 2) {
            name = "ticket_capture.jpg";
        } else {
            return null;
        }
        // Types 1 and 2 share one folder under the external storage root; mkdirs does nothing when
        // it already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "LotteryLive");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap gray = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(),
                Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance; the result is always ARGB_8888 whatever
        // the input's config.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bmpOriginal, 0, 0, paint);
        return gray;
    }

    /**
     * Adaptive threshold to black and white: a pixel turns black when its intensity is darker
     * than (1 - t) times the mean of the window around it, the window being width / s wide. The
     * window sums come from an integral image.
     */
    public static Bitmap adaptiveFilter(Context context, Bitmap bitmap, double t, double s) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] intensity = new int[w * h];
        // integral[(y + 1) * (w + 1) + (x + 1)] is the sum of intensities of 0..x by 0..y.
        long[] integral = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long rowSum = 0;
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                // Integer luma with weights 0.299, 0.587 and 0.114 scaled by 1000; white gives
                // (76245 + 149685 + 29070) / 1000 = 255.
                intensity[y * w + x] = (Color.red(p) * 299 + Color.green(p) * 587
                        + Color.blue(p) * 114) / 1000;
                rowSum += intensity[y * w + x];
                // Each cell is the cell above plus this row's running sum, so the table fills in
                // one pass; its extra zero row and column let the box sums below use y1 and x1
                // without a bounds check.
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + rowSum;
            }
        }

        // E.g. width 1000 and s 8 give (int) 125 / 2 = 62, a window up to 125 pixels square,
        // clipped at the edges.
        int half = (int) (w / s) / 2;
        for (int y = 0; y < h; y++) {
            int y1 = Math.max(y - half, 0);
            int y2 = Math.min(y + half, h - 1);
            for (int x = 0; x < w; x++) {
                int x1 = Math.max(x - half, 0);
                int x2 = Math.min(x + half, w - 1);
                // The clipped area, so edge pixels compare with the mean of fewer neighbours.
                long count = (long) (x2 - x1 + 1) * (y2 - y1 + 1);
                long sum = integral[(y2 + 1) * (w + 1) + x2 + 1] - integral[y1 * (w + 1) + x2 + 1]
                        - integral[(y2 + 1) * (w + 1) + x1] + integral[y1 * (w + 1) + x1];
                // Both sides are scaled by count rather than dividing; e.g. t 0.15 and a window
                // mean of 200 turn pixels of 170 or darker black.
                boolean black = intensity[y * w + x] * count <= sum * (1.0 - t);
                pixels[y * w + x] = black ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
