/*
 * Prepares each test's device side. start() runs an AdServer in-process, routes plain HTTP through
 * it with the JVM proxy properties, resets the SDK's statics and both singletons, and marks the
 * network online; stop() shuts the server down and clears the proxy. The helpers mark apps
 * installed, count report requests and wait on conditions while letting the paused main looper
 * run.
 */
package com.dorlaza.interv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talnolix.cp.QMCPConnect;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's part for the tests: the stand-in started in-process, the proxy pointed at it, the
 * network up, and the SDK's statics (which outlive a Robolectric test) set back.
 */
public final class TestHost {
    public static AdServer server;
    public static Application app;

    public static String ads() throws Exception {
        // The path is relative, so tests must run from the project root.
        return new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), StandardCharsets.UTF_8);
    }

    public static AdServer start(String data) throws Exception {
        server = new AdServer(0, data);
        // With the proxy set, every HttpURLConnection request reaches the local server whatever
        // host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        QMCPConnect.ctx = app;
        QMCPConnect.mDia = null;
        QMCPConnect.popReady = false;
        // Clearing the private instance fields makes the next getInstance build a new object, so
        // QMCPConnect's constructor starts a fresh Bota poll for this test.
        for (Class<?> singleton : new Class<?>[] {QMCPConnect.class, InterstitialManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AdRepository.getInstance().clear();
        OAD.index = 0;
        new Cpmethod(app);
        new NetManager(app);
        setOnline(true);
        return server;
    }

    public static void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /** The host's start: both ad lists fetched and every picture cached. */
    public static void load() throws Exception {
        QMCPConnect.getInstance(app).startPopAd();
        loaded();
    }

    public static void loaded() throws Exception {
        // previousarr is written by Bota's exit-list poll, so this waits for both lists, not only
        // the interstitial's.
        waitFor(() -> AdRepository.getInstance().isLoaded() && AdRepository.getInstance().getAds().size() > 0
                && AdRepository.getInstance().getAds().stream().allMatch(ad -> ad.getState() == 2)
                && app.getSharedPreferences("qupoptuarray", 0).getString("previousarr", null) != null, 20);
    }

    /** Installs a package with a launcher activity. */
    public static void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Registering pkg.Main with a MAIN/LAUNCHER filter is how these tests mark an app as
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The stand-in's report requests of one kind ("displayed", "clicked", ...), for one ad. */
    public static long reports(String kind, String adId) {
        // The & after the id keeps ad 10 from matching ad 101; an ad_id sent as the last parameter
        // is not counted.
        return server.requests().stream()
                .filter(r -> r.contains("/stat/" + kind + "?") && r.contains("ad_id=" + adId + "&")).count();
    }

    /** Runs the main looper until the condition holds; background work goes on in real time. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        // Background threads run in real time, but main-looper posts run only when idled. Each 50
        // ms round therefore sleeps and then idles, so 10 s allows up to 200 rounds.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not reached in " + seconds + " s", condition.getAsBoolean());
    }
}
