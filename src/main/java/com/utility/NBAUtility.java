package com.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import com.database.Branch;
import com.database.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.login.Login;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NBAUtility {

	Context mContext;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * A constructor to initialize this class.
	 */
	public NBAUtility(Context context) {
		this.mContext = context;
	}

	/**
	 * Converts density pixel to pixel
	 */

	public int dpToPixels(int dp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. At
		// density 1.5, 15 dp gives 22.5 + 0.5, which is 23 px.
		int pixel = (int) (dp * density + 0.5f);
		return pixel;
	}

	/**
	 * Converts pixel to density pixel
	 */

	public int pixelsToDp(int pixels) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: at density 2.0, 21 px gives 10.5 + 0.5, which is 11 dp.
		int rtnval = (int) ((pixels / density) + 0.5f);
		return rtnval;
	}

	/**
	 * Fetch branches from db
	 */

	public ArrayList<Branch> fetchBranches() {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		ArrayList<Branch> branches = dbHelper.fetchBranches();
		return branches;
	}

	/**
	 * A method to load preference.
	 */
	public SharedPreferences loadPreference() {
		SharedPreferences pref = loadPreference("nba_prefs");
		return pref;
	}

	/**
	 * A method to load one role preference.
	 * 
	 * prefName = Preference file name.
	 */

	public SharedPreferences loadPreference(String prefName) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * A method to edit default preference.
	 * 
	 * key = key to edit, value = value of the key.
	 */
	public void editPreference(String key, String value) {
		editPreference("nba_prefs", key, value);
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit() writes to disk synchronously and blocks the calling thread until the write
		// finishes. The same holds for every overload below.
		editor.commit();
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, Boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, Float value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, Long value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * A method to edit preference.
	 * 
	 * prefName = Preference file name, key = key to edit, value = value of the
	 * key.
	 */

	public void editPreference(String prefName, String key, Set<String> value) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	/**
	 * A synchronous method to check for internet.
	 * 
	 * return true if internet is connected else false.
	 */
	public Boolean isInternetAvailable() {
		// Only reports whether the active network is connected; no server is contacted.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// get active network info
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();

		// check for internet availability
		return networkinfo != null && networkinfo.isConnected() ? true : false;
	}

	/**
	 * A method to check google play service.
	 */

	public boolean checkPlayServices(Activity activity) {
		int resultCode = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(mContext);
		boolean outcome = true;
		// Any result other than SUCCESS returns false. A user-resolvable error shows the
		// resolution dialog with PLAY_SERVICES_RESOLUTION_REQUEST as its request code; any other
		// error finishes the given activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(
					resultCode)) {
				GoogleApiAvailability.getInstance().getErrorDialog(activity,
						resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				activity.finish();
			}
			outcome = false;
		} else {
			if (!FirebaseApp.getApps(activity).isEmpty()) {
				// A token is requested only when at least one FirebaseApp is initialised. Only
				// whether it is non-null is logged, never the token itself.
				String token = FirebaseInstanceId.getInstance().getToken();
				Log.d("GCM", "InstanceID token available: " + (token != null));
			}
			else {
				Log.i("GCM","Something happened");
			}
		}
		return outcome;
	}

	/**
	 * A method to check date within range.
	 */

	@SuppressWarnings("unused")
	private boolean isWithinRange(Date testDate, Date startDate, Date endDate) {
		// Both ends are inclusive, so a testDate equal to startDate or endDate counts as within
		// range.
		return !(testDate.before(startDate) || testDate.after(endDate));
	}

	/**
	 * A method to get user name.
	 */

	public CharSequence getUserName() {

		// Each part falls back to a built-in default, so the name is never empty before user
		// details are stored. Sizes are 14, 20 and 13 dp, converted to pixels because
		// AbsoluteSizeSpan takes pixels here.
		SpannableString prefix = new SpannableString(loadPreference("nba_prefs").getString("user_details_prefix", "HON. JUSTICE"));
		prefix.setSpan(new AbsoluteSizeSpan(dpToPixels(14)), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		SpannableString name = new SpannableString(loadPreference("nba_prefs").getString("user_details_name", "JANE DOE"));
		name.setSpan(new AbsoluteSizeSpan(dpToPixels(20)), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		SpannableString title = new SpannableString(loadPreference("nba_prefs").getString("user_details_suffix", "ESQ"));
		title.setSpan(new AbsoluteSizeSpan(dpToPixels(13)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// concat keeps each part's span, so the three sizes survive the join with two spaces.
		return TextUtils.concat(prefix, "  ", name, "  ", title);
	}

	/**
	 * A method to get user fees.
	 */

	public String getUserFees() {
		return loadPreference("nba_prefs").getString("user_details_fees", "NGN 500,000");
	}

	/**
	 * A method to get name tag.
	 */

	public CharSequence[] getNameTag() {

		// Index 0 holds the prefix alone. Index 1 holds the name and suffix joined by two spaces,
		// with the same sizes as getUserName.
		CharSequence[] intro = new CharSequence[2];
		SpannableString prefix = new SpannableString(loadPreference("nba_prefs").getString("user_details_prefix", "HON. JUSTICE"));
		prefix.setSpan(new AbsoluteSizeSpan(dpToPixels(14)), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		intro[0] = prefix;

		SpannableString name = new SpannableString(loadPreference("nba_prefs").getString("user_details_name", "JANE DOE"));
		name.setSpan(new AbsoluteSizeSpan(dpToPixels(20)), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		SpannableString title = new SpannableString(loadPreference("nba_prefs").getString("user_details_suffix", "ESQ"));
		title.setSpan(new AbsoluteSizeSpan(dpToPixels(13)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		intro[1] = TextUtils.concat(name, "  ", title);

		return intro;
	}

	/**
	 * A method to get user branch.
	 */

	public String getBranch() {
		// For example, the default "NEW YORK" is returned as "NEW YORK BRANCH".
		return loadPreference("nba_prefs").getString("user_details_branch", "NEW YORK") + " BRANCH";
	}

	/**
	 * A method to check for email validity.
	 */

	public boolean emailValidator(String email) {

		Pattern pattern;
		Matcher matcher;

		final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * A random UUID with its four hyphens removed, which leaves 32 hex characters.
	 */
	public String dataId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public void logOut(){
		NBAUtility nbaUtility = new NBAUtility(mContext);
		// The logged-in state is stored as the string "no". FLAG_ACTIVITY_CLEAR_TOP removes
		// activities above an existing Login in the task.
		nbaUtility.editPreference("nba_prefs", "user_logged_in", "no");
		Intent loginIntent = new Intent(mContext, Login.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(loginIntent);
	}

	public void sendRegistrationToServer(final String token) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean resp) {
				if(resp) {
					NBAUtility nbaUtility = new NBAUtility(mContext);
					nbaUtility.editPreference("fcm_token_saved", "true");
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					JSONObject data = new JSONObject();
					data.put("token", token);
					HttpPostRequest httpPostRequest = new HttpPostRequest("https://conference.example/mobile/api/tokens", data.toString());
					String response = httpPostRequest.process();
					// The flag is saved only when the reply is JSON containing a "token" key. On
					// JSONException the task returns false and the flag is left as it was.
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.has("token")) {
						return true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return false;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
