/*
 * Checks the SDK's selection and data rules one at a time against a local AdServer set up by
 * TestHost. It covers which ad index a new interstitial takes when some apps are installed, how
 * the parsers fill missing fields, and what a failed or unanswered fetch leaves behind. It also
 * covers how startDownload chooses between launching, installing and downloading, and how
 * saveBitmap names cached pictures.
 */
package com.dorlaza.interv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dgcp.util.CachePaths;
import com.talnolix.cp.QMCPConnect;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest {

    @After
    public void stopServer() {
        TestHost.stop();
    }

    /** The index of the ad that a new interstitial shows, when OAD.index was at the given one. */
    private static int shownAfter(int index) {
        // Returns OAD.index as the OAD constructor leaves it. No looper idling or close happens
        // here, so the value is not advanced past the chosen ad.
        OAD.index = index;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QMCPConnect.getInstance(activity).showPopAd(activity);
        return OAD.index;
    }

    @Test
    public void loadAdSkipsAnInstalledAdAndWrapsAround() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.load();
        // The ads are skygarden, rivernotes and starchess at 0 to 2. With skygarden installed,
        // start 0 moves on to 1, and start 3, past the end, gives 0 even though ad 0 is installed.
        // With starchess also installed, start 2 ends at 0 too.
        TestHost.install("com.example.skygarden");
        assertEquals(1, shownAfter(0));
        assertEquals(0, shownAfter(3));
        TestHost.install("com.example.starchess");
        assertEquals(0, shownAfter(2));
    }

    @Test
    public void findUninstalledIndexWrapsAndSkipsInstalledApps() throws Exception {
        TestHost.start(TestHost.ads());
        // (?s) lets .* cross newlines. The first replace cuts everything through "data": and the
        // second cuts the final brace, leaving the array text; this works only while data is the
        // last key.
        AdListLoader.parseAndStore(new JSONArray(TestHost.ads().replaceAll("(?s).*\"data\": ", "").replaceAll("}\\s*$", "")));
        assertEquals(0, AppIndexPicker.findUninstalledIndex(2));
        TestHost.install("com.example.skygarden");
        // The result moves past installed entries: 0 with none installed, 1 once skygarden is
        // installed, and 3, the list length, once all three are.
        assertEquals(1, AppIndexPicker.findUninstalledIndex(2));
        TestHost.install("com.example.rivernotes");
        TestHost.install("com.example.starchess");
        assertEquals(3, AppIndexPicker.findUninstalledIndex(2));
    }

    @Test
    public void parsersFillMissingFieldsWithDefaults() throws Exception {
        TestHost.start(TestHost.ads());
        // A numeric ad_id comes back as the string "7", missing strings as "", and a missing click
        // event as 0.
        AdListLoader.parseAndStore(new JSONArray("[{\"ad_id\":7}]"));
        AdItem item = AdRepository.getInstance().getAds().get(0);
        assertEquals("7", item.getAdId());
        assertEquals("", item.getPackageName());
        assertEquals("", item.getPictureUrl());
        assertEquals(0, item.getClickEvent());

        assertEquals("success", AdJsonParser.parseAdResponse("{\"state\":\"success\",\"data\":[{\"app_name\":\"A\"},{}]}"));
        // Two entries show the earlier one-item list was replaced rather than appended to; an
        // object without ad_id parses with an empty id.
        assertEquals(2, AdRepository.getInstance().getAds().size());
        assertEquals("", AdRepository.getInstance().getAds().get(0).getAdId());
        assertEquals("error", AdJsonParser.parseAdResponse("{\"state\":\"success\"}"));
    }

    @Test
    public void fetchLeavesTheListOnFailedStateAndPollsOnWithoutAnswer() throws Exception {
        TestHost.start("{\"state\":\"fail\",\"whethertrue\":1}");
        AdListLoader loader = new AdListLoader();
        // run() executes on the test thread, so the fetch is finished before the asserts. A state
        // other than success must leave both the list and previousarr untouched.
        new AdFetchTask(loader, new FetchCallback(new PollingTask(loader))).run();
        assertTrue(AdRepository.getInstance().getAds().isEmpty());
        assertNull(TestHost.app.getSharedPreferences("qupoptuarray", 0).getString("previousarr", null));

        TestHost.stop();
        final Exception[] failure = new Exception[1];
        loader.callback = new ResponseCallback() {
            public void onSuccess(String response) {
            }

            public void onFailure(Exception e) {
                failure[0] = e;
            }
        };
        PollingTask polling = new PollingTask(loader);
        new AdFetchTask(loader, new FetchCallback(polling)).run();
        // With the server stopped, the fetch fails. It must leave running set so polling goes on,
        // and it must pass the exception to loader.callback.
        assertTrue(polling.running);
        assertTrue(failure[0] != null);
        // Restarted so the @After stop() again finds a live server.
        TestHost.start(TestHost.ads());
    }

    @Test
    public void startDownloadLaunchesInstallsOrDownloadsOncePerMinute() throws Exception {
        TestHost.start(TestHost.ads());
        TestHost.install("com.example.rivernotes");
        AppDownloader.startDownload("102", "RiverNotes", "com.example.rivernotes", "u", "t102");
        assertEquals("com.example.rivernotes", shadowOf(TestHost.app).getNextStartedActivity().getPackage());
        TestHost.waitFor(() -> TestHost.reports("clicked", "102") == 1 && TestHost.reports("actived", "102") == 1, 5);

        // An existing APK named after the app, together with the qumipopid entry for the package,
        // makes startDownload open the installer on that file instead of downloading.
        new FileOutputStream(CachePaths.getDownloadDir(TestHost.app) + "SkyGarden.apk").close();
        TestHost.app.getSharedPreferences("qumipopid", 0).edit().putString("popcom.example.skygarden", "101").commit();
        AppDownloader.startDownload("101", "SkyGarden", "com.example.skygarden", "u", "t101");
        Intent installer = shadowOf(TestHost.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("/SkyGarden.apk"));

        String apk = "http://localhost:" + TestHost.server.port() + "/apk/StarChess.apk";
        AppDownloader.startDownload("103", "StarChess", "com.example.starchess", apk, "t103");
        assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
        // A repeat call for the same ad while its download runs is refused with a different toast.
        AppDownloader.startDownload("103", "StarChess", "com.example.starchess", apk, "t103");
        assertEquals("不需要重复下载", ShadowToast.getTextOfLatestToast());
        TestHost.waitFor(() -> TestHost.reports("downloaded", "103") == 1, 10);
    }

    @Test
    public void saveBitmapKeepsTheNameInAFolderWithADot() throws Exception {
        TestHost.start(TestHost.ads());
        assertTrue(CachePaths.getImageDir(TestHost.app).contains("."));
        // The file takes the URL's last segment without its extension, and no .tmp file remains.
        assertTrue(Cpmethod.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://h/pic/banner.jpg"));
        assertTrue(new File(CachePaths.getImageDir(TestHost.app) + "banner").isFile());
        assertFalse(new File(CachePaths.getImageDir(TestHost.app) + "banner.tmp").exists());
    }
}
