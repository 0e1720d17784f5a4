/*
 * Builds a CustomToast and shows it at once. A type of 0 selects the failure style, and any other
 * value selects success.
 */
package com.utility;

import android.content.Context;

public class AppToast {

    public static void showToast(Context activityContext, String message, int duration, int type) {

        CustomToast customToast = new CustomToast(activityContext, message, duration, type);

        customToast.show();
    }
}
