package com.telsanor;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsanor.utils.DashboardMenuModel;
import com.telsanor.utils.QuickViewAnimationHelper;
import com.database.DatabaseHelper;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

import java.util.ArrayList;

/**
 * Dashboard for a single registrant whose payment is complete. Its fields hold the profile and
 * payment text views, a QR image, and one animation helper per menu section.
 */
public class SinglePaid extends NBAActivity{

    NBAUtility nbaUtility;
    DatabaseHelper dbHelper;

    /**
     * The layouts come in head/body pairs, one pair per menu section, and each pair has a matching
     * helper below.
     */
    LinearLayout menuProfileBody, menuProfileHead, menuPaymentBody, menuPaymentHead, menuNotificationBody
            , menuNotificationHead, menuNameTagBody, menuNameTagHead, menuCodeBody, menuCodeHead;

    QuickViewAnimationHelper menuProfileChildHelper, menuPaymentChildHelper, menuNotificationChildHelper
            , menuNameTagChildHelper, menuCodeChildHelper;

    ArrayList<DashboardMenuModel> menuModels;

    TextView prefix, name, registrationCode, profileName, profileFirm, profileEmail, profilePhoneNumber,
            conferenceFee, status, transactionDate, orderId, transactionReference,
            paymentReference, branch, pendingPayment, dueAtSwitch, responseCode, responseDescription;

    ImageView qrImage;

    ScrollView scrollView;

}
