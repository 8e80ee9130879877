/*
 * Robolectric tests drive the exit-ad flow against a local HTTP server that TestHost starts:
 * loading the ad list, showing ExitAdDialog or the plain confirm AlertDialog, and reporting
 * displays, clicks, downloads, installs and activations. Most tests start the server, call
 * TestHost.load, show the dialog through showExit, and then check its views, the started intents,
 * SharedPreferences and the server's report counts. Reports and downloads finish off the test
 * thread, so the tests poll with TestHost.waitFor up to a limit instead of asserting at once.
 */
package com.talnolix.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dgcp.util.CachePaths;
import com.dorlaza.interv.TestHost;

import java.io.File;
import java.util.Timer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {
    /**
     * A fresh activity is built and set up for each test, because JUnit creates a new instance for
     * every test method; the exit dialogs are shown over it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts calls to listener.onExit. The tests use it to tell a confirm from a cancel, since
     * only the confirm buttons raise it.
     */
    private int exits = 0;
    private final QMExitListener listener = new QMExitListener() {
        public void onExit() {
            exits++;
        }
    };

    /**
     * Stops the server after every test so that each test's own TestHost.start begins from a clean
     * server.
     */
    @After
    public void stopServer() {
        TestHost.stop();
    }

    /**
     * Asks QMCPConnect for the exit dialog and runs the main looper's queued tasks so the dialog
     * can appear. It then returns the dialog that QMCPConnect keeps in its static mDia field. The
     * cast fails if the plain AlertDialog was shown instead.
     */
    private ExitAdDialog showExit() {
        QMCPConnect.getInstance(activity).showExitDialog(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return (ExitAdDialog) QMCPConnect.mDia;
    }

    /**
     * Gives the server's port as text for the localhost URLs that the tests expect.
     */
    private static String port() {
        return String.valueOf(TestHost.server.port());
    }

    @Test
    public void exitAdShowsPictureReportsAndConfirmOrCancel() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        // Deletes the third ad's cached picture so a later wait can see it fetched again while the
        // first ad is showing. assertTrue fails if load did not cache it.
        File next = new File(CachePaths.getImageDir(TestHost.app) + "starchess_640x960");
        assertTrue(next.delete());
        ExitAdDialog dialog = showExit();
        assertTrue(dialog.isShowing());
        // Checks that a decoded picture is in the dialog's picture view by reading its width.
        assertEquals(600, ((BitmapDrawable) ((ImageView) dialog.findViewById(1789535533)).getDrawable()).getBitmap().getWidth());
        TestHost.waitFor(() -> TestHost.reports("displayed", "101") == 1, 5);
        // After the first display, the index stored under "previous" in "qupoptu" moves from 0 to
        // 1. The next showExit therefore displays ad 102, which the second wait confirms.
        assertEquals(1, TestHost.app.getSharedPreferences("qupoptu", 0).getInt("previous", 0));
        TestHost.waitFor(() -> next.length() > 0, 5); // the next pictures are preloaded
        TextView ok = (TextView) dialog.findViewById(1789535550);
        assertEquals("确定", ok.getText());
        ok.performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog and calls onExit exactly once.
        assertEquals(1, exits);

        dialog = showExit();
        TestHost.waitFor(() -> TestHost.reports("displayed", "102") == 1, 5);
        // The cancel view closes the dialog without calling onExit, so exits stays at 1.
        dialog.findViewById(1789535551).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, exits);
    }

    @Test
    public void exitAdInLandscapeHasVerticalButtons() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        // Switches the configuration to landscape before the dialog is built. There the confirm
        // label is laid out one character per line.
        RuntimeEnvironment.setQualifiers("+land");
        ExitAdDialog dialog = showExit();
        TextView ok = (TextView) dialog.findViewById(1789535550);
        assertEquals("确\n定", ok.getText());
        ok.performClick();
        assertEquals(1, exits);
    }

    @Test
    public void withNoListOrPictureThePlainConfirmDialogShows() throws Exception {
        TestHost.start(TestHost.ads());
        // No TestHost.load has run yet, so no list or picture is cached and the plain AlertDialog
        // shows with its exit question.
        QMCPConnect.getInstance(activity).showExitDialog(activity, listener);
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(plain.isShowing());
        assertEquals("确定退出吗?", shadowOf(plain).getMessage().toString());
        // The negative button closes the dialog and leaves exits at 0; the positive button below
        // raises it to 1.
        plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.isShowing());
        assertEquals(0, exits);
        QMCPConnect.getInstance(activity).showExitDialog(activity, listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits);

        // Once the list is loaded and the packages of all three ads are installed, no ad is left
        // to show. The plain dialog appears again and popReady stays false.
        TestHost.load(); // every ad's app installed: no ad to show
        for (String name : new String[] {"skygarden", "rivernotes", "starchess"}) {
            TestHost.install("com.example." + name);
        }
        QMCPConnect.getInstance(activity).showExitDialog(activity, listener);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(QMCPConnect.popReady);
    }

    @Test
    public void tapOnExitAdLaunchesInstalledAppOrOpensThePage() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        TestHost.install("com.example.skygarden");
        // skygarden is installed, so the exit ad shows rivernotes (click_event 1)
        showExit().findViewById(1789535533).performClick();
        Intent page = shadowOf(TestHost.app).getNextStartedActivity();
        // The click opens QuMiActivity with the ad's page in the includeUrl extra, then reports a
        // click for 102.
        assertEquals(QuMiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:" + port() + "/page/rivernotes.html", page.getStringExtra("includeUrl"));
        TestHost.waitFor(() -> TestHost.reports("clicked", "102") == 1, 5);

        // Reads the cached list back to get the first ad's target_url. It then calls
        // AdClickListener directly with 2 as its second argument for the installed skygarden. The
        // listener launches that package and reports an activation. The wait also needs the stored
        // activation time under qumibanneractan to differ from 1111111111.
        JSONArray ads = new JSONArray(TestHost.app.getSharedPreferences("qupoptuarray", 0).getString("previousarr", null));
        ExitAdDialog dialog = showExit();
        new AdClickListener(dialog, 2, "101", "t101", "com.example.skygarden", "SkyGarden", ads.getJSONObject(0)
                .getString("target_url")).onClick(null);
        assertEquals("com.example.skygarden", shadowOf(TestHost.app).getNextStartedActivity().getPackage());
        TestHost.waitFor(() -> TestHost.reports("actived", "101") == 1
                && new Prefs(TestHost.app, "qumibanneractan").getLong("actscom.example.skygardenacttime") != 1111111111L, 5);
    }

    @Test
    public void tapOnExitAdDownloadsOnceThenInstalls() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        // Storing 2 as the previous index makes the dialog show the third ad, StarChess. Its click
        // starts a download, which a toast announces.
        TestHost.app.getSharedPreferences("qupoptu", 0).edit().putInt("previous", 2).commit();
        ExitAdDialog dialog = showExit();
        dialog.findViewById(1789535533).performClick();
        assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
        File apk = new File(TestHost.app.getFilesDir(), "StarChess.apk");
        // The server serves 4096 bytes for any APK, so a full length means the download is done,
        // and it is reported for 103. The second click then finds the file and opens the installer
        // instead of downloading again.
        TestHost.waitFor(() -> apk.length() == 4096 && TestHost.reports("downloaded", "103") == 1, 10);
        showExit().findViewById(1789535533).performClick();
        Intent installer = shadowOf(TestHost.app).getNextStartedActivity();
        // Skips other started activities until it finds the one typed as a package archive.
        while (installer != null && !"application/vnd.android.package-archive".equals(installer.getType())) {
            installer = shadowOf(TestHost.app).getNextStartedActivity();
        }
        assertTrue(installer.getData().getPath().endsWith("/StarChess.apk"));
    }

    @Test
    public void downloadWritesTheApkNotifiesReportsAndStartsTheInstaller() throws Exception {
        TestHost.start(TestHost.ads());
        Notification notification = new Notification();
        PendingIntent intent = PendingIntent.getActivity(TestHost.app, 0, new Intent(), 0);
        DownloadThread download = new DownloadThread(TestHost.app, "http://localhost:" + port() + "/apk/StarChess.apk", 103,
                "StarChess", "com.example.starchess", "t103", notification, intent);
        download.start();
        // join waits at most 10000 ms. The length check after it fails if the thread has not
        // finished by then.
        download.join(10000);
        File apk = new File(CachePaths.getDownloadDir(TestHost.app) + "StarChess.apk");
        assertEquals(4096, apk.length());
        TestHost.waitFor(() -> TestHost.reports("downloaded", "103") == 1, 5);
        Intent installer = shadowOf(TestHost.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getCanonicalPath(), new File(installer.getData().getPath()).getCanonicalPath());
        NotificationManager notifications = (NotificationManager) TestHost.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's title changes to the download-complete text with the file name once
        // the download finishes.
        TestHost.waitFor(() -> "下载完成 StarChess.apk".equals(String.valueOf(
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle())), 5);

        // a link that answers 404: nothing is saved or reported
        download = new DownloadThread(TestHost.app, "http://localhost:" + port() + "/apk/Gone", 104,
                "Gone", "com.example.gone", "t104", notification, intent);
        download.start();
        download.join(10000);
        assertFalse(new File(CachePaths.getDownloadDir(TestHost.app) + "Gone.apk").exists());
        assertEquals(0, TestHost.reports("downloaded", "104"));
    }

    @Test
    public void installWaitReportsOnceThePackageIsThere() throws Exception {
        TestHost.start(TestHost.ads());
        Timer timer = new Timer();
        // The timer is never scheduled here; run is called by hand. The first run, before the
        // install, must not report, since only one install report is counted in the end.
        InstallWaitTask wait = new InstallWaitTask(TestHost.app, "StarChess", "103", "t103", timer, "com.example.starchess");
        wait.run();
        TestHost.install("com.example.starchess");
        wait.run();
        assertEquals(1, TestHost.reports("installed", "103"));
    }

    @Test
    public void webPageLoadsIncludedUrlOrOfferWallAndUnblocksImages() throws Exception {
        TestHost.start(TestHost.ads());
        Robolectric.buildActivity(QuMiActivity.class, new Intent().putExtra("includeUrl", "http://h/a page")).setup();
        // The space in includeUrl is percent-encoded in the URL that gets loaded.
        assertEquals("http://h/a%20page", shadowOf(QuMiActivity.webView).getLastLoadedUrl());
        Robolectric.buildActivity(QuMiActivity.class, new Intent().putExtra("URL_PARAMS", "uid=7")).setup();
        ShadowWebView web = shadowOf(QuMiActivity.webView);
        assertEquals("http://exp.offerwall.example/api/sdk/wallboard/indexNew?uid=7", web.getLastLoadedUrl());
        assertTrue(web.getWebChromeClient() instanceof OfferChromeClient);
        // Network images stay blocked while the page loads and are unblocked by onPageFinished.
        assertTrue(QuMiActivity.webView.getSettings().getBlockNetworkImage());
        web.getWebViewClient().onPageFinished(QuMiActivity.webView, web.getLastLoadedUrl());
        assertFalse(QuMiActivity.webView.getSettings().getBlockNetworkImage());
        Robolectric.buildActivity(QuMiActivity.class).setup(); // no extras: the offer wall
        // With no extras, the offer wall URL is loaded with an empty query.
        assertEquals("http://exp.offerwall.example/api/sdk/wallboard/indexNew?", shadowOf(QuMiActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void findAdIndexSkipsInstalledOrActivatedAndWraps() throws Exception {
        TestHost.start(TestHost.ads());
        // Worked cases: start 2 with nothing excluded gives 2, and start 5, past the end, gives 0.
        // With p.c installed, start 2 wraps to 0. An activation time stored for p.a moves it on to
        // 1. With p.b installed as well, every entry is excluded and the result is -1.
        JSONArray ads = new JSONArray("[{\"package_name\":\"p.a\"},{\"package_name\":\"p.b\"},{\"package_name\":\"p.c\"}]");
        assertEquals(2, AppUtils.findAdIndex(TestHost.app, ads, 2));
        assertEquals(0, AppUtils.findAdIndex(TestHost.app, ads, 5));
        TestHost.install("p.c");
        assertEquals(0, AppUtils.findAdIndex(TestHost.app, ads, 2));
        new Prefs(TestHost.app, "qumibanneractan").putLong("actsp.aacttime", 5L);
        assertEquals(1, AppUtils.findAdIndex(TestHost.app, ads, 2));
        TestHost.install("p.b");
        assertEquals(-1, AppUtils.findAdIndex(TestHost.app, ads, 0));
    }

    @Test
    public void exitListPollStopsOnSuccessOnly() throws Exception {
        TestHost.start(TestHost.ads());
        PollingRunnable polling = new PollingRunnable(null);
        Bota.fetchList(null, new PollingCallback(polling));
        // A successful fetch saves the three ads under previousarr and stops the poll.
        assertFalse(polling.running);
        assertEquals(3, new JSONArray(new Prefs(TestHost.app, "qupoptuarray").getString("previousarr")).length());

        TestHost.stop();
        // A server whose list reply has state fail leaves the poll running.
        TestHost.start("{\"state\":\"fail\"}");
        polling = new PollingRunnable(null);
        Bota.fetchList(null, new PollingCallback(polling));
        assertTrue(polling.running);
    }
}
