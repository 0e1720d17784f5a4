/*
 * Checks the dashboard for a logged-in individual whose payment is complete. Before each test,
 * that user's details are written into shared preferences and SinglePaid is built, so it reads
 * them during setup. One test compares the shown fields with the stored values and decodes the QR
 * image with ZXing to check the vCard it holds. The other clicks section heads and checks that
 * each one toggles only its own body.
 */
package com.telsanor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SinglePaidTest extends AppTest {

    private SinglePaid dashboard;

    /** The details Login stores for a paid individual (the seed's rg-02). */
    @Before
    public void storePaidDetailsAndOpenTheDashboard() {
        // The values are committed before the activity is built, so its setup reads them;
        // user_details_suffix is stored empty.
        prefs().edit().putString("user_logged_in", "yes").putInt("user_details_account_type", 0)
                .putInt("user_details_payment_stage", 1).putString("user_details_name", "Ngozi Amaka Okafor")
                .putString("user_details_prefix", "Mrs").putString("user_details_suffix", "")
                .putString("user_details_fees", "15000").putString("user_details_branch", "Enugu")
                .putString("user_details_firm", "Okafor Chambers").putString("user_details_email", "ngozi@example.com")
                .putString("user_details_phone_number", "08037654321")
                .putString("user_details_registration_code", "NBA16-0001")
                .putString("user_details_order_id", "AGC1002-15000").putString("user_details_status", "Approved")
                .putString("user_details_transaction_reference", "TX0001")
                .putString("user_details_payment_reference", "PR0001").commit();
        dashboard = Robolectric.buildActivity(SinglePaid.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredDetailsAndAQrCodeOfTheAttendeesCard() throws Exception {
        assertEquals("Mrs", text(R.id.prefix));
        // With the suffix empty, the shown name must end in two spaces.
        assertEquals("Ngozi Amaka Okafor  ", text(R.id.name));
        // The branch name is shown with " BRANCH" added.
        assertEquals("Enugu BRANCH", text(R.id.branch));
        assertEquals("ngozi@example.com", text(R.id.profileEmail));
        assertEquals("15000", text(R.id.conferenceFee));
        assertEquals("AGC1002-15000", text(R.id.orderId));
        assertEquals("PR0001", text(R.id.paymentReference));
        assertEquals("NBA16-0001", text(R.id.registrationCode));

        // The bitmap's ARGB pixels go to RGBLuminanceSource, HybridBinarizer turns them into black
        // and white, and QRCodeReader decodes them; decode throws if it finds no code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The vCard must carry name, phone, email, prefix as TITLE and firm as ORG, in that order.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nN:Ngozi Amaka Okafor\nTEL:08037654321\nEMAIL:ngozi@example.com\n"
                + "TITLE:Mrs\nORG:Okafor Chambers\nEND:VCARD", card);
    }

    @Test
    public void aSectionHeadOpensAndClosesItsOwnBodyOnly() {
        View profile = dashboard.findViewById(R.id.menuProfileBody);
        View payment = dashboard.findViewById(R.id.menuPaymentBody);
        View code = dashboard.findViewById(R.id.menuCodeBody);
        // At the start the profile body is open and the payment body is closed.
        assertEquals(View.VISIBLE, profile.getVisibility());
        assertEquals(View.GONE, payment.getVisibility());

        // Clicking the profile head closes the profile body and clicking the payment head opens
        // the payment body; the profile change is waited for rather than read at once.
        dashboard.findViewById(R.id.menuProfileHead).performClick();
        dashboard.findViewById(R.id.menuPaymentHead).performClick();
        waitFor(() -> profile.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, payment.getVisibility());
        assertEquals(View.GONE, code.getVisibility());

        // A second click on the payment head closes its body again.
        dashboard.findViewById(R.id.menuPaymentHead).performClick();
        waitFor(() -> payment.getVisibility() == View.GONE);
    }
}
