/*
 * Drives the QR registration screen through each way a QR can reach it: the camera scanner, a
 * gallery image, a generic QR, a local otpauth text and revalidation from the home screen. Each
 * test then checks what was saved in the credential database, which activity started next, what
 * the server logged and which toast appeared. Activation finishes asynchronously, so the tests
 * poll stored() and started() through waitFor before asserting. started and clearStarted read and
 * drain the application's queue of started activities, and UpdateSeedActivityTest imports them
 * too. image draws a QR code into a PNG file, and pick hands that file back as if the media picker
 * had chosen it.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.database.AuthPushDbHelper;
import app.dialog.WebViewDialog;
import app.model.AppSettings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.gov.in.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;
import testsupport.AppTest;

public class RegisterActivityUsingQRTest extends AppTest {
    /**
     * An otpauth URI whose label is "Label"; otpauthQrMakesLocalAccountOnce expects that label as
     * the stored user.
     */
    private static final String OTPAUTH = "otpauth://totp/Label?secret=JBFHX9CSUMMI2IFV&issuer=Iss";

    /**
     * The number of stored credentials is the signal the tests wait on to know that an activation
     * has completed.
     */
    private List<AppSettings> stored() {
        return AuthPushDbHelper.getInstance(app).getAllCredentials();
    }

    /** The class name of the activity the app started last, or null. */
    static String started() {
        // peek leaves the intent in the queue, so waitFor can poll this many times and get the
        // same answer; an implicit intent without a component also yields null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Forgets the activities started so far. */
    static void clearStarted() {
        // Each call removes one queued intent and the loop body is empty, so it runs until the
        // queue is empty and a later started() sees only activities started after this.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private RegisterActivityUsingQR register() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready for performClick.
        return Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
    }

    /** The camera scanner (with its instruction dialog) hands the QR text back; the server activates it (#5). */
    @Test
    public void scannedServerQrActivatesAccount() {
        StandInServer.Account account = server.addAccount("alice", "secret", "9876543210");
        RegisterActivityUsingQR register = register();
        // Clicking the QR image starts the camera scanner; its intent is taken next so the scanner
        // can be built with the same extras.
        register.findViewById(R.id.qr_img).performClick();
        Intent camera = shadowOf(register).getNextStartedActivity();
        SimpleScannerActivityZxing scanner = Robolectric.buildActivity(SimpleScannerActivityZxing.class, camera).setup().get();
        // The scanner shows its instruction dialog as soon as setup completes, before any code is
        // scanned.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        // handleResult gets the decoded text directly, so no camera frame is needed.
        scanner.handleResult(new Result(server.activationQr(account), null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // Returns the scanner's result code and intent to the registration screen as the result of
        // the camera request.
        shadowOf(register).receiveResult(camera, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> stored().size() == 1 && started() != null);
        assertEquals(HomeActivity.class.getName(), started());
        AppSettings stored = stored().get(0);
        // The stored address and port come from the server URL carried in the activation QR.
        assertEquals("127.0.0.1", stored.getAppIp());
        assertEquals(String.valueOf(server.port()), String.valueOf(stored.getAppPort()));
        StandInServer.Request activation = server.last("requestSession_activatePushTokenNew");
        // The activation request must carry a non-empty private key and push token.
        assertFalse(activation.fields.get("privateKey").isEmpty());
        assertFalse(activation.fields.get("device_token").isEmpty());
        assertEquals("Successfully Registered", ShadowToast.getTextOfLatestToast());
    }

    /** Scanned text with a "%" that starts no escape comes back as scanned. */
    @Test
    public void scannerReturnsUndecodableTextAsScanned() {
        SimpleScannerActivityZxing scanner = Robolectric.buildActivity(SimpleScannerActivityZxing.class).setup().get();
        // "100%" ends with a percent sign followed by nothing, so percent-decoding this text
        // cannot succeed; the scanner must still return it unchanged under SCAN_RESULT.
        String text = OTPAUTH + "&label=100%";
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    /** The generic QR holds only a gid and the server's base URL: #1, then #4 gives the activation QR. */
    @Test
    public void genericQrActivatesAccount() {
        StandInServer.Account account = server.addAccount("bob", "secret", "9876543210");
        RegisterActivityUsingQR register = register();
        scan(register, server.genericQr(account));
        waitFor(() -> stored().size() == 1 && started() != null);
        assertEquals(HomeActivity.class.getName(), started());
        // The payload of the generic-QR request must be the account's gid, which shows the app
        // sent the gid read from the QR.
        assertEquals(account.gid, server.last("otp_getGenericQrCode").payload);
        assertEquals(account.seed, stored().get(0).getSeed());
    }

    /**
     * The QR is built before the account's gid is changed, so the gid it carries no longer matches
     * the server's; the app must show "Invalid QR code" and store nothing.
     */
    @Test
    public void rejectedGenericQrShowsServerMessage() {
        StandInServer.Account account = server.addAccount("bob", "secret", "9876543210");
        String qr = server.genericQr(account);
        account.gid = "0000000000000000";
        RegisterActivityUsingQR register = register();
        scan(register, qr);
        waitFor(() -> "Invalid QR code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored().isEmpty());
    }

    /** A QR picked from the gallery is read from the image file; an image without one says so. */
    @Test
    public void galleryImageActivatesOrSaysNoQr() throws Exception {
        // The image-read permission is granted first, so the gallery click can go straight to the
        // picker, as pick asserts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        StandInServer.Account account = server.addAccount("carol", "secret", "9876543210");
        RegisterActivityUsingQR register = register();

        // image("") gives an all-white PNG, so the reader finds no code and the "No QR-Code
        // Found!" toast appears.
        pick(register, image(""));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No QR-Code Found!", ShadowToast.getTextOfLatestToast());

        // The same screen is reused for the second pick, which shows the gallery path still works
        // after a failed read.
        pick(register, image(server.activationQr(account)));
        waitFor(() -> stored().size() == 1 && started() != null);
        assertEquals(HomeActivity.class.getName(), started());
    }

    /** Picks the image file through the gallery button, as the media picker hands it back. */
    private void pick(RegisterActivityUsingQR register, File image) {
        register.findViewById(R.id.rel_uploadfromgallery).performClick();
        Intent gallery = shadowOf(register).getNextStartedActivity();
        // The gallery button must start an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/" + image.getName());
        // A one-row cursor with the DATA column maps the picked content URI to the temp file's
        // absolute path, so the screen can resolve the URI to a file through the content resolver.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(android.provider.MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{image.getAbsolutePath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, cursor);
        // Returns RESULT_OK with the content URI as data, the same shape a media picker hands
        // back.
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A PNG holding text as a QR code (white when text is empty), drawn 2 px a module. */
    private static File image(String text) throws Exception {
        // Starts as a 200 by 200 white image; when text is empty the loop never runs and this
        // blank image is written.
        int[] px = new int[200 * 200];
        Arrays.fill(px, 0xffffffff);
        int w = 200;
        // The loop condition depends only on text being non-empty; a successful decode leaves the
        // loop through break.
        for (int level = 0; !text.isEmpty(); level++) {
            // Width and height 0 give the smallest matrix the writer produces, quiet zone
            // included; level % 4 cycles through the four error correction levels, so each retry
            // draws a different code.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.forBits(level % 4)));
            w = m.getWidth() * 2;
            px = new int[w * w];
            for (int i = 0; i < px.length; i++) {
                // Each module covers 2 by 2 pixels: for w = 58 and i = 59, x = (59 % 58) / 2 = 0
                // and y = (59 / 58) / 2 = 0, so the pixel takes module (0, 0).
                px[i] = m.get(i % w / 2, i / w / 2) ? 0xff000000 : 0xffffffff;
            }
            try {
                // zxing's reader misses a few drawings (about 1 in 200); another level draws the code anew
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, px))),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
                break;
            } catch (ReaderException e) {
                // A failed decode at levels 0 to 7 tries again; a failure at level 8 fails the
                // test, so at most nine drawings are tried.
                assertTrue(level < 8);
            }
        }
        // TYPE_INT_RGB drops the alpha byte of the opaque ARGB pixels.
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, w, px, 0, w);
        // The file is deleted when the JVM exits.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        return file;
    }

    /** An otpauth:// QR is a local OTP account: no server call; the same QR again is refused. */
    @Test
    public void otpauthQrMakesLocalAccountOnce() {
        RegisterActivityUsingQR register = register();
        scan(register, OTPAUTH);
        waitFor(() -> stored().size() == 1 && started() != null);
        AppSettings local = stored().get(0);
        // The otpauth label becomes the stored user.
        assertEquals("Label", local.getUserXml());
        // A local account stores the same value as its domain name and its license key.
        assertEquals(local.getDomainName(), local.getLicenseKey());
        assertEquals(HomeActivity.class.getName(), started());
        // A local account makes no request to the server at all.
        assertTrue(server.requests().isEmpty());

        // Drains the HomeActivity start, so the null check at the end proves the second scan
        // started nothing.
        clearStarted();
        RegisterActivityUsingQR again = register();
        scan(again, OTPAUTH);
        // Scanning the same otpauth QR again shows the already-exists string and leaves the count
        // at one.
        waitFor(() -> app.getString(R.string.qrcode_alreadyexisted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stored().size());
        assertNull(started());
    }

    /** The home screen's refresh link opens revalidation: the account's QR updates the stored account in place. */
    @Test
    public void revalidationUpdatesStoredAccount() {
        StandInServer.Account account = activate("alice");
        // Changing the seed on the server side makes the QR built next carry a new seed.
        account.seed = "JBFHX9CSUMMI2IFVJBFHX9CSUMMI2IFV";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_refresh).performClick();
        // The intent from the refresh link is passed to the new registration screen, so it opens
        // for revalidation rather than as a new registration.
        Intent next = shadowOf(home).getNextStartedActivity();
        // Clears the start queue, so started() reflects only what the scan itself starts.
        clearStarted();
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class, next).setup().get();
        scan(register, server.activationQr(account));
        waitFor(() -> started() != null);
        assertEquals(HomeActivity.class.getName(), started());
        // Still one credential: the existing account is updated in place and no second one is
        // added.
        assertEquals(1, stored().size());
        assertEquals(account.seed, stored().get(0).getSeed());
        // showedToast looks at every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("Security parameters updated successfully!"));
    }
}
