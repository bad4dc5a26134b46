// Stand-in for the app store's in-app billing: no purchase goes through, except for a product a
// test has marked paid through setPaidForTest.
package billing;

import android.app.Activity;
import android.os.Handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BillingService {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean purchased);
	}

	private static final Set<String> sPaid = Collections.synchronizedSet(new HashSet<String>());

	public static void setPaidForTest(String productId, boolean paid) {
		if (paid) {
			sPaid.add(productId);
		} else {
			sPaid.remove(productId);
		}
	}

	/** The answer comes on the activity's main thread after this returns. */
	public static void purchase(Activity activity, final String productId,
			final PurchaseListener listener) {
		final boolean purchased = sPaid.contains(productId);
		new Handler(activity.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(productId, purchased);
			}
		});
	}
}
