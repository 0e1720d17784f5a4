/*
 * Shows one conference session whose fields arrive as string extras on the launching intent, lists
 * that session's speakers from the local database, and offers an attend or unattend item in the
 * action bar. onCreate finds the views and calls updateUI once, which fills the text views and
 * adds one inflated row per speaker to the container. The canRegister and isScheduled flags, read
 * from the intent, decide both the menu item's title in onPrepareOptionsMenu and which
 * SessionManager call a tap on it makes. isScheduled changes only when the local attend broadcast
 * arrives, after which the menu is rebuilt. DisplayDialog is a separate dialog fragment that
 * collects a registration code and passes it with a session id to SessionManager.doAttend.
 */
package com.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appp.AppController;
import com.database.DatabaseHelper;
import com.model.SpeakersModel;
import com.evrario.nbaagc2016.R;
import com.utility.DateParser;
import com.utility.NBAUtility;
import com.utility.SessionManager;

import java.util.ArrayList;

public class SessionDetailsActivity extends AppCompatActivity {
    /**
     * These are static, so each holds whatever the most recently created instance stored and stays
     * set after that instance is gone.
     */
    static Context mContext;
    static SessionDetailsActivity mActivity;
    TextView titleView, startTimeView, endTimeView, venueView, descView;
    LocalBroadcastManager lbm;
    /**
     * Both come from "1"/"0" strings in the intent; canRegister decides whether the attend item
     * exists at all, and isScheduled decides whether tapping it attends or unattends.
     */
    boolean isScheduled = false, canRegister = false;

    static DatabaseHelper dbHelper;
    LinearLayout motherLL;
    /**
     * The shown session's id, kept so the menu handler can pass it to SessionManager.
     */
    String sessionId;

    /**
     * updateUI adds to this list without clearing it, and onCreate is its only caller.
     */
    ArrayList<SpeakersModel> mSpeakersModels = new ArrayList<>();
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    TextView emptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_session_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Session");

        // Asks for the menu to be rebuilt so onPrepareOptionsMenu runs again and reads the current
        // flags.
        invalidateOptionsMenu();

        mContext = this;
        // Stored in the static field, replacing any helper an earlier instance created.
        dbHelper = new DatabaseHelper(this);
        lbm = LocalBroadcastManager.getInstance(this);

        titleView = (TextView) findViewById(R.id.session_title);
        emptyState = (TextView) findViewById(R.id.empty_state_text);
        startTimeView = (TextView) findViewById(R.id.session_start_time);
        endTimeView = (TextView) findViewById(R.id.session_end_time);
        venueView = (TextView) findViewById(R.id.session_venue);
        descView = (TextView) findViewById(R.id.session_desc);
        motherLL = (LinearLayout) findViewById(R.id.motherContainer);

        // Must come after the views above are looked up, because it writes into them.
        updateUI();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the extras "id", "title", "start_time", "end_time", "desc", "venue", "can_register"
     * and "scheduled", the same keys Sessions.onItemClick puts on the intent. The last two are
     * compared with "1" and are expected to be present.
     */
    private void updateUI() {
        Intent i = getIntent();

        if (i != null) {
            String id = i.getStringExtra("id");
            sessionId = id;
            String title = i.getStringExtra("title");
            String startTime = i.getStringExtra("start_time");
            String endTime = i.getStringExtra("end_time");
            String desc = i.getStringExtra("desc");
            String venue = i.getStringExtra("venue");
            canRegister = i.getStringExtra("can_register").equals("1");
            isScheduled = i.getStringExtra("scheduled").equals("1");

            // The speakers come from the local database by session id, not from the intent.
            mSpeakersModels.addAll(dbHelper.fetchSessionSpeaker(id));

            // Index 0 of each parsed array is shown as the date and index 1 goes through
            // convertToTime, so each view reads "date, time".
            String[] sdt = DateParser.parseDate(startTime);
            String[] edt = DateParser.parseDate(endTime);

            String startDateP = sdt[0];
            String startTimeP=sdt[1];
            String endDateP=edt[0];
            String endTimeP=edt[1];

            titleView.setText(title);
            startTimeView.setText(startDateP + ", " + DateParser.convertToTime(startTimeP));
            endTimeView.setText(endDateP + ", " + DateParser.convertToTime(endTimeP));

            descView.setText(desc);
            venueView.setText(venue);

        }

        // With no speakers the empty-state text stays visible and no rows are added.
        if(mSpeakersModels.size() > 0) {
            emptyState.setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(this);
            for (int j = 0; j < mSpeakersModels.size(); j++) {
                // Each row is inflated without a parent and only attached to motherLL at the end
                // of this iteration.
                View convertView = inflater.inflate(R.layout.list_row, null, false);

                if (imageLoader == null) imageLoader = AppController.getInstance().getImageLoader();
                NetworkImageView thumbNail = (NetworkImageView) convertView
                        .findViewById(R.id.photo);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView organization = (TextView) convertView.findViewById(R.id.organization);
                SpeakersModel m = mSpeakersModels.get(j);

                // thumbnail image
                thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);
                organization.setText(m.getOrganization());

                // The speaker line is built from three spans at fixed absolute sizes: title at
                // 14dp, name at 15dp and suffix at 13dp, each converted to pixels for the current
                // screen.
                SpannableString prefixString = new SpannableString(m.getTitle());
                AbsoluteSizeSpan prefixSpan = new AbsoluteSizeSpan(new NBAUtility(this).dpToPixels(14));
                prefixString.setSpan(prefixSpan, 0, prefixString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                SpannableString nameSpannableString = new SpannableString(m.getName());
                AbsoluteSizeSpan nameSpan = new AbsoluteSizeSpan(new NBAUtility(this).dpToPixels(15));
                nameSpannableString.setSpan(nameSpan, 0, nameSpannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                SpannableString suffixSpannableString = new SpannableString(m.getSuffix());
                AbsoluteSizeSpan suffixSpan = new AbsoluteSizeSpan(new NBAUtility(this).dpToPixels(13));
                suffixSpannableString.setSpan(suffixSpan, 0, suffixSpannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // The parts are joined with two spaces; for example title "Dr.", name "A" and
                // suffix "Jr." show as "Dr.  A  Jr.", and an empty title or suffix still leaves
                // its two spaces.
                name.setText(TextUtils.concat(prefixString, "  ", nameSpannableString, "  ", suffixSpannableString));

                motherLL.addView(convertView);
            }
        }

    }

    /**
     * The home arrow closes the screen. The attend item calls unAttendSession when the session is
     * scheduled and attendSession otherwise; neither branch changes isScheduled, which waits for
     * the broadcast. When registration is not allowed, the item is reported as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.attend_session:
                if(canRegister) {
                    if (isScheduled) {
                        SessionManager sessionManager = new SessionManager(mContext);
                        sessionManager.unAttendSession(sessionId);
                    } else {
                        SessionManager sessionManager = new SessionManager(mContext);
                        sessionManager.attendSession(sessionId);
                    }
                } else {
                    consumed = false;
                }
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }


    /**
     * Runs again after every invalidateOptionsMenu, so the title follows isScheduled: "Unattend
     * Session" when scheduled and "Attend Session" when not. When registration is closed the item
     * is removed instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem attendItem = menu.findItem(R.id.attend_session);
        if(canRegister) {
            if (isScheduled) {
                attendItem.setTitle("Unattend Session");
            } else {
                attendItem.setTitle("Attend Session");
            }
        } else { menu.removeItem(R.id.attend_session); }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_details, menu);
        // The item found in onPrepareOptionsMenu comes from this menu resource.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A broadcast on this action, sent when the shown session was attended or unattended, flips
     * its scheduled state without reading the intent.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("RECEIVER Activity", "THIS WAS RECIEVED");
            // Rebuilding the menu after the flip swaps the item's title and the SessionManager
            // call the next tap makes.
            isScheduled = !isScheduled;
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onResume() {
        // The receiver is registered only while the screen is resumed, so a broadcast sent while
        // it is paused is not seen and the flag keeps its old value.
        lbm.registerReceiver(br, new IntentFilter("com.evrario.session.attend"));

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the same receiver instance, pairing with the registration in onResume.
        lbm.unregisterReceiver(br);
    }

    /**
     * Asks for a registration code for the session id stored in its arguments under "session_id",
     * so whoever shows it has to set that argument. A non-empty code is saved as the "reg_code"
     * preference and then passed with the id to SessionManager.doAttend, and the dialog dismisses
     * itself.
     */
    public static class DisplayDialog extends DialogFragment{
        Dialog mDialog;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            final View fragView = inflater.inflate(R.layout.input_reg_code, container, false);
            final EditText et = (EditText) fragView.findViewById(R.id.reg_code);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit clears the "required" error shown by the button.
                    et.setError(null);
                }
            });

            Button btn = (Button) fragView.findViewById(R.id.continue_to_attend);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty field is rejected; a code of spaces passes this check.
                    if(et.getText().toString().isEmpty())
                        et.setError("This field is required");
                    else{
                        NBAUtility util = new NBAUtility(getActivity());
                        util.editPreference("reg_code", et.getText().toString());

                        SessionManager sessionManager = new SessionManager(getActivity());
                        sessionManager.doAttend(et.getText().toString(), getArguments().getString("session_id"));

                        mDialog.dismiss();
                    }
                }
            });

            // mDialog is assigned after the click listener is set, but the listener only reads it
            // on a click, which happens after this method returns.
            mDialog = getDialog();
            mDialog.setTitle("Input your Registration Code");
            // Touching outside the dialog does not dismiss it.
            mDialog.setCanceledOnTouchOutside(false);

            return fragView;
        }
    }

}
