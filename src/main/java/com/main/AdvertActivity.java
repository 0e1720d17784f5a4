package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evrario.nbaagc2016.R;
import com.login.Login;
import com.utility.NBAActivity;

/**
 * The conference's advert, shown full screen to a user who is not logged in. Continue opens Login
 * and closes this screen, so Back from Login does not return here.
 */
public class AdvertActivity extends NBAActivity {

    Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advert);
        continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdvertActivity.this, Login.class));
                finish();
            }
        });
    }
}
