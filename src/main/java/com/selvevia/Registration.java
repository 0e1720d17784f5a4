package com.selvevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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

    /** The categories, each opening the form at the same index of forms. */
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

    Class<?>[] forms = {LegalPractitioners.class, SANs.class, Students.class, Magistrates.class,
            Judges.class, Governors.class, NonLawyers.class, International.class};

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
                    startActivity(new Intent(Registration.this, forms[position]));
                } else {
                    AppToast.showToast(Registration.this, "Please check your internet connection. \n You need internet to proceed.", Toast.LENGTH_LONG, 0);
                }
            }
        });
    }
}
