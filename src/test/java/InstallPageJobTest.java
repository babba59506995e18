/*
 * Checks the install page shown by SplashActivity against config answers served by a local
 * MockWebServer. Each open() builds the page, blocks until its config request arrives, then runs
 * the looper so the answer can reach the page. The tests compare the description text and the
 * logo's resource id for good, bad and missing download lists. A last test checks that the install
 * click count is stored and logged, that the click opens the market link, and that destroying the
 * page starts the install notification service.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.PreferenceUtils;
import app.plugin.main.CConfig;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.service.KeyboardInstallNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class InstallPageJobTest extends AppTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own server and request
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void configServer() throws Exception {
        server.start();
        // Runs after AppTest.newProcess, because JUnit runs the superclass's @Before first, and
        // replaces the unreachable address set there.
        CConfig.apiBaseUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Opens the install page and waits for the config server's answer. */
    private ActivityController<SplashActivity> open() throws Exception {
        ActivityController<SplashActivity> page = Robolectric.buildActivity(SplashActivity.class).setup();
        // takeRequest without a timeout blocks until the page asks, so a page that never asks
        // hangs the test; the 50 runs of 20 ms, each after a short real sleep, give the answer's
        // callback time to reach the main thread.
        server.takeRequest();
        for (int i = 0; i < 50; i++) {
            StartApp.run(20);
        }
        return page;
    }

    private static String description(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_description)).getText().toString();
    }

    private static int logo(Activity activity) {
        // getCreatedFromResId gives the drawable resource the logo image was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadListChoosesLogoAndText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"downloadList\":[\"app.keyboard.orbit\"]}}"));
        Activity activity = open().get();
        assertEquals("Install Orbit Keyboard to use this pink doodle theme.", description(activity));
        assertEquals(R.drawable.ic_logo_ikey, logo(activity));

        // The second open in the same test takes the next queued answer, since the server hands
        // them out in order.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"downloadList\":[\"app.keyboard.nova.lite\"]}}"));
        activity = open().get();
        assertEquals("Install Nova Keyboard to use this pink doodle theme.", description(activity));
        assertEquals(R.drawable.ic_logo_kika_without_word, logo(activity));
    }

    @Test
    public void badAnswersLeaveThePageAsItWas() throws Exception {
        // A server error, an empty body, an empty object and a data object without downloadList
        // must each leave the default text and logo.
        MockResponse[] answers = {new MockResponse().setResponseCode(500), new MockResponse().setBody(""),
                new MockResponse().setBody("{}"), new MockResponse().setBody("{\"data\":{}}")};
        for (MockResponse answer : answers) {
            server.enqueue(answer);
            Activity activity = open().get();
            assertEquals("Get Orbit Keyboard for this pink doodle theme.", description(activity));
            assertEquals(R.drawable.ic_logo_ikey, logo(activity));
        }
    }

    @Test
    public void clickCountsAndLeaving() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<SplashActivity> page = open();
        // The extra pause and resume make the logged resume count 2.
        page.pause().resume();
        StartApp.run(10);
        // A stored count of 2 means the click should raise it to 3.
        PreferenceUtils.getSharedPreferences(page.get()).edit().putInt("install_page_click_install_count", 2).commit();

        page.get().findViewById(R.id.btn_install).performClick();
        StartApp.run(10);
        assertTrue(events().toString(), events().contains("event splash_install_click button_click "
                + "{splash_install_resume_count=2, splash_install_click_count=3}"));
        assertEquals(3, PreferenceUtils.getSharedPreferences(page.get()).getInt("install_page_click_install_count", 0));
        assertEquals("market://details?id=app.keyboard.nova",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Tearing the page down is what starts the notification service checked below.
        page.pause().stop().destroy();
        assertEquals(KeyboardInstallNotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
