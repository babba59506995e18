import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import app.plugin.main.CConfig;

import com.qisi.plugin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The start: Robolectric is the app's host here, and this runner does the host's part. It serves
 * the config server's replacement (stubs/config) on localhost, sets up the device from system
 * properties, launches SplashActivity, follows each activity and service the app starts, saves
 * each screen under target/screens/ and prints the app's log. Not a test; run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false} and, optionally,
 * {@code -Dkeyboards=pkg:versionCode,...}, {@code -Doffline=true}, {@code -Dextra.NAME=VALUE} ({server} in
 * VALUE stands for the local server's address).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String APP_PACKAGE = "com.ikeyboard.theme.sms.pink.doodle";

    @Test
    public void start() throws Exception {
        // Prints the app's log lines to standard output as they are written.
        ShadowLog.stream = System.out;
        // Started first because it sets CConfig.apiBaseUrl, which the extras below use for
        // {server}.
        MockWebServer server = serveConfig();
        Application app = RuntimeEnvironment.getApplication();
        // An empty property gives one empty entry, which is skipped. Each entry is
        // pkg:versionCode. Without a colon, parts[1] throws, and a code that is not a number makes
        // parseInt throw.
        for (String keyboard : System.getProperty("keyboards", "").split(",")) {
            if (!keyboard.isEmpty()) {
                String[] parts = keyboard.split(":");
                installKeyboard(parts[0], Integer.parseInt(parts[1]));
            }
        }
        if (Boolean.getBoolean("offline")) {
            // With no active network, the device looks offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The accelerometer the gravity preview listens to.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                // {server} becomes the local server's address, which ends with a slash.
                String value = System.getProperty(name).replace("{server}", CConfig.apiBaseUrl);
                // Only the exact strings true and false become boolean extras; anything else,
                // numbers included, stays a string.
                if ("true".equals(value) || "false".equals(value)) {
                    // substring(6) drops the "extra." prefix, e.g. extra.openType becomes
                    // openType.
                    intent.putExtra(name.substring(6), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(name.substring(6), value);
                }
            }
        }
        int screen = 0;
        // Follows one activity at a time until none of the app's own activities starts within 9 s.
        while (intent != null) {
            System.out.println("== start: " + intent);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = null;
            // Runs the main looper through the splash timeout, saving the screen early on.
            for (int ms = 0; ms < 9000 && intent == null; ms += 100) {
                run(100);
                // The step at ms == 200 comes after three runs, i.e. 300 ms of looper time, and
                // saves once per activity.
                if (ms == 200 && !activity.isFinishing()) {
                    screen++;
                    // Files are numbered by screen, e.g. 1-SplashActivity.png and 1-dialog.png.
                    save(activity.getWindow().getDecorView(), screen + "-" + activity.getClass().getSimpleName());
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        save(dialog.getWindow().getDecorView(), screen + "-dialog");
                    }
                }
                intent = nextOwnActivity(app);
            }
        }
        server.shutdown();
    }

    /** Starts what the app asked the system for: its services, and its own activities. */
    private static Intent nextOwnActivity(Application app) throws Exception {
        Intent service;
        // Services are built and started before any activity is looked at, each with flags 0 and
        // startId 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("== service: " + service);
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(Service.class), service).create().startCommand(0, 1);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component, or for another package such as market links and
            // settings, are only printed.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(APP_PACKAGE)) {
                return next;
            }
            System.out.println("== opened outside the app: " + next);
        }
        return null;
    }

    /**
     * Serves stubs/config/NAME.json at /config/NAME, and any other file of the project at its path
     * (images for a push), and points the app at it.
     */
    static MockWebServer serveConfig() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().substring(1);
                File file = new File("stubs/" + path + ".json");
                try {
                    return new MockResponse().setBody(new Buffer().write(
                            Files.readAllBytes((file.exists() ? file : new File(path)).toPath())));
                } catch (IOException e) {
                    // A file that cannot be read is answered with 404.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // The app reads the server address from here.
        CConfig.apiBaseUrl = server.url("/").toString();
        return server;
    }

    /** A keyboard app: a package with a launcher activity. */
    static void installKeyboard(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The tests vary this, 6000 against 6100, to make a keyboard old or current.
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // The launcher activity and filter let a MAIN/LAUNCHER intent for the package resolve to
        // this keyboard.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper for ms of its time, leaving room for answers from other threads. */
    static void run(long ms) throws InterruptedException {
        // A real 20 ms pause lets other threads post their answers before the looper runs. idleFor
        // then runs the tasks due within ms of looper time.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void save(View view, String name) throws IOException {
        // A view with a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved: " + file);
    }
}
