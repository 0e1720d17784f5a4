/*
 * Shared string constants: a preference name and key strings for user and payment details, fixed
 * user-facing messages, and download folder paths on external storage.
 */
package com.utility;

import android.os.Environment;

public class NBAConstants {


    /**
     * The APP_PREF_ values below are distinct strings. Changing one makes anything saved under the
     * old string unreachable by the new constant.
     */
    public static final String APP_PREF = "nba_prefs";
    public static final String APP_PREF_USER_IS_LOGGED_IN = "user_logged_in";
    public static final String APP_PREF_USER_SETUP_COMPLETED = "user_set_up";
    public static final String APP_PREF_USER_DETAILS_ID = "app_pref_user_details_id";
    public static final String APP_PREF_TOKEN = "nba_pref_token";

    public static final String APP_PREF_USER_DETAILS_NAME = "user_details_name";
    public static final String APP_PREF_USER_DETAILS_PHONE_NUMBER = "user_details_phone_number";
    public static final String APP_PREF_USER_DETAILS_PREFIX = "user_details_prefix";
    public static final String APP_PREF_USER_DETAILS_SUFFIX = "user_details_suffix";
    public static final String APP_PREF_USER_DETAILS_BRANCH = "user_details_branch";
    public static final String APP_PREF_USER_DETAILS_EMAIL = "user_details_email";
    public static final String APP_PREF_USER_DETAILS_ADDRESS = "user_details_address";
    public static final String APP_PREF_USER_DETAILS_FEES = "user_details_fees";
    public static final String APP_PREF_USER_DETAILS_FIRM = "user_details_firm";
    public static final String APP_PREF_USER_DETAILS_REGISTRATION_CODE = "user_details_registration_code";
    public static final String APP_PREF_USER_DETAILS_ACCOUNT_TYPE = "user_details_account_type";
    public static final String APP_PREF_USER_DETAILS_GROUP_ID = "user_details_group_id";
    public static final String APP_PREF_USER_DETAILS_STATUS = "user_details_status";
    public static final String APP_PREF_USER_DETAILS_IS_INTERNATIONAL = "user_details_is_international";
    public static final String APP_PREF_USER_DETAILS_DUE_AT_SWITCH = "user_details_due_at_switch";
    public static final String APP_PREF_USER_DETAILS_PAYMENT_STAGE = "user_details_payment_stage";
    public static final String APP_PREF_USER_DETAILS_RESPONSE_DESCRIPTION = "user_details_response_description";
    public static final String APP_PREF_USER_DETAILS_RESPONSE_CODE = "user_details_response_code";
    public static final String APP_PREF_USER_DETAILS_TRANSACTION_DATE = "user_details_transaction_date";
    public static final String APP_PREF_USER_DETAILS_TRANSACTION_REFERENCE = "user_details_transaction_reference";
    public static final String APP_PREF_USER_DETAILS_ORDER_ID = "user_details_order_id";
    public static final String APP_PREF_USER_DETAILS_PAYMENT_REFERENCE = "user_details_payment_reference";


    /**
     * Shares its first sentence with REGISTRATION_SUCCESS and differs only in the instruction that
     * follows, here to log in rather than to continue to payment.
     */
    public static final String GROUP_REGISTRATION_SUCCESS = "Your Login details have been " +
            "sent to your email address. Please login to start registration";

    public static final String INTENT_GROUP_REFRESH = "intent_group_refresh";
    /**
     * Shown when an email address is already registered. It points the user to the Login button or
     * to a different address.
     */
    public static final String REGISTRATION_CONFLICT_MESSAGE = "This Email Address has been used. " +
            "If you have registered before, please sign in using the Login button at the top of your screen. If not, please " +
            "use a different email address.";
    public static final String SAVE_SUCCESS = "Your name has been successfully added.";
    public static final String REGISTRATION_SUCCESS = "Your Login details have been " +
            "sent to your email address. You can continue to payment.";
    /**
     * The embedded newline splits this message over two lines wherever the text is displayed as
     * is.
     */
    public static final String INTERNET_CONNECTION_ERROR = "Please check your internet connection. \n"
            + " You need internet to proceed.";

    /**
     * A shorter variant of the connection message that mentions a failed refresh.
     */
    public static final String INTERNET_CONNECTION_ERROR_2 = "Could not refresh. " +
            "Please check your internet connection.";

    /**
     * The default prompt and the error response have identical text, so both show the same words.
     */
    public static final String SPINNER_DEFAULT_YEAR = "Select your year of call";
    public static final String SPINNER_ERROR_YEAR_RESPONSE = "Select your year of call";
    /**
     * As with the year constants, the branch prompt and its error response have the same text.
     */
    public static final String SPINNER_DEFAULT_BRANCH = "Select your branch";
    public static final String SPINNER_ERROR_BRANCH_RESPONSE = "Select your branch";

    public static final String ENROLMENT_BUTTON_DEFAULT_TEXT = "Select Enrolment Number";

    /**
     * A general fallback message that asks the user to try again.
     */
    public static final String UNKNOWN_ERROR = "Something went wrong. Please try again.";
    /**
     * Computed once when the class loads, from the external storage root. The trailing slash lets
     * a file name be appended directly.
     */
    public static final String PAPERS_STORAGEPATH = Environment.getExternalStorageDirectory().getPath() + "/NBA/Downloads/";
    /**
     * Resolves to the same folder as PAPERS_STORAGEPATH, so papers and newsletters are saved side
     * by side.
     */
    public static final String NEWS_LETTER_STORAGEPATH = Environment.getExternalStorageDirectory().getPath() + "/NBA/Downloads/";
    public static final String PAYMENT_GATEWAY = "Connecting to payment gateway";

}
