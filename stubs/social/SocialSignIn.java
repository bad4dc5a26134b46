// Stand-in for the Facebook and Twitter sign-in SDKs: the person signs in with the social account
// that the email typed in the login form names, so one email is always the same account. It hands
// the app what the SDKs would: a Facebook access token, or a Twitter user id with first and last name.
package social;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SocialSignIn {

	/**
	 * Made locally from the email, with no login or network, unlike Facebook's SDK, which issues
	 * tokens after sign-in.
	 */
	public static String facebookToken(String email) {
		return "fb-" + account("facebook", email);
	}

	/** The Twitter user id, first name and last name; the names are the email's local part, e.g. ann.lee@ is Ann Lee. */
	public static String[] twitterUser(String email) {
		String[] names = email.substring(0, email.indexOf('@')).split("\\.", 2);
		return new String[] { account("twitter", email), names[0], names.length > 1 ? names[1] : "" };
	}

	private static String account(String network, String email) {
		byte[] name = (network + ":" + email.trim().toLowerCase(Locale.US)).getBytes(StandardCharsets.UTF_8);
		return UUID.nameUUIDFromBytes(name).toString();
	}
}
