/*
 * Fills the about screen once in onCreate. The name comes from the app_name string resource. The
 * version comes from the package manager and is formatted through the about_version string.
 */
package com.zaldanix.flynife.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.R;

/**
 * Shows the app's name and version, with a back button that closes the screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);

        String versionName = "";
        try {
            // If the lookup fails, versionName stays "" and the version line is still shown, with
            // an empty version.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));

        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen, returning to whichever screen started it.
                finish();
            }
        });
    }
}
