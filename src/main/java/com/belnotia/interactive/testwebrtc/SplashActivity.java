package com.belnotia.interactive.testwebrtc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: the terms of use on first run, the children list once NewParentActivity has set
 * "firstrun" to false.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("KurioConnect", MODE_PRIVATE);

        if (sharedPreferences.getBoolean("firstrun", true)) {
            startActivity(new Intent(getApplicationContext(), TermeOfUseActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), ListChild.class));
        }
        finish();
    }
}
