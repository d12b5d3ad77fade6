/*
 * Holds app-wide shared values as static fields: the SF_ key strings, role names, order status
 * labels, database child names, intent extra keys, request and result codes, fragment modes and
 * date formats. Most are constants. The first five fields are mutable static state shared by every
 * class that reads or writes them.
 */
package com.zenvevo.lime.core;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {
    /**
     * Null until some code assigns it. Being static, one instance is shared by all readers, and
     * the same holds for m_sharedPrefEditor.
     */
    public static SharedPreferences m_sharedPreference;
    public static SharedPreferences.Editor m_sharedPrefEditor;
    public static boolean IS_APP_RUNNING;
    /**
     * Starts as an empty string rather than null, so equals calls on it work before any screen
     * sets a name.
     */
    public static String foregroundScreenName = "";
    /**
     * Mutable and true by default, so any code can change it at run time for every reader.
     */
    public static boolean IS_DEBUG = true;
    public static final String SALESMAN = "Salesman";
    public static final String SUB_ADMIN = "SubAdmin";
    public static final String ADMIN = "Admin";


    /**
     * The SF_ strings are all distinct from one another, so no two of them can address the same
     * entry when used as lookup keys.
     */
    public static final String SF_LOGIN_TYPE = "sf_login_type";
    public static final String SF_USER_NAME = "sf_user_name";
    public static final String SF_USER_MOBILE = "sf_user_mobile";
    public static final String SF_USER_PROFILE_PIC = "sf_user_profile_pic";
    public static final String SF_EMAIL_ID = "sf_email_id";
    public static final String SF_IS_FIRST = "sf_is_first";
    public static final String SF_IS_LOGIN = "sf_is_login";
    public static final String SF_LOGIN_ID = "sf_login_id";
    public static final String SF_USER_TYPE = "sf_user_type";
    public static final String SF_ID = "sf_id";
    public static final String SF_PROFILE = "sf_profile";
    public static final String SF_NAME = "sf_name";
    public static final String SF_IS_SIM_INFO_UPLOAD= "sf_is_sim_info_upload";

    public static final String SF_DEVICE_TOKEN = "sf_token";
    public static final String SF_IS_TOKEN_SENT = "sf_is_token_sent";

    public static final String PROFILE_IMAGE = "Profile_Image";
    public static final String SalesmanImages = "SalesmanImages";
    public static final String StockImages = "StockImages";

    public static final String READY_TO_EAT = "Ready To Eat";
    public static final String READY_TO_FRY = "Ready To Fry";


    /**
     * Child names used as database paths. USERS is the node under which LimeApp writes each user's
     * apnsId, keyed by the Firebase uid.
     */
    public static final String USERS = "users";
    public static final String GROUPS = "groups";
    public static final String USER_FRIENDS = "user-friends";
    public static final String USER_GROUPS = "user-groups";

    public static final String PLANS = "plans";
    public static final String USER_PLANS = "user-plans";

    public static final String SF_IS_SERVICE_ON = "is_service_on";

    /**
     * These extra keys carry the package prefix written out in full, unlike RECEIVER, which is
     * built from PACKAGE_NAME.
     */
    public static final String LOCATION_DATA_EXTRA = "com.zenvevo.lime.LOCATION_DATA_EXTRA";
    public static final String LOCATION_STREET = "com.zenvevo.lime.LOCATION_STREET";
    public static final String LOCATION_CITY = "com.zenvevo.lime.LOCATION_CITY";
    public static final String LOCATION_DISTRICT = "com.zenvevo.lime.LOCATION_DISTRICT";
    public static final String LOCATION_STATE = "com.zenvevo.lime.LOCATION_STATE";
    public static final String LOCATION_COUNTRY = "com.zenvevo.lime.LOCATION_COUNTRY";
    public static final String LOCATION_ZIP = "com.zenvevo.lime.LOCATION_ZIP";

    public static final String PACKAGE_NAME = "com.zenvevo.lime";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    /**
     * Resolves to "com.zenvevo.lime.RESULT_DATA_KEY", built from PACKAGE_NAME, so both change
     * together.
     */
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    /**
     * Result codes, 0 for success and 1 for failure, so a receiver can branch on them.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;


    /**
     * Request codes (100, 200) and action values (1000 to 1002) use separate numbers, so no action
     * collides with a request code.
     */
    public static final int REQUEST_CODE_GPS_SETTING = 100;
    public static final int REQUEST_CODE_INTERNET_SETTING = 200;
    public static final int ACTION_OPEN_SETTING = 1001;
    public static final int NO_ACTION = 1000;
    public static final int ACTION_DELETE_MEMBER = 1002;

    /**
     * Recording states 1 and 2 share values with FRAGMENT_JUST_ADD and
     * FRAGMENT_ADD_TO_BACKSTACK_AND_REPLACE, and CALL_LOG equals
     * FRAGMENT_ADD_TO_BACKSTACK_AND_ADD. These groups cannot be told apart by value.
     */
    public static final int STATE_START_RECORDING = 1;
    public static final int STATE_STOP_RECORDING = 2;

    public static final int CALL_LOG = 3;

    /**
     * Day, month and four-digit year followed by 24-hour time. The first two formats use the
     * device default locale, while simpleDateFormat3 fixes Locale.US and drops the seconds.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Same fields as simpleDateFormat, but separated only by underscores, so the output has no
     * slash, colon or space.
     */
    public static final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
    public static final SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.US);

    /**
     * Values 0 to 3, one for each combination of add or replace, with or without the back stack,
     * as the names state.
     */
    public static final int FRAGMENT_ADD_TO_BACKSTACK_AND_ADD = 3;
    public static final int FRAGMENT_ADD_TO_BACKSTACK_AND_REPLACE = 2;
    public static final int FRAGMENT_JUST_ADD = 1;
    public static final int FRAGMENT_JUST_REPLACE = 0;

    public static final String SF_CALLER = "caller";

    /**
     * Status labels are capitalised display text, and String.equals is case-sensitive, so a
     * lowercase "pending" would not match ORDER_PENDING.
     */
    public static final String ORDER_PENDING = "Pending";
    public static final String ORDER_APPROVED = "Approved";
    public static final String ORDER_DISPATCHED = "Dispatched";
    public static final String ORDER_DELIVERED = "Delivered";
    public static final String ORDER_CLOSED = "Closed";
    public static final String ORDER_UPDATED = "Updated";
    public static final String ORDER_REJECTED = "Rejected";
}
