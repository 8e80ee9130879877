package host;

import android.app.Activity;
import android.os.Bundle;

import com.talnolix.cp.QMCPConnect;
import com.talnolix.cp.QMExitListener;

/**
 * The host app's part, and no more: it starts the SDK, shows the interstitial when it wants one,
 * and asks through the exit ad before it closes.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getInstance call keeps the application context and starts the exit ad poll.
        // Starting the interstitial here gives its pictures time to load before showInterstitial.
        QMCPConnect.getInstance(this).startPopAd();
    }

    /** Shows the interstitial, e.g. between two levels of the host's game. */
    public void showInterstitial() {
        QMCPConnect.getInstance(this).showPopAd(this);
    }

    @Override
    public void onBackPressed() {
        // There is no super.onBackPressed, so back alone never closes the activity. It finishes
        // only when the exit dialog calls onExit.
        QMCPConnect.getInstance(this).showExitDialog(this, new QMExitListener() {
            public void onExit() {
                finish();
            }
        });
    }
}
