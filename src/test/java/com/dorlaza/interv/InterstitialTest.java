/*
 * Drives the interstitial end to end on a local AdServer through TestHost. It covers waiting
 * offline and then loading the list and pictures, and showing an OAD with its scaled picture and
 * delayed close button. It also covers the tap overlay and its continue action, the whethertrue
 * switch, package-change reports and the connectivity receiver. show() builds a throwaway
 * activity, asks for a pop ad and waits until mDia is showing, because the dialog appears only
 * after its picture is ready.
 */
package com.dorlaza.interv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dgcp.util.CachePaths;
import com.talnolix.cp.QMCPConnect;
import com.talnolix.cp.QuMiActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @After
    public void stopServer() {
        TestHost.stop();
    }

    private static OAD show() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QMCPConnect.getInstance(activity).showPopAd(activity);
        TestHost.waitFor(() -> QMCPConnect.mDia.isShowing(), 10);
        return (OAD) QMCPConnect.mDia;
    }

    private static ImageView picture(OAD oad) {
        // Reaches the picture by the fixed container id and the child position the OAD layout
        // uses.
        return (ImageView) ((android.view.ViewGroup) oad.findViewById(11169814)).getChildAt(0);
    }

    @Test
    public void connectWaitsOfflineThenLoadsListAndPictures() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.setOnline(false);
        QMCPConnect.getInstance(TestHost.app).startPopAd();
        // Two and a half seconds offline must pass without a list request, so startPopAd holds its
        // fetch while there is no network.
        Thread.sleep(2500);
        assertFalse(TestHost.server.requests().stream().anyMatch(r -> r.startsWith("cut.adnetwork.example")));

        TestHost.setOnline(true);
        TestHost.loaded();
        assertEquals(3, AdRepository.getInstance().getAds().size());
        AdItem first = AdRepository.getInstance().getAds().get(0);
        assertEquals("101", first.getAdId());
        assertEquals("com.example.skygarden", first.getPackageName());
        assertEquals(2, first.getClickEvent());
        // The list response's whethertrue lands in prefs qupoptu, and the exit-list poll saves its
        // own three-entry copy in qupoptuarray.
        assertEquals(1, TestHost.app.getSharedPreferences("qupoptu", 0).getInt("whethertrue", -1));
        String saved = TestHost.app.getSharedPreferences("qupoptuarray", 0).getString("previousarr", null);
        assertEquals(3, new JSONArray(saved).length());
        // Each picture is cached under its file name without extension and must be non-empty.
        for (String name : new String[] {"skygarden_600x900", "rivernotes_600x800", "starchess_640x960"}) {
            assertTrue(name, new File(CachePaths.getImageDir(TestHost.app) + name).length() > 0);
        }
        // Bota's poll fetched the exit ad's list from its own host
        assertTrue(TestHost.server.requests().stream().anyMatch(r -> r.startsWith("adserver.example /api/sdk/intercut/get")));
    }

    @Test
    public void showPopAdShowsScaledPictureReportsAndClosesWithSlideOut() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        OAD oad = show();
        // The close button starts hidden; the test later waits for it to turn visible.
        assertEquals(View.GONE, oad.closeButton.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture(oad).getDrawable()).getBitmap();
        // 600x900 scaled to the dialog width, 0.875 of the 320 px screen
        assertEquals(280, shown.getWidth());
        assertEquals(420, shown.getHeight());
        assertEquals(301, oad.getWindow().getAttributes().width);
        assertEquals(451, oad.getWindow().getAttributes().height);
        TestHost.waitFor(() -> TestHost.reports("displayed", "101") == 1, 5);
        TestHost.waitFor(() -> oad.closeButton.getVisibility() == View.VISIBLE, 5);

        picture(oad).performClick();
        // Closing removes the overlays at once, leaving one child, but the dialog stays up until
        // the 500 ms idle. After that, OAD.index points at the next ad, 1.
        oad.closeButton.performClick();
        assertEquals(1, oad.rootLayout.getChildCount());
        assertTrue(oad.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(oad.isShowing());
        assertEquals(1, OAD.index);
    }

    @Test
    public void tapShowsOverlayAndContinueStartsTheDownload() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        OAD oad = show();
        picture(oad).performClick();
        // A tap adds two views over the picture, among them maskView sized like the 280 by 420
        // picture. Tapping the mask removes both.
        assertEquals(3, oad.rootLayout.getChildCount());
        assertEquals(280, oad.maskView.getLayoutParams().width);
        assertEquals(420, oad.maskView.getLayoutParams().height);
        oad.maskView.performClick();
        assertEquals(1, oad.rootLayout.getChildCount());

        picture(oad).performClick();
        TextView label = (TextView) oad.contentMask.getChildAt(0);
        assertEquals("继续体验", label.getText());
        // For ad 101, whose click event is 2, continue shows the start-download toast and posts
        // notification 101, the same number as the ad id. It writes a 4096-byte APK into the files
        // dir, sends one clicked and one downloaded report, and the dialog closes after the idle.
        label.performClick();
        assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) TestHost.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(101));
        File apk = new File(TestHost.app.getFilesDir(), "SkyGarden.apk");
        TestHost.waitFor(() -> apk.length() == 4096 && TestHost.reports("downloaded", "101") == 1, 10);
        assertEquals(1, TestHost.reports("clicked", "101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(oad.isShowing());
    }

    @Test
    public void tapClosesTheAdWhenWhethertrueIsNotOne() throws Exception {
        // With whethertrue set to 0 in the list, a tap adds no overlay and the ad closes after the
        // idle.
        TestHost.start(TestHost.ads().replace("\"whethertrue\": 1", "\"whethertrue\": 0"));
        TestHost.load();
        OAD oad = show();
        picture(oad).performClick();
        assertEquals(1, oad.rootLayout.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(oad.isShowing());
    }

    @Test
    public void continueWithOtherClickEventReportsAndOpensThePage() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        // Index 1 shows ad 102; its continue starts QuMiActivity with the list's page URL in
        // includeUrl instead of downloading.
        OAD.index = 1;
        OAD oad = show();
        picture(oad).performClick();
        oad.contentMask.getChildAt(0).performClick();
        Intent page = shadowOf(TestHost.app).getNextStartedActivity();
        assertEquals(QuMiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:" + TestHost.server.port() + "/page/rivernotes.html", page.getStringExtra("includeUrl"));
        TestHost.waitFor(() -> TestHost.reports("clicked", "102") == 1, 5);
    }
    @Test
    public void packageChangeIsReportedToTheServer() throws Exception {
        TestHost.start(TestHost.ads());
        // downloadAsync with action add sends a pakagemodify request whose query ends with the
        // action and the package name.
        Cpmethod.downloadAsync("add", "com.example.skygarden");
        TestHost.waitFor(() -> TestHost.server.requests().stream().anyMatch(r -> r.startsWith(
                "wx.mob.adnetwork.example /index.php/api/sdk/clickedandroid/pakagemodify?")
                && r.endsWith("&action=add&packagename=com.example.skygarden")), 5);
    }

    @Test
    public void connectivityReceiverIsRegisteredAndNetworkStateIsRead() throws Exception {
        TestHost.start(TestHost.ads());
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver must be declared for the connectivity action, or this manifest query finds
        // nothing.
        assertEquals(NetManager.NetStateReceive.class.getName(), TestHost.app.getPackageManager()
                .queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        NetManager.state = NetworkType.WIFI;
        TestHost.app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast the receiver has overwritten the WIFI preset. isNetworkConnected
        // follows the shadow's active network, so setOnline(false) turns it false.
        assertEquals(NetworkType.Mobile, NetManager.state);
        assertTrue(NetManager.isNetworkConnected());
        TestHost.setOnline(false);
        assertFalse(NetManager.isNetworkConnected());
    }
}
