package com.selvevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrario.nbaagc2016.R;
import com.selvevia.utils.IndividualRegistrationAdapter;
import com.utility.AppToast;
import com.utility.NBAActivity;
import com.utility.NBAUtility;

/**
 * Lists the registration categories for an individual and opens the chosen form. It follows
 * Pending.Registration, without the group extra, and adds the international form.
 */
public class Registration extends NBAActivity {

    NBAUtility nbaUtility;

    ListView listView;
    IndividualRegistrationAdapter adapter;

    /**
     * The order here must match the switch cases in onItemClick, where index 0 to 7 picks the
     * registration screen.
     */
    String[] list = {
            "LEGAL PRACTITIONERS",
            "SANs, HONOURABLE AGS & BENCHERS",
            "LAW SCHOOL STUDENTS",
            "MAGISTRATES & OTHER JUDICIAL OFFICERS",
            "HONOURABLE JUSTICES, JUDGES, GRAND KHADIS & KHADIS",
            "GOVERNORS, LEGISLATORS & POLITICAL APPOINTEES",
            "NON-LAWYERS",
            "INTERNATIONAL ATTENDEES"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        nbaUtility = new NBAUtility(this);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new IndividualRegistrationAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When offline, no form opens and the list stays with a toast.
                if (nbaUtility.isInternetAvailable()) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(Registration.this, LegalPractitioners.class));
                            break;
                        case 1:
                            startActivity(new Intent(Registration.this, SANs.class));
                            break;
                        case 2:
                            startActivity(new Intent(Registration.this, Students.class));
                            break;
                        case 3:
                            startActivity(new Intent(Registration.this, Magistrates.class));
                            break;
                        case 4:
                            startActivity(new Intent(Registration.this, Judges.class));
                            break;
                        case 5:
                            startActivity(new Intent(Registration.this, Governors.class));
                            break;
                        case 6:
                            startActivity(new Intent(Registration.this, NonLawyers.class));
                            break;
                        case 7:
                            startActivity(new Intent(Registration.this, International.class));
                            break;
                        default:
                            break;
                    }
                } else {
                    AppToast.showToast(Registration.this, "Please check your internet connection. \n You need internet to proceed.", 1, 0);
                }
            }
        });
    }
}
