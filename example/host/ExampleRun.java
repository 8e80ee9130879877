/*
 * Runs a host app end to end under Robolectric against a local AdServer and prints each step the
 * SDK shows: loading the list, the interstitial with its picture and window size, the close button
 * that appears later, the tap overlay, closing, and the exit dialog that finishes the activity.
 * Views are reached by fixed ids and child positions, so any change to the SDK's view tree breaks
 * these casts. The report requests the server received are printed twice: once after the
 * interstitial appears and once at the end.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import com.dorlaza.interv.AdRepository;
import com.dorlaza.interv.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the device's part of a host app's run under Robolectric, against the ad servers' stand-in
 * (stubs/adserver), and prints what the SDK shows. Start: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void hostFlow() throws Exception {
        AdServer server = TestHost.start(TestHost.ads()); // the stand-in, the proxy pointed at it, the network up
        Context app = TestHost.app;
        try {
            // setup() runs onCreate and with it startPopAd; loaded() then waits until the list and
            // every picture are in.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            print("host started; the SDK polls the ad list");
            TestHost.loaded();
            print("ads loaded: " + AdRepository.getInstance().getAds().size() + ", whethertrue "
                    + app.getSharedPreferences("qupoptu", 0).getInt("whethertrue", -1) + ", pictures cached");

            activity.showInterstitial();
            // The OAD shows itself only once its picture is ready, so the test polls instead of
            // reading the latest dialog at once.
            TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
            Dialog ad = ShadowDialog.getLatestDialog();
            ImageView picture = (ImageView) ((ViewGroup) ad.findViewById(11169814)).getChildAt(0);
            BitmapDrawable drawable = (BitmapDrawable) picture.getDrawable();
            print("interstitial shown: picture " + drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight()
                    + ", window " + ad.getWindow().getAttributes().width + "x" + ad.getWindow().getAttributes().height);
            // The displayed report is sent asynchronously; waiting for it keeps the first reports
            // line from printing empty.
            TestHost.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/stat/displayed")), 10);
            print("reports: " + reports(server));

            ImageView close = (ImageView) ((ViewGroup) ad.findViewById(1789535346)).getChildAt(1);
            TestHost.waitFor(() -> close.getVisibility() == View.VISIBLE, 5);
            print("close button shown after 2 s");
            picture.performClick();
            ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(1789535346)).getParent();
            TextView label = (TextView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
            print("tap on the ad: mask and \"" + label.getText() + "\" button over the picture");
            close.performClick();
            // Idling the main looper for one second lets the delayed dismissal run before the
            // window state is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("close tapped: overlays removed (" + root.getChildCount() + " child left), window showing "
                    + ad.isShowing());

            activity.onBackPressed();
            // Flushes the main looper so the dialog built in onBackPressed is up before its views
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog exit = ShadowDialog.getLatestDialog();
            TextView ok = (TextView) exit.findViewById(1789535550);
            print("back pressed: exit dialog " + exit.getClass().getSimpleName() + " showing " + exit.isShowing()
                    + ", buttons " + ok.getText() + "/" + ((TextView) exit.findViewById(1789535551)).getText());
            ok.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print(ok.getText() + " tapped: exit dialog showing " + exit.isShowing() + ", activity finishing "
                    + activity.isFinishing());
            print("reports: " + reports(server));
        } finally {
            TestHost.stop();
        }
    }

    /**
     * Turns each /stat/ request into kind(adId). For example, "h /stat/clicked?x=1&ad_id=102&t=5"
     * gives "clicked(102)". If the request has no &ad_id=, the regex matches nothing and the whole
     * request is appended after the kind.
     */
    private static String reports(AdServer server) {
        StringBuilder reports = new StringBuilder();
        for (String request : server.requests()) {
            if (request.contains("/stat/")) {
                String path = request.substring(request.indexOf("/stat/") + 6, request.indexOf('?'));
                reports.append(path).append(request.replaceAll(".*&ad_id=([^&]*).*", "($1)")).append(' ');
            }
        }
        return reports.toString().trim();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
