package com.utility;

import android.support.v7.app.AppCompatActivity;

/**
 * The base activity of Login, MainActivity, PaymentActivity, SingleUnpaid, SinglePaid and the
 * registration forms. They use only what AppCompatActivity gives, so it adds nothing; their theme
 * must have an action bar, since they call getSupportActionBar() without a null check.
 */
public class NBAActivity extends AppCompatActivity {
}
