/*
 * Exercises the app's SQLite helper. One test saves an account and checks that the seed column
 * holds something other than the plain seed, while the account read back has the plain seed again.
 * The other inserts six log rows at hours-old times and checks getLogs' filters by type, user and
 * time range, the row-age cutoff, the latest row per IP and the notification read flag.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.model.AppSettings;
import app.model.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import testsupport.AppTest;

public class AuthPushDbHelperTest extends AppTest {
    /**
     * One hour in milliseconds; being a long, it keeps products such as 11 * 24 * HOUR in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void credentialSeedIsStoredEncryptedAndReadBackPlain() {
        AppSettings account = new AppSettings();
        account.setUsrName("alice");
        account.setUserXml("alice_101");
        account.setAppId("101");
        account.setSeed("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ");
        account.setCounter(30);
        account.setSecureFlagInt(0);
        AuthPushDbHelper db = AuthPushDbHelper.getInstance(app);
        assertTrue(db.saveCredential(app, account));

        // Read straight from the table through a raw query, so the value is seen as stored, before
        // the helper decodes it.
        Cursor raw = db.getReadableDatabase().rawQuery("SELECT seed FROM credentials", null);
        raw.moveToFirst();
        String storedSeed = raw.getString(0);
        raw.close();
        assertNotEquals(account.getSeed(), storedSeed);

        AppSettings read = db.getAllCredentials().get(0);
        assertEquals(account.getSeed(), read.getSeed());
        assertEquals("alice", read.getUsrName());
        assertEquals("101", read.getAppIdValue());
        assertEquals(30, (int) read.getCounter());
    }

    @Test
    public void accessLogsAreFilteredByTypeUserAndTime() {
        long now = System.currentTimeMillis();
        AuthPushDbHelper db = AuthPushDbHelper.getInstance(app);
        log(db, "alice", "imap", now - 2 * HOUR, "10.0.0.1", 1);
        log(db, "alice", "imap", now - HOUR, "10.0.0.1", 0);
        log(db, "alice", "webmail", now - 3 * HOUR, "10.0.0.2", 1);
        log(db, "bob", "imap", now - HOUR, "10.0.0.3", 1);
        log(db, "alice", "imap", now - 11 * 24 * HOUR, "10.0.0.1", 1); // purged after 10 days
        log(db, "Notice", "notification", now - HOUR, "", -1);

        // 'all' returns three rows: this user's two imap rows and one webmail row. The other
        // user's row, the notification row and the 11-day-old row are left out.
        ArrayList<DeviceInfo> all = db.getLogs("", "", "all", "alice");
        assertEquals(3, all.size());
        // The stored time comes from text with seconds as its finest unit, so the expectation is
        // now rounded down to whole seconds, minus an hour. For example, now = 1,000,001,234 ms
        // gives 1,000,001,000 − 3,600,000 = 996,401,000.
        assertEquals(String.valueOf(now / 1000 * 1000 - HOUR), all.get(0).getTimeStamp()); // newest first
        // 'imapall' counts both of this user's recent imap rows, the allowed one and the denied
        // one.
        assertEquals(2, db.getLogs("", "", "imapall", "alice").size());
        // A window covering the last 90 minutes holds only the imap row from one hour ago; the row
        // from two hours ago falls outside it.
        assertEquals(1, db.getLogs("" + (now - 90 * 60 * 1000L), "" + now, "imap", "alice").size());
        assertEquals("webmail", db.getLogs("" + (now - 4 * HOUR), "" + now, "webmail", "alice").get(0).getAppName());
        // The newest row for that IP is the denied one from an hour ago (result 0), not the
        // allowed one from two hours ago.
        assertEquals(0, db.getLastLogByIp("10.0.0.1").get(0).getResult());

        String weekAgo = "" + (now - 7 * 24 * HOUR);
        // notification_count sees the one unread notification row, even though that row was logged
        // under another user name. After markNotificationsRead it sees none, while 'notification'
        // still returns the row.
        assertEquals(1, db.getLogs("", weekAgo, "notification_count", "alice").size());
        db.markNotificationsRead();
        assertEquals(0, db.getLogs("", weekAgo, "notification_count", "alice").size());
        assertEquals(1, db.getLogs("", weekAgo, "notification", "alice").size());
        assertEquals(0, db.getLogs("", "not a time", "notification", "alice").size()); // logged, no crash
    }

    /** One log row as the app's callers fill it (user in userName, app in appName, time text in dateTime). */
    private static void log(AuthPushDbHelper db, String user, String appName, long at, String ip, int result) {
        // Every row uses the same pattern and the +5:30 zone, so the text parses back to the
        // instant given, down to the second.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss z MMM dd, yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        DeviceInfo info = new DeviceInfo();
        info.setUserName(user);
        info.setAppName(appName);
        // A denied row (result 0) carries a denial note and the others read as allowed; result -1
        // marks the notification row.
        info.setOrganization(result == 0 ? "Denied-for 8hrs" : "Allowed");
        info.setDateTime(format.format(new Date(at)));
        info.setIpAddress(ip);
        info.setResult(result);
        assertTrue(db.insertLog(info));
    }
}
