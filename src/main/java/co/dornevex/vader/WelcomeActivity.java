/*
 * Shows the welcome screen with a single get-started control. Tapping it records in the app store
 * that the welcome screen is done, then opens HomeActivity and finishes this activity so back does
 * not return to it.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class WelcomeActivity extends Activity {

    private LinearLayout _getStartedLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);

        this._getStartedLayout = (LinearLayout) findViewById(R.id.btn_get_started);

        this._getStartedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so it is already set when HomeActivity
                // starts.
                getAppStore().setWelcomeScreenFinished();
                moveToHome();
            }
        });

    }

    public void onBackPressed(View v) {

    }

    private void moveToHome() {
        final Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private AppStore getAppStore() {
        return VaderApp.getAppStore();
    }
}
