/*
 * Schedules and unschedules sessions for the user against a remote service. Each request first
 * posts the stored registration code to the login endpoint to get a user id, then posts that id to
 * the session's attend or unattend endpoint. On success it writes the schedule flag through the
 * shared DatabaseHelper and broadcasts "com.evrario.session.attend". Network calls run on
 * AsyncTask's thread pool, and results are handled in onPostExecute on the main thread.
 * attendSession either asks for a code through a dialog fragment or calls doAttend, while
 * unAttendSession asks for confirmation first.
 */
package com.utility;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.database.DatabaseHelper;
import com.main.SessionDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionManager
{
    /**
     * Both static fields are replaced by every constructor call, so all instances use the helper
     * and context from the most recently built SessionManager.
     */
    static DatabaseHelper dbHelper;
    static Context mContext;
    /**
     * Set only by attendSession and read by displayDialog, which passes it on as the "session_id"
     * fragment argument; calling displayDialog before attendSession would pass null.
     */
    String mSessionId;
    
    public SessionManager(final Context context) {
        SessionManager.dbHelper = new DatabaseHelper(context);
        SessionManager.mContext = context;
    }

    /**
     * Nothing is sent until the user presses Yes in the confirmation dialog; Cancel only dismisses
     * it.
     */
    public void unAttendSession(final String sessionId) {

        final MyAlertDialog al = new MyAlertDialog(SessionManager.mContext , "Are you sure you want to cancel your schedule for this session?");
        al.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPostExecute(String s) {
                        try {
                            if(s != null) {

                                JSONObject jsonObject = new JSONObject(s);
                                // A reply with "_id" marks the session as not scheduled ("0")
                                // locally and broadcasts "com.evrario.session.attend" so
                                // listeners refresh. A reply with only "message" shows that text
                                // in a dialog. Any other reply, or a failed request, changes nothing.
                                if (jsonObject.has("_id")) {
                                    SessionManager.dbHelper.updateSchedule(sessionId, "0");
                                    final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SessionManager.mContext);
                                    lbm.sendBroadcast(new Intent("com.evrario.session.attend"));
                                    AppToast.showToast(SessionManager.mContext, "Your schedule has been cancelled.", Toast.LENGTH_LONG, 1);
                                } else {
                                    if (jsonObject.has("message")) {
                                        final MyAlertDialog al = new MyAlertDialog(SessionManager.mContext, jsonObject.getString("message"));
                                        al.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                al.dismiss();
                                            }
                                        });
                                        al.show();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // Stays null if any step throws, for example when the login reply is not
                        // JSON or lacks a "data" array; onPostExecute then does nothing.
                        String result = null;
                        final String login = "https://conference.example/mobile/auth/login";
                        final String unattend = "https://conference.example/mobile/api/sessions/" + sessionId + "/unattend";
                        try {

                            NBAUtility nbaUtility = new NBAUtility(mContext);
                            // With no saved code the login request is still made, with an empty
                            // "code" value.
                            String regCode = nbaUtility.loadPreference().getString("reg_code", "");
                            JSONObject data = new JSONObject();
                            data.put("code", regCode);
                            HttpPostRequest httpPostRequest = new HttpPostRequest(login, data.toString());
                            String loginResponse = httpPostRequest.process();
                            JSONObject jsonObject = new JSONObject(loginResponse);
                            // Only the first element of "data" is used; an empty array makes
                            // getJSONObject(0) throw, so result stays null.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject user = jsonArray.getJSONObject(0);
                            final String userId = user.getString("_id");

                            JSONObject data1 = new JSONObject();
                            data1.put("userId", userId);
                            HttpPostRequest httpPostRequest1 = new HttpPostRequest(unattend, data1.toString());
                            // The unattend reply is parsed here, then returned as a string and
                            // parsed again in onPostExecute.
                            JSONObject json = new JSONObject(httpPostRequest1.processWith401());
                            Log.e("UnAttendRes", json.toString());
                            result = json.toString();

                        } catch (Exception e) {

                        }
                        return result;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        al.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                al.dismiss();
            }
        });
        al.show();

    }

    /**
     * Adds the code-entry fragment without a container, under the tag "input_reg_code". The cast
     * requires the context given to the constructor to be an Activity.
     */
    void displayDialog() {
        Fragment fragment = new SessionDetailsActivity.DisplayDialog();
        Bundle b = new Bundle();
        b.putString("session_id", mSessionId);
        fragment.setArguments(b);
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, "input_reg_code");
        ft.commit();
    }

    /**
     * An empty saved registration code opens the code-entry dialog instead of sending anything.
     * Otherwise the saved code is used to attend straight away.
     */
    public void attendSession(final String sessionId) {

        mSessionId = sessionId;

        NBAUtility nbaUtility = new NBAUtility(mContext);
        String regCode = nbaUtility.loadPreference().getString("reg_code", "");
        if(regCode.equals("")) {
            displayDialog();
        }
        else {

            // Reads the same preference again through the static context; unless it changed in
            // between, regCode has the same value as the read above.
            nbaUtility = new NBAUtility(SessionManager.mContext);
            regCode = nbaUtility.loadPreference().getString("reg_code", "");
            doAttend(regCode, sessionId);

        }
    }

    /**
     * Uses the regCode argument as given, not the saved preference, so the caller decides which
     * code is sent. The flow is the same login-then-post sequence as unAttendSession, but with no
     * confirmation step and with a progress dialog.
     */
    public void doAttend(final String regCode, final String sessionId) {

        // Shown in onPreExecute before the background work starts, and dismissed in onPostExecute.
        final MyProgressDialog pd = new MyProgressDialog(mContext, "", "", 0);
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPostExecute(JSONObject json) {
                try {
                    if(json != null) {
                        // A reply with "_id" marks the session as scheduled ("1") locally and
                        // broadcasts "com.evrario.session.attend". A reply with only "message"
                        // shows it in a dialog. Any other reply, or a failed request, changes nothing.
                        if (json.has("_id")) {
                            SessionManager.dbHelper.updateSchedule(sessionId, "1");
                            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SessionManager.mContext);
                            lbm.sendBroadcast(new Intent("com.evrario.session.attend"));
                            AppToast.showToast(SessionManager.mContext, "Your interest has been registered"
                                    , Toast.LENGTH_LONG, 1);
                        } else {
                            if (json.has("message")) {
                                final MyAlertDialog al = new MyAlertDialog(SessionManager.mContext, json.getString("message"));
                                al.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        al.dismiss();
                                    }
                                });
                                al.show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the progress dialog closes whatever the reply,
                // including when json is null or handling throws.
                pd.dismiss();
            }

            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // Remains null when the login or attend step throws, which tells onPostExecute to
                // skip all updates.
                JSONObject json = null;
                final String login = "https://conference.example/mobile/auth/login";
                final String attend = "https://conference.example/mobile/api/sessions/" + sessionId + "/attend";
                try {

                    JSONObject data = new JSONObject();
                    data.put("code", regCode);
                    HttpPostRequest httpPostRequest = new HttpPostRequest(login, data.toString());
                    String loginResponse = httpPostRequest.process();
                    JSONObject jsonObject = new JSONObject(loginResponse);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject user = jsonArray.getJSONObject(0);
                    final String userId = user.getString("_id");

                    JSONObject data1 = new JSONObject();
                    data1.put("userId", userId);
                    HttpPostRequest httpPostRequest1 = new HttpPostRequest(attend, data1.toString());
                    json = new JSONObject(httpPostRequest1.processWith401());

                } catch (Exception e) {

                }
                return json;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
