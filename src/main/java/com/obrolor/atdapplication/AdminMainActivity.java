package com.obrolor.atdapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;

/**
 * Host of the admin side: takes the logged-in user from the Intent that LoginActivity or
 * SignUpCompanyFragment sends and shows AdminMainFragment, from which every admin screen opens.
 */
public class AdminMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which restores fragments that read the logged-in user.
        Intent intent = getIntent();
        new ViewModelProvider(this).get(LoggedUserViewModel.class).setLoggedInUser(
                intent.getStringExtra(Constant.KEY_LOGGED_IN_DISPLAY_NAME),
                intent.getStringExtra(Constant.KEY_LOGGED_IN_USER_NAME),
                intent.getIntExtra(Constant.KEY_LOGGED_IN_USER_TYPE, Constant.USER_TYPE_MANAGER),
                intent.getLongExtra(Constant.KEY_LOGGED_IN_USER_ID, -1L),
                intent.getStringExtra(Constant.KEY_LOGGED_IN_USER_EMAIL));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new AdminMainFragment(), AdminMainFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_main, menu);
        return true;
    }
}
