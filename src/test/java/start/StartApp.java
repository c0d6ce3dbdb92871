package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;

import testsupport.AppTest;

/**
 * Starts the app as the launcher does, in Robolectric, with the stand-in server on loopback, and
 * prints the screen that opens and its visible texts. With -Dstart.account=LOGIN that account is
 * first activated through the app's QR registration. Run:
 * mvn -q test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false -Drobolectric.logging=/dev/null [-Dstart.account=alice]
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        PrintStream out = System.out, err = System.err;
        // the app's own prints and stack traces would bury the screen; only the screen is printed
        // (unclosed-cursor warnings come from the finalizer, even after the run)
        CloseGuard.setReporter((message, allocationSite) -> { });
        PrintStream quiet = new PrintStream(PrintStream.nullOutputStream());
        System.setOut(quiet);
        System.setErr(quiet);
        try {
            String login = System.getProperty("start.account", "");
            if (!login.isEmpty()) {
                activate(login);
            }
            Intent next = launch();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            long settled = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > settled);
            out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), out);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    /** The texts of the TextViews shown under the view, one a line. */
    private static void print(View view, PrintStream out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", "\n  "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
