package host;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dorlaza.interv.AdRepository;

/**
 * Does the device's part of a host app's run under Robolectric, against the ad servers' stand-in
 * (stubs/adserver), and prints what the SDK shows. Start: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void hostFlow() throws Exception {
        AdServer server = new AdServer(0, new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), "UTF-8"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            print("host started; the SDK polls the ad list");
            waitFor(() -> AdRepository.getInstance().isLoaded()
                    && app.getSharedPreferences("qupoptuarray", 0).getString("previousarr", null) != null, 30);
            waitFor(() -> AdRepository.getInstance().getAds().stream().allMatch(ad -> ad.getState() == 2), 30);
            print("ads loaded: " + AdRepository.getInstance().getAds().size() + ", whethertrue "
                    + app.getSharedPreferences("qupoptu", 0).getInt("whethertrue", -1) + ", pictures cached");

            activity.showInterstitial();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
            Dialog ad = ShadowDialog.getLatestDialog();
            ImageView picture = (ImageView) ((ViewGroup) ad.findViewById(11169814)).getChildAt(0);
            BitmapDrawable drawable = (BitmapDrawable) picture.getDrawable();
            print("interstitial shown: picture " + drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight()
                    + ", window " + ad.getWindow().getAttributes().width + "x" + ad.getWindow().getAttributes().height);
            waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/stat/displayed")), 10);
            print("reports: " + reports(server));

            ImageView close = (ImageView) ((ViewGroup) ad.findViewById(1789535346)).getChildAt(1);
            waitFor(() -> close.getVisibility() == View.VISIBLE, 5);
            print("close button shown after 2 s");
            picture.performClick();
            ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(1789535346)).getParent();
            TextView label = (TextView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
            print("tap on the ad: mask and \"" + label.getText() + "\" button over the picture");
            close.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("close tapped: overlays removed (" + root.getChildCount() + " child left), window showing "
                    + ad.isShowing());

            activity.onBackPressed();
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
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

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

    /** Runs the main looper until the condition holds; background work goes on in real time. */
    private static void waitFor(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in " + seconds + " s");
        }
    }
}
