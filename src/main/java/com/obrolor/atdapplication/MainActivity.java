/*
 * Shows activity_main and wires its two buttons, each of which starts another activity with an
 * Intent that carries no extras.
 */
package com.obrolor.atdapplication;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrolor.atdapplication.ui.login.LoginActivity;
import com.obrolor.atdapplication.work.WorkMainActivity;

/**
 * The app's start: opens the attendance terminal or the administration.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A new activity starts on every click, so tapping twice opens two instances.
        findViewById(R.id.buttonTerminal).setOnClickListener(v ->
                startActivity(new Intent(this, WorkMainActivity.class)));
        findViewById(R.id.buttonAdministration).setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class)));
    }
}
