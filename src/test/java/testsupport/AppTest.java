package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.database.AuthPushDbHelper;

import com.google.android.gms.common.api.Status;
import com.gov.in.R;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.activity.SimpleScannerActivityZxing;
import com.velvaza.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the app runs in Robolectric with the stand-in server (stubs/standin)
 * started in the same process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // a device always has an Android ID; Robolectric's is empty
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // MyApplication.getInstance() lives as long as the process (its current account, ...); each test is a new start
        MyApplication.instance = null;
    }

    /**
     * Lets the test's server calls (AsyncTasks on THREAD_POOL_EXECUTOR, and the IP reports that
     * the async-http client runs on its own threads) and their replies end within the test, so
     * none lands in the next one.
     */
    @After
    public void finishBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && !httpRequestRunning() && ShadowLooper.shadowMainLooper().isIdle());
    }

    /** True while a thread of the async-http client runs a request; its reply is queued before it ends. */
    private static boolean httpRequestRunning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")));
    }

    /** Runs the main looper until cond holds, while background tasks and the server work; fails after 20 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 20 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Hands text to the registration screen as the QR scanner's result, the way the scanner returns it. */
    public static void scan(Activity register, String text) {
        register.findViewById(R.id.qr_img).performClick();
        Intent scanner = shadowOf(register).getNextStartedActivity();
        while (!SimpleScannerActivityZxing.class.getName().equals(scanner.getComponent() == null ? null : scanner.getComponent().getClassName())) {
            scanner = shadowOf(register).getNextStartedActivity();
        }
        shadowOf(register).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /**
     * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity, SplashActivity),
     * lets the splash delay pass and returns the intent of the screen it opened, or null.
     */
    public Intent launch() throws ClassNotFoundException {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the splash starts counts
        }
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Hands an SMS text to a screen through Play services' SMS user-consent flow: the
     * SMS_RETRIEVED broadcast with a consent intent, then the consent screen's result.
     */
    public static void consentSms(Activity screen, String sms) {
        String api = "com.google.android.gms.auth.api.phone.";
        shadowOf(screen.getApplication()).grantPermissions(api + "permission.SEND");
        Intent consent = new Intent(api + "USER_CONSENT");
        screen.sendBroadcast(new Intent(api + "SMS_RETRIEVED").putExtra(api + "EXTRA_STATUS", Status.RESULT_SUCCESS)
                .putExtra(api + "EXTRA_CONSENT_INTENT", consent));
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(api + "EXTRA_SMS_MESSAGE", sms));
    }

    /** Activates a new stand-in account through the app's QR registration and returns it. */
    public StandInServer.Account activate(String login) {
        StandInServer.Account account = server.addAccount(login, "secret", "9876543210");
        int before = AuthPushDbHelper.getInstance(app).getAllCredentials().size();
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        scan(register, server.activationQr(account));
        waitFor(() -> AuthPushDbHelper.getInstance(app).getAllCredentials().size() > before
                && shadowOf(register).peekNextStartedActivity() != null);
        return account;
    }
}
