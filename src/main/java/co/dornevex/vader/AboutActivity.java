package co.dornevex.vader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The about screen: logo, name, version (the VERSION_NAME string) and copyright. The back arrow
 * finishes it.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
