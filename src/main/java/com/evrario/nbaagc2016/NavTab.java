/*
 * Hosts the app's main screens in one content frame behind a navigation drawer. onCreate picks the
 * first screen from saved state or from the "frag" extra that the messaging service sets.
 * launchFragment and onNavigationItemSelected both replace the frame's fragment and set the
 * matching toolbar title. The title is the only value this activity saves across recreation. Each
 * drawer selection also checks the stored push token preferences and sends the token to the server
 * when needed.
 */
package com.evrario.nbaagc2016;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.zalnevan.AllSessionsFragment;
import com.zalnevan.ConferenceFragment;
import com.zalnevan.FeedsFragment;
import com.zalnevan.ForumFragment;
import com.zalnevan.MainFragment;
import com.zalnevan.NBAConnectFragment;
import com.zalnevan.NBADailyFragment;
import com.zalnevan.NotificationsFragment;
import com.zalnevan.SpeakersFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.utility.NBAUtility;

public class NavTab extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's menu icon. syncState runs after the listener
        // is registered so that the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // A recreated activity (after a rotation) keeps the screen it restored, with its title.
        // Otherwise, accepted "frag" values are "news_letter" and "notifications". Any other
        // value, or no extra at all, opens the dashboard.
        if (savedInstanceState != null) {
            ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
            // The listener is set just above because launchFragment, which otherwise registers it,
            // is not called on this path. The title comes from the value that onSaveInstanceState
            // stored under "title".
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence("title"));
        } else if (getIntent().hasExtra("frag")){
            if (getIntent().getStringExtra("frag").equals("news_letter")){
                launchFragment("news_letter");
            } else if (getIntent().getStringExtra("frag").equals("notifications")){
                launchFragment("notifications");
            } else {
                launchFragment("main");
            }
        } else {
            launchFragment("main");
        }
    }

    /**
     * Accepts "news_letter" and "notifications". Any other string, including "main", opens the
     * dashboard. It needs the action bar set up in onCreate, because it writes the title there
     * before committing the transaction.
     */
    private void launchFragment(String frag){

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String title;

        if (frag.equals("news_letter")){
            title = "NBA Daily";

            ft.replace(R.id.content_frame, new NBADailyFragment());
        } else if (frag.equals("notifications")){

            title = "Messages";
            ft.replace(R.id.content_frame, new NotificationsFragment());
        } else {

            title = "Dashboard";
            ft.replace(R.id.content_frame, new MainFragment());
        }

        getSupportActionBar().setTitle(title);

        // commit is asynchronous, so the fragment appears after onCreate returns. The transaction
        // is not added to the back stack, so Back does not return to the previous screen.
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This title is read back in onCreate when the activity is recreated.
        outState.putCharSequence("title", getSupportActionBar().getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it fall
        // through to the default handling, which leaves the activity, because fragment changes
        // here are never put on the back stack.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();

        // Stays empty for an id that matches none of the branches. In that case the content is
        // left unchanged but the toolbar title is cleared.
        String title="";

        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {

            title = "Dashboard";
            fm.beginTransaction().replace(R.id.content_frame, new MainFragment())
                    .commit();
        } else if (id == R.id.nav_session) {

            title = "Sessions";
            fm.beginTransaction().replace(R.id.content_frame, new AllSessionsFragment())
                    .commit();
        } else if (id == R.id.nav_conferences) {

            title = "Conference Papers";
            fm.beginTransaction().replace(R.id.content_frame, new ConferenceFragment())
                    .commit();
        } else if (id == R.id.nav_speakers) {

            title = "Speakers";
            fm.beginTransaction().replace(R.id.content_frame, new SpeakersFragment())
                    .commit();
        } else if (id == R.id.nav_notification) {

            // The same fragment is titled "Messages" when it is opened through launchFragment.
            title = "Notifications ";
            fm.beginTransaction().replace(R.id.content_frame, new NotificationsFragment())
                    .commit();
        } else if (id == R.id.nav_forum) {

            title = "Forum";
            fm.beginTransaction().replace(R.id.content_frame, new ForumFragment())
                    .commit();
        } else if (id == R.id.nav_feeds) {

            title = "Social Feeds";
            fm.beginTransaction().replace(R.id.content_frame, new FeedsFragment())
                    .commit();
        } else if (id == R.id.nav_nbaconnect) {

            title = "NBA Connect";
            fm.beginTransaction().replace(R.id.content_frame, new NBAConnectFragment())
                    .commit();
        } else if (id == R.id.nav_daily){

            title = "NBA Daily";
            fm.beginTransaction().replace(R.id.content_frame, new NBADailyFragment())
                    .commit();
        }

        getSupportActionBar().setTitle(title);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);

        // The token state is checked on every drawer selection. If no token is stored, one is
        // fetched, stored and sent. If a token is stored but not marked as sent, it is sent again.
        // Otherwise nothing happens.
        if (new NBAUtility(this).loadPreference().getString("fcm_token", "").equals("")){

            Log.d("GCM", "I was not found");

            String token = FirebaseInstanceId.getInstance().getToken();
            new NBAUtility(this).editPreference("fcm_token", token);
            new NBAUtility(this).sendRegistrationToServer(token);
            
        } else if (new NBAUtility(this).loadPreference().getString("fcm_token_saved", "").equals("")){

            Log.d("GCM", "I was found but not saved online");

            NBAUtility n = new NBAUtility(this);
            n.sendRegistrationToServer(n.loadPreference().getString("fcm_token", ""));

        } else {
            Log.d("GCM", "I am just perfect");
        }

        // Returning true tells NavigationView to show the selected item as checked.
        return true;
    }

}
