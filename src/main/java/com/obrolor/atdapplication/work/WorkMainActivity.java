/*
 * Shows today's date and lets the user pick between QR code and PIN working modes, then opens the
 * matching schedule, worked-hours, check-in or check-out activity. The mode is read from default
 * shared preferences in each onResume. The two mode buttons change it only for the current session
 * and restyle both buttons as a pair. Ads depend on BillingViewModel: while it reports no
 * remove-ads value, the Mobile Ads SDK is initialized under the shared Constant.IS_ADS_INITIAL
 * flag and a banner is loaded once. An interstitial is loaded on resume and shown after check-in
 * or check-out.
 */
package com.obrolor.atdapplication.work;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.billing.BillingViewModel;

import java.text.DateFormat;
import java.util.Date;

public class WorkMainActivity extends AppCompatActivity {
    /**
     * Holds either "QR code" or "Pin", and every comparison checks only for "QR code", so any
     * other value routes to the PIN activities. It stays null until onResume runs, which happens
     * before any button can be tapped.
     */
    private String workingMode;
    private Button buttonQRCode, buttonPin;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Keeps this activity instance from requesting the banner twice, since both the SDK init
     * callback and the end of onCreate can load it.
     */
    private Boolean isLoadedAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_attendance);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        final TextView dateView = findViewById(R.id.textViewDate);
        Date date = new Date();
        // The date is fixed when the activity is created and is not refreshed on resume.
        dateView.setText(DateFormat.getDateInstance().format(date));


        Button btnSchedule = findViewById(R.id.buttonSchedule);
        Button btnCheckWorkedHours = findViewById(R.id.buttonCheckWorkedHours);

        btnSchedule.setOnClickListener(v -> {
            Intent scheduleIntent = workingMode.equals("QR code") ? new Intent(this, ScheduleQRActivity.class) : new Intent(this, SchedulePinActivity.class);
            startActivity(scheduleIntent);
        });

        btnCheckWorkedHours.setOnClickListener(v -> {
            Intent hoursIntent = workingMode.equals("QR code") ? new Intent(this, CheckHoursQRActivity.class) : new Intent(this, CheckHoursPinActivity.class);
            startActivity(hoursIntent);
        });

        Button btnIn = findViewById(R.id.buttonIn);
        Button btnOut = findViewById(R.id.buttonOut);
        btnIn.setOnClickListener(v -> {
            Intent inIntent = workingMode.equals("QR code") ? new Intent(this, CheckInQRActivity.class) : new Intent(this, CheckInPinActivity.class);
            startActivity(inIntent);
            // The interstitial is shown after the next activity is started. It is null when none
            // has loaded yet or when the last one was already shown.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(WorkMainActivity.this);
            }
        });

        btnOut.setOnClickListener(v -> {
            Intent outIntent = workingMode.equals("QR code") ? new Intent(this, CheckOutQRActivity.class) : new Intent(this, CheckOutPinActivity.class);
            startActivity(outIntent);
            if (mInterstitialAd != null) {
                mInterstitialAd.show(WorkMainActivity.this);
            }
        });

        buttonQRCode = findViewById(R.id.buttonQRcode);
        buttonPin = findViewById(R.id.buttonPin);
        buttonQRCode.setOnClickListener(v -> {
            // The choice is not written to preferences, so the next onResume replaces it with the
            // saved mode and restyles the buttons to match.
            workingMode = "QR code";
            Drawable btnImageBackground = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_select);
            Drawable btnImageBackgroundDeselected = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_deselect);
            buttonQRCode.setBackground(btnImageBackground);
            buttonQRCode.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

            Drawable leftDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_qrcode_selected);
            // Puts in the selected QR icon, while the pin button below gets its deselected icon
            // and colors, so exactly one button looks chosen.
            buttonQRCode.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

            buttonPin.setBackground(btnImageBackgroundDeselected);
            buttonPin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));

            Drawable rightDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pin_deselected);
            buttonPin.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
        });


        // Mirrors the QR button handler with the roles of the two buttons swapped.
        buttonPin.setOnClickListener(v -> {
            workingMode = "Pin";
            Drawable btnImageBackground = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_select);
            Drawable btnImageBackgroundDeselected = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_deselect);
            buttonPin.setBackground(btnImageBackground);
            buttonPin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

            Drawable rightDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pin_selected);
            buttonPin.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);

            buttonQRCode.setBackground(btnImageBackgroundDeselected);
            buttonQRCode.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));

            Drawable leftDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_qrcode_deselected);
            buttonQRCode.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        });

        mAdView = findViewById(R.id.adViewBanner);
        // The factory supplies the Application to the view model, and the provider scopes it to
        // this activity so it outlives configuration changes.
        BillingViewModel billingViewModel = new ViewModelProvider(this, new BillingViewModel.Factory(getApplication())).get(BillingViewModel.class);

        // A null value is treated as ads allowed. Any non-null value clears the init flag, which
        // stops onResume from loading interstitials and stops the banner load at the end of
        // onCreate.
        billingViewModel.getRemoveAdsFunctionLiveData().observe(this, removeAdsFunction -> {
            if (removeAdsFunction == null) {
                if (!Constant.IS_ADS_INITIAL) {
                    // Initialization runs only while the shared flag is false. Its callback sets
                    // the flag and loads a banner if this activity has none yet.
                    MobileAds.initialize(this, initializationStatus -> {
                        Constant.IS_ADS_INITIAL = true;
                        if (!isLoadedAd && mAdView != null) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            isLoadedAd = true;
                        }
                    });
                }
            } else {
                Constant.IS_ADS_INITIAL = false;
            }
        });

        // Covers the case where the flag was already set by an earlier initialization: the
        // observer then does not initialize again, so the banner is requested here instead.
        if (Constant.IS_ADS_INITIAL && !isLoadedAd && mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            isLoadedAd = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "QR code" when no mode has been saved.
        workingMode = preferences.getString("pref_key_working_mode", "QR code");
        // Highlight the button of the saved working mode

        Drawable btnImageBackground = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_select);
        Drawable btnImageBackgroundDeselected = ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_button_deselect);
        Drawable leftDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_qrcode_selected);
        Drawable leftDrawableDeselect = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_qrcode_deselected);
        Drawable rightDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pin_deselected);
        Drawable rightDrawableSelect = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pin_selected);

        // Applies the same styling as the click handlers, chosen from the saved mode, so the
        // buttons match each time the activity returns to the foreground.
        if (workingMode.equals("QR code")) {
            buttonQRCode.setBackground(btnImageBackground);
            buttonQRCode.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            buttonQRCode.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            buttonPin.setBackground(btnImageBackgroundDeselected);
            buttonPin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));
            buttonPin.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);

        } else {
            buttonPin.setBackground(btnImageBackground);
            buttonPin.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            buttonPin.setCompoundDrawablesWithIntrinsicBounds(rightDrawableSelect, null, null, null);
            buttonQRCode.setBackground(btnImageBackgroundDeselected);
            buttonQRCode.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));
            buttonQRCode.setCompoundDrawablesWithIntrinsicBounds(leftDrawableDeselect, null, null, null);
        }
        // check if ads is initialed and not loaded ads yet
        if (Constant.IS_ADS_INITIAL && mInterstitialAd == null) {
            // The ad reference is cleared once an ad is shown or a load fails, so each resume
            // after that requests a fresh one.
            loadAds();
        }
    }

    /**
     * The load runs asynchronously and the result arrives in the callback. Until then
     * mInterstitialAd stays null and the check-in and check-out buttons show no ad.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is displayed so it is not shown twice
                                // and the next onResume loads another.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Leaves the field null so the next onResume retries the load.
                        mInterstitialAd = null;
                    }
                });
    }
}
