/*
 * Shows the dashboard for a registrant whose payment is complete: five collapsible head/body
 * sections, profile and payment details, a name tag and a QR code. Everything happens once in
 * onCreate. It goes fullscreen and inflates the layout, then pairs each head with its body and an
 * animation helper and binds tap handlers. It fills the text views from the shared preferences and
 * NBAUtility, builds a vCard from the same stored details, and hands it to qrCode, which turns
 * zxing's bit matrix into a bitmap for the image view.
 */
package com.telsanor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telsanor.utils.DashboardMenuModel;
import com.telsanor.utils.QuickViewAnimationHelper;
import com.database.DatabaseHelper;
import com.utility.NBAActivity;
import com.utility.NBAConstants;
import com.utility.NBAUtility;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class SinglePaid extends NBAActivity{

    NBAUtility nbaUtility;
    DatabaseHelper dbHelper;

    /**
     * Five head/body pairs: each head is the tappable row and its body is the part that opens and
     * closes.
     */
    LinearLayout menuProfileBody, menuProfileHead, menuPaymentBody, menuPaymentHead, menuNotificationBody
            , menuNotificationHead, menuNameTagBody, menuNameTagHead, menuCodeBody, menuCodeHead;

    /**
     * One helper per body, built from that body and stored in the DashboardMenuModel beside its
     * head.
     */
    QuickViewAnimationHelper menuProfileChildHelper, menuPaymentChildHelper, menuNotificationChildHelper
            , menuNameTagChildHelper, menuCodeChildHelper;

    /**
     * The menu list exists so one loop can attach a tap handler to each head instead of five
     * separate blocks.
     */
    ArrayList<DashboardMenuModel> menuModels;

    TextView prefix, name, registrationCode, profileName, profileFirm, profileEmail, profilePhoneNumber,
            conferenceFee, status, transactionDate, orderId, transactionReference,
            paymentReference, branch, pendingPayment, dueAtSwitch, responseCode, responseDescription;

    ImageView qrImage;

    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is drawn without the
        // status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dashboard_single_paid);

        nbaUtility = new NBAUtility(this);
        dbHelper = new DatabaseHelper(this);
        // One SharedPreferences instance serves every profile and payment field below; each
        // getString uses an empty default, so a missing key shows as a blank field rather than
        // failing.
        SharedPreferences prefs = nbaUtility.loadPreference(NBAConstants.APP_PREF);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        menuProfileHead = (LinearLayout) findViewById(R.id.menuProfileHead);
        menuProfileBody = (LinearLayout) findViewById(R.id.menuProfileBody);
        menuPaymentHead = (LinearLayout) findViewById(R.id.menuPaymentHead);
        menuPaymentBody = (LinearLayout) findViewById(R.id.menuPaymentBody);
        menuNotificationHead = (LinearLayout) findViewById(R.id.menuNotificationHead);
        menuNotificationBody = (LinearLayout) findViewById(R.id.menuNotificationBody);
        menuNameTagHead = (LinearLayout) findViewById(R.id.menuNameTagHead);
        menuNameTagBody = (LinearLayout) findViewById(R.id.menuNameTagBody);
        menuCodeHead = (LinearLayout) findViewById(R.id.menuCodeHead);
        menuCodeBody = (LinearLayout) findViewById(R.id.menuCodeBody);

        // Each helper takes its open or closed state from the body's visibility in the layout.
        menuProfileChildHelper = new QuickViewAnimationHelper(menuProfileBody);
        menuPaymentChildHelper = new QuickViewAnimationHelper(menuPaymentBody);
        menuNotificationChildHelper = new QuickViewAnimationHelper(menuNotificationBody);
        menuNameTagChildHelper = new QuickViewAnimationHelper(menuNameTagBody);
        menuCodeChildHelper = new QuickViewAnimationHelper(menuCodeBody);

        menuModels = new ArrayList<>();
        menuModels.add(new DashboardMenuModel(menuProfileHead, menuProfileBody, menuProfileChildHelper));
        menuModels.add(new DashboardMenuModel(menuPaymentHead, menuPaymentBody, menuPaymentChildHelper));
        menuModels.add(new DashboardMenuModel(menuNotificationHead, menuNotificationBody, menuNotificationChildHelper));
        menuModels.add(new DashboardMenuModel(menuNameTagHead, menuNameTagBody, menuNameTagChildHelper));
        menuModels.add(new DashboardMenuModel(menuCodeHead, menuCodeBody, menuCodeChildHelper));

        // A tap on a head opens or closes its own body only.
        for (final DashboardMenuModel menuModel : menuModels) {
            // menuModel is final, so each anonymous listener keeps its own model; tapping the
            // second head toggles only the second helper.
            menuModel.getHead().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuModel.getAnimationHelper().toggle();
                }
            });
        }

        prefix = (TextView) findViewById(R.id.prefix);
        name = (TextView) findViewById(R.id.name);
        branch = (TextView) findViewById(R.id.branch);
        registrationCode = (TextView) findViewById(R.id.registrationCode);
        profileName = (TextView) findViewById(R.id.profileName);
        profileFirm = (TextView) findViewById(R.id.profileFirm);
        profileEmail = (TextView) findViewById(R.id.profileEmail);
        profilePhoneNumber = (TextView) findViewById(R.id.profilePhoneNumber);
        conferenceFee = (TextView) findViewById(R.id.conferenceFee);
        status = (TextView) findViewById(R.id.status);
        transactionDate = (TextView) findViewById(R.id.transactionDate);
        orderId = (TextView) findViewById(R.id.orderId);
        transactionReference = (TextView) findViewById(R.id.transactionReference);
        paymentReference = (TextView) findViewById(R.id.paymentReference);
        pendingPayment = (TextView) findViewById(R.id.pendingPayment);
        dueAtSwitch = (TextView) findViewById(R.id.dueAtSwitch);
        responseCode = (TextView) findViewById(R.id.responseCode);
        responseDescription = (TextView) findViewById(R.id.responseDescription);
        qrImage = (ImageView) findViewById(R.id.qrImage);

        // The name tag: the prefix, then the name with its suffix, then the branch.
        CharSequence[] nameTag = nbaUtility.getNameTag();
        // getNameTag must return at least two entries; index 0 fills the prefix view and index 1
        // the name view.
        prefix.setText(nameTag[0]);
        name.setText(nameTag[1]);
        branch.setText(nbaUtility.getBranch());

        profileName.setText(nbaUtility.getUserName());
        profileFirm.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_FIRM, ""));
        profileEmail.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_EMAIL, ""));
        profilePhoneNumber.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_PHONE_NUMBER, ""));

        // The banner is a fixed HTML snippet: a black label followed by a bold green status,
        // rendered by Html.fromHtml into styled text.
        pendingPayment.setText(Html.fromHtml("<font color='#000000'>NBA AGC 2016 - </font><font color='#008000'><b>Payment Completed</b></font>"));
        // The fee text comes from NBAUtility, not straight from the preferences like the fields
        // around it.
        conferenceFee.setText(nbaUtility.getUserFees());
        status.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_STATUS, ""));
        transactionDate.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_TRANSACTION_DATE, ""));
        orderId.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_ORDER_ID, ""));
        transactionReference.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_TRANSACTION_REFERENCE, ""));
        paymentReference.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_PAYMENT_REFERENCE, ""));
        dueAtSwitch.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_DUE_AT_SWITCH, ""));
        responseCode.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_RESPONSE_CODE, ""));
        responseDescription.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_RESPONSE_DESCRIPTION, ""));

        registrationCode.setText(prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_REGISTRATION_CODE, ""));

        // The card NBA Connect's scanner reads: N (split there on ';' and spaces), TEL, EMAIL,
        // TITLE and ORG. The stored name is "first middle surname" and goes in whole.
        String vCard = "BEGIN:VCARD\n"
                + "VERSION:3.0\n"
                + "N:" + prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_NAME, "") + "\n"
                + "TEL:" + prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_PHONE_NUMBER, "") + "\n"
                + "EMAIL:" + prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_EMAIL, "") + "\n"
                + "TITLE:" + prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_PREFIX, "") + "\n"
                + "ORG:" + prefs.getString(NBAConstants.APP_PREF_USER_DETAILS_FIRM, "") + "\n"
                + "END:VCARD";
        // The QR image is 200 dp square, converted to pixels for this screen. If encoding fails,
        // qrCode returns null and that null goes straight to setImageBitmap.
        qrImage.setImageBitmap(qrCode(vCard, nbaUtility.dpToPixels(200)));
    }

    /**
     * Draws text as a black-on-white QR code of size by size pixels, or returns null when zxing
     * cannot encode it.
     */
    private Bitmap qrCode(String text, int size) {
        // The UTF-8 character-set hint makes zxing encode non-ASCII letters in names or firm names
        // as UTF-8 bytes, not in its default character set.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // The requested size is the same for width and height, so the code is square.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // The width and height are read back from the matrix instead of reusing size, so the
            // pixel array always matches what zxing returned.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The pixels are stored row by row: the cell at (x, y) lands at y * width + x. With
            // width 400, cell (3, 2) goes to index 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The bitmap takes its width and height from the matrix. setPixels copies the array
            // with stride width and offset 0, so row y starts at index y * width.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

}
