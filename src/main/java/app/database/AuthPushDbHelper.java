/*
 * Keeps the app's account credentials and its access-decision log in one SQLite database through
 * an Android SQLiteOpenHelper, and also reads a few values from the private "My_Pref" shared
 * preferences. saveCredential and updateCredential store each seed encrypted by AesCipher under
 * the R.string.key resource, and getAllCredentials decrypts it while mapping columns by position,
 * so the column order of createCredentialsSql is shared by writers, readers and the upgrade steps.
 * Log rows come from DeviceInfo objects through insertLog and updateLogResult and are read back by
 * getLogs and getLastLogByIp, with time_stamp in milliseconds driving ordering, range filters and
 * purging. onUpgrade carries credentials through the older table layouts step by step and then
 * rebuilds the log table empty. Methods without a Context parameter rely on the static appContext
 * set by the constructor or getInstance.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.AppConfig;
import app.model.AppSettings;
import app.model.DeviceInfo;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.DateUtils;
import com.velvaza.utils.Logger;
import com.velvaza.utils.crypto.AesCipher;
import com.gov.in.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Database helper having database related methods like adding a new
 * account, updating the seed value and getting all accounts and logs.
 */
public class AuthPushDbHelper extends SQLiteOpenHelper {
	// Static variable
	// Database Version
	private static final int DATABASE_VERSION = 4;
	// Database Name
	private static final String DATABASE_NAME = "AuthPush";
	// Accounts table name
	private static final String credentialsTable = "credentials";
	// Log table name
	protected static final String LOG_TABLE = "logDetails";
	// Accounts table - column names

	private static final String autoIdColumn = "autoid";
	/**
	 * Credential columns are declared in table order, with appIp at position 1 after autoid at 0,
	 * through domainname at 24 and popflag at 25. getAllCredentials and both legacy readers fetch
	 * by these positions, so adding, removing or reordering a column here or in the CREATE
	 * statements shifts every index they use.
	 */
	private static final String appIpColumn = "appIp";
	private static final String appPortColumn = "appPort";
	private static final String counterColumn = "counter";
	private static final String passWdColumn = "passWd";
	private static final String publicKeyColumn = "publicKey";
	private static final String pushIpColumn = "pushIp";
	private static final String pushPortColumn = "pushPort";
	private static final String secureFlagIntColumn = "secureFlagint";
	private static final String usrNameColumn = "usrName";
	private static final String appIdentifierColumn = "appId";
	private static final String applicationColumn = "application";
	private static final String cColumn = "c";//client code
	private static final String ipAddressCredColumn = "ipAddress";
	private static final String licenseInfoColumn = "li";
	private static final String licenseKeyColumn = "licenseKey";
	/**
	 * Declared LONG in the CREATE statement, which gives it SQLite numeric affinity; readers fetch
	 * it with getLong.
	 */
	private static String ntpOffsetColumn = "ntpoffset";
	private static final String organisationCredColumn = "organisation";
	private static final String piColumn = "pi";
	private static final String portColumn = "port";
	private static final String secureFlagColumn = "secureFlag";
	private static final String seedColumn = "seed";
	private static final String userXmlColumn = "userxml";
	private static final String deviceColumn = "device";
	private static final String domainNameColumn = "domainname";
	/**
	 * Only createCredentialsSql has this column; the legacy layout stops at domainname, so code
	 * that may read an older table fetches index 25 inside its own try block.
	 */
	private static final String popFlagColumn = "popflag";




	// Log table - column names
	private static final String idColumn = "id";
	/**
	 * Log columns are filled from the DeviceInfo fields of matching names, for example
	 * getUserName goes to user_name and getResult to result. insertLog and both log readers
	 * keep this same mapping.
	 */
	private static final String userNameColumn = "user_name";
	private static final String applicationNameColumn = "application_name";
	private static final String organizationColumn = "organization";
	private static final String datetimeColumn = "datetime";
	private static final String ipAddressColumn = "ipaddress";
	private static final String ranKeyColumn = "ran_key";
	private static final String appIdColumn = "app_id";
	private static final String locationColumn = "location";
	private static final String resultColumn = "result";
	private static final String formatDateColumn = "format_date";
	private static final String pushQueryColumn = "push_query";
	/**
	 * Holds epoch milliseconds as written by insertLog; ordering, the ten-day purge and every
	 * range filter in getLogs and getLastLogByIp compare against it.
	 */
	private static final String timeStampColumn = "time_stamp";

	/**
	 * Set by the constructor and again by getInstance; methods that take no Context, including the
	 * upgrade helpers and the seed decryption in getAllCredentials, read it, so a helper must have
	 * been constructed before those run.
	 */
	public static Context appContext;
	/**
	 * getInstance replaces this with a newly built helper on every call rather than reusing the
	 * previous one.
	 */
	public static AuthPushDbHelper instance;
	/**
	 * Last result of loadCurrentCredential; no other method in this class reads it.
	 */
	private AppSettings currentCredential;
	/**
	 * Current 26-column credentials layout, created by onCreate and by the version-3 and version-4
	 * upgrade steps.
	 */
	String createCredentialsSql = "CREATE TABLE " + credentialsTable + "("
			+ autoIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"+appIpColumn+" TEXT,"+appPortColumn+" TEXT,"+
			counterColumn 	+ " INTEGER,"+passWdColumn+" TEXT,"+publicKeyColumn+" TEXT,"+
			pushIpColumn+" TEXT,"+pushPortColumn+" TEXT,"+secureFlagIntColumn+" INTEGER,"+
			usrNameColumn	+ " TEXT,"+appIdentifierColumn+" TEXT,"+	applicationColumn+" TEXT,"+
			cColumn+" TEXT,"+ipAddressCredColumn+" TEXT,"+licenseInfoColumn+" TEXT,"+licenseKeyColumn+" TEXT,"+
			ntpOffsetColumn+" LONG,"+organisationCredColumn+" TEXT,"+piColumn+" TEXT,"+portColumn+" TEXT,"+
			secureFlagColumn+" TEXT,"+seedColumn+" TEXT,"+userXmlColumn+" TEXT,"+deviceColumn+" TEXT,"+domainNameColumn+" TEXT,"+popFlagColumn+" TEXT);";
	/**
	 * Same layout without popflag; only the version-2 upgrade step creates it, which gives the
	 * version-3 step the 25-column table that readLegacyCredentials indexes.
	 */
	String createLegacyCredentialsSql = "CREATE TABLE " + credentialsTable + "("
			+ autoIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"+appIpColumn+" TEXT,"+appPortColumn+" TEXT,"+
			counterColumn 	+ " INTEGER,"+passWdColumn+" TEXT,"+publicKeyColumn+" TEXT,"+
			pushIpColumn+" TEXT,"+pushPortColumn+" TEXT,"+secureFlagIntColumn+" INTEGER,"+
			usrNameColumn	+ " TEXT,"+appIdentifierColumn+" TEXT,"+	applicationColumn+" TEXT,"+
			cColumn+" TEXT,"+ipAddressCredColumn+" TEXT,"+licenseInfoColumn+" TEXT,"+licenseKeyColumn+" TEXT,"+
			ntpOffsetColumn+" LONG,"+organisationCredColumn+" TEXT,"+piColumn+" TEXT,"+portColumn+" TEXT,"+
			secureFlagColumn+" TEXT,"+seedColumn+" TEXT,"+userXmlColumn+" TEXT,"+deviceColumn+" TEXT,"+domainNameColumn+" TEXT);";
	/**
	 * time_stamp is LONG here, which SQLite treats with numeric affinity, so the digit text that
	 * insertLog binds is stored and compared as a number. The datetime default never applies
	 * through insertLog, which always supplies a value.
	 */
	String createLogDetailsSql = "CREATE TABLE " + LOG_TABLE
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT,application_name TEXT,organization TEXT,datetime DATETIME DEFAULT CURRENT_TIMESTAMP,ipaddress TEXT,ran_key TEXT,app_id TEXT,location TEXT,result INTEGER,format_date TEXT,push_query TEXT,time_stamp LONG);";

	/**
	 * Constructor to initialize super class
	 * 
	 * @param context
	 */
	public AuthPushDbHelper(Context context) {
		// SQLiteOpenHelper opens the file lazily; onCreate or onUpgrade runs on the first
		// getWritableDatabase or getReadableDatabase call, according to the stored version
		// compared with DATABASE_VERSION.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	}

	/**
	 * Get AuthPushDbHelper DatabaseHelper instance.
	 * 
	 * @param context
	 *            - Application context.
	 * 
	 * @return AuthPush DataBaseHelper instance.
	 */
	public static AuthPushDbHelper getInstance(Context context) {
		appContext = context;
		// Each call builds a new helper; earlier instances stay usable but are no longer
		// referenced here.
		instance = new AuthPushDbHelper(context);
		return instance;
	}

	/**
	 * The preference getters below read the private "My_Pref" file and return an empty string when
	 * the key is absent; insertConfigCredential uses them to fill fields that the oldest
	 * credential table did not provide.
	 */
	public String getAppId(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString("AppId", "");
	}

	public String getAppName(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString("app_name", "");
	}

	/**
	 * Loads every credential, which opens and closes the database and decrypts each seed, only to
	 * test whether any exist. With at least one row the choice of account goes to
	 * MyApplication.getCurrentAccount; with none the cached credential is cleared to null.
	 */
	public AppSettings loadCurrentCredential() {
		ArrayList<AppSettings> accountList = getAllCredentials();
		if (accountList != null && accountList.size() > 0) {
			currentCredential = MyApplication.getInstance().getCurrentAccount(
					appContext);
		} else {
			currentCredential = null;
		}
		return currentCredential;
	}

	public String getOrganisationName(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString("org_name", "");
	}

	public String getPi(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		// Returns the stored value, or an empty string when the key is missing; for an empty
		// stored value both branches give the same result.
		String pi = sharedPreferences.getString("pi", "");
		if (pi.isEmpty())
			return "";
		else
			return pi;

	}

	public String getLicenseInfo(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString("li", "");
	}

	public String getUsrName(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString("usrName", "");
	}

	/**
	 * Static so it can be called without a helper; returns 0 when no offset was saved, and
	 * insertConfigCredential copies the value into the ntpoffset column.
	 */
	public static Long readStoredOffset(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("Offset", 0);
	}

	/**
	 * Add new Log in LOG_TABLE Log Table
	 * 
	 * @param deviceInfo
	 *            - Device information to save
	 * @return boolean- returns true if log Details saved successfully else
	 *         return false
	 */
	public boolean insertLog(DeviceInfo deviceInfo) {
		boolean status = false;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			// time_stamp defaults to now and is replaced by the parsed dateTime, the same text
			// written to datetime. When parsing fails, the row keeps the insert time instead of
			// the insert failing.
			long timeStamp = System.currentTimeMillis();
			try {
				timeStamp = DateUtils.parseDate(deviceInfo.getDateTime())
						.getTime();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Every value is bound as a string through String.valueOf, so a null field is stored
			// as the text "null"; result and time_stamp become numbers through column affinity.
			db.execSQL("INSERT INTO "
					+ LOG_TABLE
					+ " ("
					+ userNameColumn
					+ ", "
					+ applicationNameColumn
					+ ", "
					+ organizationColumn
					+ ", "
					+ datetimeColumn
					+ ", "
					+ ipAddressColumn
					+ ", "
					+ ranKeyColumn
					+ ", "
					+ appIdColumn
					+ ", "
					+ locationColumn
					+ ", "
					+ resultColumn
					+ ", "
					+ formatDateColumn
					+ ", "
					+ pushQueryColumn
					+ ", "
					+ timeStampColumn
					+ ") Values (?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							String.valueOf(deviceInfo.getUserName()),
							String.valueOf(deviceInfo.getAppName()),
							String.valueOf(deviceInfo.getOrganization()),
							String.valueOf(deviceInfo.getDateTime()),
							String.valueOf(deviceInfo.getIpAddress()),
							String.valueOf(deviceInfo.getRandomKey()),
							String.valueOf(deviceInfo.getAppId()),
							String.valueOf(deviceInfo.getLocation()),
							String.valueOf(deviceInfo.getResult()),
							String.valueOf(deviceInfo.getFormattedDate()),
							String.valueOf(deviceInfo.getPushQuery()),
							String.valueOf(timeStamp) });

			// true means execSQL ran without throwing; any failure, including opening the
			// database, is logged and false returned, and the handle is closed in either case.
			status = true;
		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.error("ContentValues", "insertLogs", msg);

		} finally {
			if (db != null) db.close();
		}
		return status;
	}

	public AppConfig readTempCredential(SQLiteDatabase db) {
		AppConfig config = null;
		Cursor cursor = null;
		try {
			// Reads the oldest layout, which onUpgrade has renamed to temp; its column names
			// differ from today's, for example pass goes to setAppName, key to setSeedValue and
			// uname to setSessionId.
			cursor = db.rawQuery("Select * from temp", null);
			if (cursor != null) {
				try {
					// Only handed out once the whole table was read
					AppConfig loaded = null;
					// Each row replaces the previous object, so with several rows only the last
					// survives; with no rows config stays null and onUpgrade inserts nothing.
					while (cursor.moveToNext()) {
						loaded = new AppConfig();
						loaded.setAppName(cursor.getString(cursor.getColumnIndex("pass")));
						loaded.setSeedValue(cursor.getString(cursor.getColumnIndex("key")));
						loaded.setHost(cursor.getString(cursor.getColumnIndex("app_ip")));
						loaded.setPort(cursor.getString(cursor.getColumnIndex("app_port")));
						loaded.setPushHost(cursor.getString(cursor.getColumnIndex("push_ip")));
						loaded.setPushPort(cursor.getString(cursor.getColumnIndex("push_port")));
						loaded.setRetryCount(cursor.getInt(cursor.getColumnIndex("secure_flag")));
						loaded.setDeviceId(cursor.getString(cursor.getColumnIndex("seed")));
						loaded.setTimeout(cursor.getInt(cursor.getColumnIndex("counter")));
						loaded.setSessionId(cursor.getString(cursor.getColumnIndex("uname")));
						
					}
					config = loaded;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// When rawQuery threw, cursor is still null and close throws; this catch keeps
				// that from escaping, so config, then null, is still returned.
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return config;
	}

	/**
	 * Moves a credential of the old table layout into the credentials table,
	 * taking the remaining values from the shared preferences.
	 */
	public void insertConfigCredential(AppConfig config, SQLiteDatabase db) {
		// Called from onUpgrade with its open database; the user name from the preferences fills
		// both usrName and userxml.
		String usrName = getUsrName(appContext);
		
		String appPass = config.getAppName();
		String publicKey = config.getSeedValue();
		String appIp = config.getHost();
		String appPort = config.getPort();
		String pushIp = config.getPushHost();
		String pushport = config.getPushPort();
		int secFlag =config.getRetryCount();
		String seed = config.getDeviceId();
		int counter =config.getTimeout();
		// readTempCredential reads no device value, so the id comes from MyApplication.
		String deviceId= MyApplication.getInstance().getDeviceId(appContext);
	
		
		String appName=getAppName(appContext);
		String org=getOrganisationName(appContext);
		String li=getLicenseInfo(appContext);
		String pi=getPi(appContext);
		String appId=getAppId(appContext);
		Long offset =readStoredOffset(appContext);
		AppSettings settings = new AppSettings();
		settings.setAppIp(appIp);
		settings.setAppPort(appPort);
		settings.setCounter(counter);
		settings.setPassWd(appPass);
		settings.setPublicKey(publicKey);
		settings.setPushIp(pushIp);
		settings.setPushPortValue(pushport);
		settings.resetSecureFlagInt(secFlag);
		settings.setUsrName(usrName);
		settings.setAppId(appId);
		settings.setUserXml(usrName);
		settings.setApplication(appName);
		// Derived values: clientCode is the counter as text, so a counter of 7 gives "7";
		// ipAddress and port repeat appIp and appPort, and secureFlag is the integer flag as text.
		settings.setClientCode( counter+"");
		settings.setIpAddress(appIp);
		settings.setLicenseId(li);
		settings.setLicenseKey("");
		settings.setNtpOffset(offset);
		settings.setOrganisation(org);
		settings.setPiValue(pi);
		settings.setPort(appPort);
		settings.setSecureFlag(secFlag+"");
		settings.setSeed(seed);
		settings.setDevice(deviceId);
		settings.setDomainName("");
		// Inserted without popflag and with the seed unencrypted, because at this step the table
		// has the popflag-less legacy layout; the version-4 step encrypts seeds only when
		// AppConstants.isSyncEnabled is true.
		insertCredentialPlain(appContext,settings,db);

	}
	/**
	 * Add new Account Details.
	 * 
	 * @param context
	 *            - Application context.
	 * 
	 * @param settings
	 *            AppSettings.
	 * @return boolean- returns true if Account Details saved successfully else
	 *         return false.
	 */

	public boolean saveCredential(Context context, AppSettings settings) {
		boolean status = false;
		try {
			// autoid is left out of the values, so SQLite assigns the next id; the handle is
			// closed after the insert.
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(appIpColumn, settings.getAppIp());
			contentValues.put(appPortColumn, settings.getAppPort());
			contentValues.put(counterColumn, settings.getCounter());
			contentValues.put(passWdColumn, settings.getPassWd());
			contentValues.put(publicKeyColumn, settings.getPublicKey());
			contentValues.put(pushIpColumn, settings.getPushIp());
			contentValues.put(pushPortColumn, settings.getPushPortValue());
			contentValues.put(secureFlagIntColumn,
					settings.getSecureFlagValue());
			contentValues.put(usrNameColumn, settings.getUsrName());
			contentValues.put(appIdentifierColumn, settings.getAppIdValue());
			contentValues.put(applicationColumn, settings.getApplication());
			contentValues.put(cColumn, settings.getClientCode());
			contentValues.put(ipAddressCredColumn, settings.getIpAddress());
			contentValues.put(licenseInfoColumn, settings.getLicenseId());
			contentValues.put(licenseKeyColumn, settings.getLicenseKey());
			contentValues.put(ntpOffsetColumn, settings.getNtpOffset());
			contentValues.put(organisationCredColumn,
					settings.getOrganisation());
			contentValues.put(piColumn, settings.getPiValue());
			contentValues.put(portColumn, settings.getPort());
			contentValues.put(secureFlagColumn, settings.getSecureFlagInt());
			// getAllCredentials decrypts with the same resource key, so changing the key or the
			// cipher on either side makes existing seeds unreadable.
			contentValues.put(
					seedColumn,
					new AesCipher().encrypt(settings.getSeed(),
							context.getString(R.string.key)));
			contentValues.put(userXmlColumn, settings.getUserXml());
			contentValues.put(deviceColumn, settings.getDevice());
			contentValues.put(domainNameColumn, settings.getDomainName());
			contentValues.put(popFlagColumn, settings.getPopFlag());
			db.insert(credentialsTable, null, contentValues);

			db.close();
			// status reflects only that no exception was thrown before this point.
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Writes every legacy column except autoid, with the seed as given and without popflag, on a
	 * database the caller keeps open; the version-2 upgrade step uses it through
	 * insertConfigCredential.
	 */
	public boolean insertCredentialPlain(Context context, AppSettings settings, SQLiteDatabase db) {
		boolean status = false;
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put(appIpColumn, settings.getAppIp());
			contentValues.put(appPortColumn, settings.getAppPort());
			contentValues.put(counterColumn, settings.getCounter());
			contentValues.put(passWdColumn, settings.getPassWd());
			contentValues.put(publicKeyColumn, settings.getPublicKey());
			contentValues.put(pushIpColumn, settings.getPushIp());
			contentValues.put(pushPortColumn, settings.getPushPortValue());
			contentValues.put(secureFlagIntColumn,	settings.getSecureFlagValue());
			contentValues.put(usrNameColumn, settings.getUsrName());
			contentValues.put(appIdentifierColumn, settings.getAppIdValue());
			contentValues.put(applicationColumn, settings.getApplication());
			contentValues.put(cColumn, settings.getClientCode());
			contentValues.put(ipAddressCredColumn, settings.getIpAddress());
			contentValues.put(licenseInfoColumn, settings.getLicenseId());
			contentValues.put(licenseKeyColumn, settings.getLicenseKey());
			contentValues.put(ntpOffsetColumn, settings.getNtpOffset());
			contentValues.put(organisationCredColumn,	settings.getOrganisation());
			contentValues.put(piColumn, settings.getPiValue());
			contentValues.put(portColumn, settings.getPort());
			contentValues.put(secureFlagColumn, settings.getSecureFlagInt());

			contentValues.put(seedColumn, settings.getSeed());
			contentValues.put(userXmlColumn, settings.getUserXml());
			contentValues.put(deviceColumn, settings.getDevice());
			contentValues.put(domainNameColumn, settings.getDomainName());
			db.insert(credentialsTable, null, contentValues);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Inserts the account as given, including its pop flag, into the given
	 * database.
	 */
	private boolean insertCredentialWithPopFlag(Context context, AppSettings settings, SQLiteDatabase db) {
		boolean status = false;
		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put(appIpColumn, settings.getAppIp());
			contentValues.put(appPortColumn, settings.getAppPort());
			contentValues.put(counterColumn, settings.getCounter());
			contentValues.put(passWdColumn, settings.getPassWd());
			contentValues.put(publicKeyColumn, settings.getPublicKey());
			contentValues.put(pushIpColumn, settings.getPushIp());
			contentValues.put(pushPortColumn, settings.getPushPortValue());
			contentValues.put(secureFlagIntColumn,	settings.getSecureFlagValue());
			contentValues.put(usrNameColumn, settings.getUsrName());
			contentValues.put(appIdentifierColumn, settings.getAppIdValue());
			contentValues.put(applicationColumn, settings.getApplication());
			contentValues.put(cColumn, settings.getClientCode());
			contentValues.put(ipAddressCredColumn, settings.getIpAddress());
			contentValues.put(licenseInfoColumn, settings.getLicenseId());
			contentValues.put(licenseKeyColumn, settings.getLicenseKey());
			contentValues.put(ntpOffsetColumn, settings.getNtpOffset());
			contentValues.put(organisationCredColumn,	settings.getOrganisation());
			contentValues.put(piColumn, settings.getPiValue());
			contentValues.put(portColumn, settings.getPort());
			contentValues.put(secureFlagColumn, settings.getSecureFlagInt());
			contentValues.put(seedColumn, settings.getSeed());
			contentValues.put(userXmlColumn, settings.getUserXml());
			contentValues.put(deviceColumn, settings.getDevice());
			contentValues.put(domainNameColumn, settings.getDomainName());
			// popflag is the one column added over insertCredentialPlain, so the target table must
			// have the current layout; the seed is written exactly as the caller prepared it.
			contentValues.put(popFlagColumn, settings.getPopFlag());
			db.insert(credentialsTable, null, contentValues);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Delete Account from Credential Table.
	 * 
	 * @param settings
	 *            - AppSettings object.
	 */
	public void deleteCredential(AppSettings settings) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Deletes by autoid only; the other fields of settings are ignored, and an id with no
		// matching row deletes nothing without error.
		db.delete(credentialsTable, autoIdColumn + "="
				+ settings.getAutoId(), null);

		db.close();
	}

	/**
	 * 
	 * @param settings
	 *            - AppSettings object.
	 * @param autoId
	 *            - localId of Account.
	 * 
	 * @return - true if Account updated successfully else false.
	 */
	public boolean updateCredential(AppSettings settings, int autoId) {
		SQLiteDatabase writableDatabase;
		boolean updated = false;
		try {
			writableDatabase = this.getWritableDatabase();
			// If the helper's handle is reported closed, the file is reopened directly by name
			// through Context.openOrCreateDatabase.
			if (!writableDatabase.isOpen()) {
				writableDatabase = appContext.openOrCreateDatabase(
						DATABASE_NAME, Context.MODE_PRIVATE,
						null);
			}
			ContentValues contentValues = new ContentValues();
			contentValues.put(appIpColumn, settings.getAppIp());
			contentValues.put(appPortColumn, settings.getAppPort());
			contentValues.put(counterColumn, settings.getCounter());
			contentValues.put(passWdColumn, settings.getPassWd());
			contentValues.put(publicKeyColumn, settings.getPublicKey());
			contentValues.put(pushIpColumn, settings.getPushIp());
			contentValues.put(pushPortColumn, settings.getPushPortValue());
			contentValues.put(secureFlagIntColumn,
					settings.getSecureFlagValue());
			contentValues.put(usrNameColumn, settings.getUsrName());
			contentValues.put(appIdentifierColumn, settings.getAppIdValue());
			contentValues.put(applicationColumn, settings.getApplication());
			contentValues.put(cColumn, settings.getClientCode());
			contentValues.put(ipAddressCredColumn, settings.getIpAddress());
			contentValues.put(licenseInfoColumn, settings.getLicenseId());
			contentValues.put(licenseKeyColumn, settings.getLicenseKey());
			contentValues.put(ntpOffsetColumn, settings.getNtpOffset());
			contentValues.put(organisationCredColumn,
					settings.getOrganisation());
			contentValues.put(piColumn, settings.getPiValue());
			contentValues.put(portColumn, settings.getPort());
			contentValues.put(secureFlagColumn, settings.getSecureFlagInt());
			// Encrypted the same way as in saveCredential, so getAllCredentials can decrypt the
			// updated row.
			contentValues.put(
					seedColumn,
					new AesCipher().encrypt(settings.getSeed(),
							appContext.getString(R.string.key)));
			contentValues.put(userXmlColumn, settings.getUserXml());
			contentValues.put(deviceColumn, settings.getDevice());
			contentValues.put(domainNameColumn, settings.getDomainName());
			contentValues.put(popFlagColumn, settings.getPopFlag());
			// Every column, popflag included, is overwritten from settings; true only when at
			// least one row with this autoid changed, so a missing id leaves updated false.
			if (writableDatabase.update(credentialsTable, contentValues,
					autoIdColumn + "=" + autoId, null) > 0) {
				updated = true;
			}
			writableDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Get all saved Accounts from Credentials table.
	 * 
	 * @return - ArrayList of AppSettings
	 */
	public ArrayList<AppSettings> getAllCredentials() {
		ArrayList<AppSettings> credentialsList = new ArrayList<AppSettings>();
		// Rows are mapped by column position, matching the order in createCredentialsSql.
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "
				+ credentialsTable, null);
		while (cursor.moveToNext()) {
			try {
				AppSettings settings = new AppSettings();
				settings.setAutoId(cursor.getInt(0));
				settings.setAppIp(cursor.getString(1));
				settings.setAppPort(cursor.getString(2));
				settings.setCounter(cursor.getInt(3));
				settings.setPassWd(cursor.getString(4));
				settings.setPublicKey(cursor.getString(5));
				settings.setPushIp(cursor.getString(6));
				settings.setPushPortValue(cursor.getString(7));
				settings.resetSecureFlagInt(cursor.getInt(8));
				settings.setUsrName(cursor.getString(9));
				settings.setAppId(cursor.getString(10));
				settings.setApplication(cursor.getString(11));
				settings.setClientCode(cursor.getString(12));
				settings.setIpAddress(cursor.getString(13));
				settings.setLicenseId(cursor.getString(14));
				settings.setLicenseKey(cursor.getString(15));
				settings.setNtpOffset(cursor.getLong(16));
				settings.setOrganisation(cursor.getString(17));
				settings.setPiValue(cursor.getString(18));
				settings.setPort(cursor.getString(19));
				settings.setSecureFlag(cursor.getString(20));
				// A seed that fails to decrypt throws into the outer catch, so that row is left
				// out of the list and the remaining rows still load.
				settings.setSeed(new AesCipher().decrypt(cursor.getString(21),
						appContext.getString(R.string.key)));
				settings.setUserXml(cursor.getString(22));
				settings.setDevice(cursor.getString(23));
				settings.setDomainName(cursor.getString(24));
				// Index 25 is popflag, read in its own try so a table without it still yields the
				// row.
				try {
				settings.setPopFlag(cursor.getString(25));
				} catch (Exception e) {
					e.printStackTrace();
				}
				credentialsList.add(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		// The database is closed before returning; the next getReadableDatabase or
		// getWritableDatabase call on this helper reopens it.
		sqLiteDatabase.close();
		return credentialsList;
	}

	/**
	 * update OTP Seed value of Account
	 * 
	 * @param otp
	 *            - new OTP value
	 * @param autoId
	 *            - localId of Account wants to update and
	 * @return- true if OTP Seed updated successfully ;
	 */
	public boolean updateSeed(String otp, int autoId) {
		SQLiteDatabase writableDatabase;
		boolean updated = false;
		try {
			writableDatabase = this.getWritableDatabase();
			if (!writableDatabase.isOpen()) {
				writableDatabase = appContext.openOrCreateDatabase(
						DATABASE_NAME, Context.MODE_PRIVATE,
						null);
			}
			// The value is stored as given, without AesCipher, while getAllCredentials decrypts
			// the seed column on every read.
			ContentValues cv = new ContentValues();
			cv.put(seedColumn, otp);
			if (writableDatabase.update(credentialsTable, cv, autoIdColumn + "="
					+ autoId, null) > 0) {
				updated = true;
			}
			writableDatabase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Update Log result when user allow access or block.
	 * 
	 * @param deviceInfo
	 *            - Device information
	 * @param randomKey
	 *            - Log unique Id
	 * @param result
	 *            - Access decision
	 */
	public void updateLogResult(DeviceInfo deviceInfo,
			String randomKey, int result) {
		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(resultColumn, result);
			// Matches on ran_key, so every log row sharing that key gets the new result.
			int rowsAffected = sqLiteDatabase.update(LOG_TABLE, contentValues,
					ranKeyColumn + " == ?", new String[] { randomKey });

			// The write handle is closed before the fallback; insertLog opens and closes its own.
			sqLiteDatabase.close();
			// When no row has this key, the result travels in deviceInfo, which insertLog writes to
			// the result column, and a new row is added.
			if (rowsAffected == 0) {
				deviceInfo.setResult(result);
				this.insertLog(deviceInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets result to 1 on every notification row, whatever its user or time. The returned list is
	 * never filled: it is empty on success and null if opening the database threw.
	 */
	public ArrayList<DeviceInfo> markNotificationsRead() {
		ArrayList<DeviceInfo> logDetails = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = this.getReadableDatabase();
			logDetails = new ArrayList<DeviceInfo>();

			sqLiteDatabase
					.execSQL("UPDATE "
							+ LOG_TABLE
							+ " "
							+ " set "
							+ resultColumn
							+ "='1' where "
							+ applicationNameColumn
							+ "= 'notification'");

		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.error("ContentValues", "updateList", msg);

		} finally {
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
		return logDetails;
	}

	/**
	 * Get Last decision of specific IpAddress.
	 * 
	 * @param ipAddress
	 * @return
	 */
	public ArrayList<DeviceInfo> getLastLogByIp(
			String ipAddress) {
		ArrayList<DeviceInfo> logDetails = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = this.getReadableDatabase();
			logDetails = new ArrayList<DeviceInfo>();

			// Picks the newest imap row for this address by time_stamp; LIMIT 1 keeps the list to
			// at most one entry, and it is empty when nothing matches. A null address is bound as
			// the text "null".
			cursor = sqLiteDatabase.rawQuery("Select * from " + LOG_TABLE
					+ " where " + applicationNameColumn + "= 'imap' AND "
					+ ipAddressColumn + "= ? "
					+ " ORDER BY " + timeStampColumn + " DESC LIMIT 1",
					new String[] { String.valueOf(ipAddress) });
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setUserName(cursor.getString(cursor
							.getColumnIndex(userNameColumn)));
					deviceInfo.setAppName(cursor.getString(cursor
							.getColumnIndex(applicationNameColumn)));
					deviceInfo.setOrganization(cursor.getString(cursor
							.getColumnIndex(organizationColumn)));
					deviceInfo.setDateTime(cursor.getString(cursor
							.getColumnIndex(datetimeColumn)));
					deviceInfo.setIpAddress(cursor.getString(cursor
							.getColumnIndex(ipAddressColumn)));
					deviceInfo.setLocation(cursor.getString(cursor
							.getColumnIndex(locationColumn)));
					deviceInfo.setFormattedDate(cursor.getString(cursor
							.getColumnIndex(formatDateColumn)));
					deviceInfo.setResult(cursor.getInt(cursor
							.getColumnIndex(resultColumn)));
					deviceInfo.setPushQuery(cursor.getString(cursor
							.getColumnIndex(pushQueryColumn)));
					deviceInfo.setTimeStamp(String.valueOf(cursor.getLong(cursor
							.getColumnIndex(timeStampColumn))));
					deviceInfo.setId(cursor.getInt(cursor
							.getColumnIndex(idColumn)));
					deviceInfo.setRandomKey(cursor.getString(cursor
							.getColumnIndex(ranKeyColumn)));
					deviceInfo.setAppId(cursor.getString(cursor
							.getColumnIndex(appIdColumn)));
					logDetails.add(deviceInfo);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			String msg = e.getMessage();
			// On failure the list is null if the database could not be opened, otherwise it holds
			// whatever was collected before the error.
			Logger.error("ContentValues", "getLastDecision", msg);

		} finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
		return logDetails;
	}

	public ArrayList<DeviceInfo> getLogs(
			String startDate, String endDate, String type, String userName) {
		ArrayList<DeviceInfo> logDetails = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");
			String currentDate = sdf.format(date);

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -10); // Subtract 10 days from Today
			Date oldDate = cal.getTime();
			// millis is ten calendar days before now in epoch milliseconds, the same unit as
			// time_stamp, and marks the purge cutoff.
			long millis = oldDate.getTime();

			// The purge runs on every call before type is examined, so even a null type, which
			// throws further on and returns the empty list, has already removed old rows.
			sqLiteDatabase = this.getReadableDatabase();
			logDetails = new ArrayList<DeviceInfo>();

			// Delete Log details after 10 days
			sqLiteDatabase.execSQL("Delete from " + " " + LOG_TABLE + " "
					+ " where " + timeStampColumn + " < " + Long.parseLong(millis+""));

			String selectStatement = "";
			String[] selectionArgs = null;
			// type is matched case-insensitively; any value not listed falls to the final branch.
			if (type.equalsIgnoreCase("all")) {
				// "all" filters on user_name, which holds the value insertLog took from
				// getUserName.
				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "!= 'notification' AND "
						+ userNameColumn + " = ?"
						+ " ORDER BY " + timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(userName) };

			} else if (type.equalsIgnoreCase("notification")) {
				// endDate is parsed as a long; non-numeric text throws NumberFormatException,
				// which the outer catch logs before the still-empty list is returned. Worked case:
				// with endDate 5000, notification rows below 5000 are deleted and those above it
				// listed, so a row at exactly 5000 is neither.
				sqLiteDatabase.execSQL(
						"Delete from  " + LOG_TABLE + " where "
								+ applicationNameColumn + "= 'notification' "
								+ "AND " + timeStampColumn + " < "
								+ Long.parseLong(endDate));
				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'notification' AND "
						+ timeStampColumn + " > " + Long.parseLong(endDate)
						+ " ORDER BY " + timeStampColumn + " DESC ";

			} else if (type.equalsIgnoreCase("notification_count")) {

				sqLiteDatabase.execSQL(
						"Delete from  " + LOG_TABLE + " where "
								+ applicationNameColumn + "= 'notification' "
								+ "AND " + timeStampColumn + " < "
								+ Long.parseLong(endDate));
				
				// Same purge as the branch above, then only notifications whose result is still -1
				// are returned; markNotificationsRead setting result to 1 removes rows from this
				// list.
				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'notification' AND "
						+ resultColumn + "='-1'" + " AND " + timeStampColumn
						+ " > " + Long.parseLong(endDate) + " ORDER BY "
						+ timeStampColumn + " DESC ";
			} else if (type.equalsIgnoreCase("webmailall")) {

				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'webmail' AND "
						+ userNameColumn + " = ?"
						+" ORDER BY " + timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(userName) };

			} else if (type.equalsIgnoreCase("webmail")) {

				// between is inclusive at both ends; startDate and endDate are bound as text and,
				// against the numeric time_stamp column, compare as millisecond numbers when they
				// hold digits.
				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'webmail' AND "
						+ userNameColumn + " = ?" + " AND "
						+ timeStampColumn + " between ? AND ?"
						+ " ORDER BY "
						+ timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(userName),
						String.valueOf(startDate), String.valueOf(endDate) };

			}

			else if (type.equalsIgnoreCase("imapall")) {

				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'imap' AND "
						+ userNameColumn + " = ?"
						+" ORDER BY " + timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(userName) };

			}

			else if (type.equalsIgnoreCase("imap")) {

				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "= 'imap' AND "
						+ userNameColumn + " = ?" + " AND "
						+ timeStampColumn + " between ? AND ?"
						+ " ORDER BY "
						+ timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(userName),
						String.valueOf(startDate), String.valueOf(endDate) };

			}

			else {

				// Returns every non-notification row in the range with no user filter, unlike the
				// other non-notification branches.
				selectStatement = "Select * from " + LOG_TABLE + " where "
						+ applicationNameColumn + "!= 'notification' AND "
						+ timeStampColumn + " between ? AND ?"
						+ " ORDER BY "
						+ timeStampColumn + " DESC ";
				selectionArgs = new String[] { String.valueOf(startDate),
						String.valueOf(endDate) };
			}

			// selectionArgs stays null for the notification branches, whose values were
			// concatenated into the SQL instead.
			cursor = sqLiteDatabase.rawQuery(selectStatement, selectionArgs);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DeviceInfo deviceInfo = new DeviceInfo();
					// Columns are read by name, so this mapping does not depend on column order;
					// it mirrors the one in getLastLogByIp.
					deviceInfo.setUserName(cursor.getString(cursor
							.getColumnIndex(userNameColumn)));
					deviceInfo.setAppName(cursor.getString(cursor
							.getColumnIndex(applicationNameColumn)));
					deviceInfo.setOrganization(cursor.getString(cursor
							.getColumnIndex(organizationColumn)));
					deviceInfo.setDateTime(cursor.getString(cursor
							.getColumnIndex(datetimeColumn)));
					deviceInfo.setIpAddress(cursor.getString(cursor
							.getColumnIndex(ipAddressColumn)));
					deviceInfo.setLocation(cursor.getString(cursor
							.getColumnIndex(locationColumn)));
					deviceInfo.setFormattedDate(cursor.getString(cursor
							.getColumnIndex(formatDateColumn)));
					deviceInfo.setResult(cursor.getInt(cursor
							.getColumnIndex(resultColumn)));
					deviceInfo.setPushQuery(cursor.getString(cursor
							.getColumnIndex(pushQueryColumn)));
					deviceInfo.setTimeStamp(String.valueOf(cursor.getLong(cursor
							.getColumnIndex(timeStampColumn))));
					deviceInfo.setId(cursor.getInt(cursor
							.getColumnIndex(idColumn)));
					deviceInfo.setRandomKey(cursor.getString(cursor
							.getColumnIndex(ranKeyColumn)));
					deviceInfo.setAppId(cursor.getString(cursor
							.getColumnIndex(appIdColumn)));
					logDetails.add(deviceInfo);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.error("ContentValues", "getLogsList", msg);

		} finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
		return logDetails;
	}

	/**
	 * Creates the credentials and log tables.
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Fresh installs get the current layouts directly, and SQLiteOpenHelper does not call
		// onUpgrade for them.
		db.execSQL(createCredentialsSql);
		db.execSQL(createLogDetailsSql);

	}

	/**
	 * on update of database to new version functionality.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Steps run in sequence, each guarded by oldVersion, so an install at version 1 passes
		// through all three credential steps and ends with the current layout. Whatever the
		// starting version, the log table is then dropped and recreated, so every upgrade ends
		// with no log rows, including those copied in the version-2 step.
		ArrayList<AppSettings> creds = null;

		if (oldVersion < 2) {
			// The oldest credential table is set aside as temp, its last row is carried into the
			// legacy layout, and temp is dropped afterwards.
			db.execSQL("ALTER TABLE " + credentialsTable + " RENAME TO temp;");
			db.execSQL(createLegacyCredentialsSql);
			AppConfig config = this.readTempCredential(db);
			if (config != null) {
				this.insertConfigCredential(config, db);

			}
			db.execSQL("DROP TABLE " + "temp;");
			// The log table is rebuilt the same way; SELECT * copies by position, so the old table
			// must have these 13 columns in this order.
			db.execSQL("ALTER TABLE " + LOG_TABLE + " RENAME TO temp1;");
			// create reference table
			db.execSQL("CREATE TABLE " + LOG_TABLE
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT,"
					+ "application_name TEXT,organization TEXT,datetime DATETIME DEFAULT CURRENT_TIMESTAMP,"
					+ "ipaddress TEXT,ran_key TEXT,app_id TEXT,location TEXT,result INTEGER,format_date TEXT,push_query TEXT,time_stamp INTEGER);");
			// Put old data into reference table.
			db.execSQL("INSERT INTO " + LOG_TABLE + " " + "SELECT *"
					+ " FROM " + "temp1;");
			// delete old table
			db.execSQL("DROP TABLE " + "temp1;");

		}
		if (oldVersion < 3) {
			// Rows are read before the rename, while the table still has its usual name; the
			// rename then frees that name for createCredentialsSql.
			creds = readLegacyCredentials(db);

			db.execSQL("ALTER TABLE " + credentialsTable + " RENAME TO temp3;");
			db.execSQL(createCredentialsSql);
			if (creds != null) {
				// copyLegacyCredentials inserts each row with popflag "1"; an empty list leaves
				// the new table empty.
				copyLegacyCredentials(creds, db);
			}
			db.execSQL("DROP TABLE " + "temp3;");
		}
		if (oldVersion < 4) {
			// Seeds are read as stored, without decryption, and encryptAndInsertCredentials
			// encrypts each once.
			creds = readCredentialsWithPopFlag(db);

			db.execSQL("ALTER TABLE " + credentialsTable + " RENAME TO temp3;");
			db.execSQL(createCredentialsSql);

			
			
			// Rows are re-inserted only when AppConstants.isSyncEnabled is true; otherwise the new
			// credentials table stays empty once temp3 is dropped.
			if (AppConstants.isSyncEnabled) {
				if (creds != null) {
					encryptAndInsertCredentials(creds, db);
				}
			}
			db.execSQL("DROP TABLE " + "temp3;");

		}
		// DROP if exits.
		db.execSQL("DROP TABLE IF EXISTS " + "'" + LOG_TABLE + "'");
		// create table.
		db.execSQL(createLogDetailsSql);

	}

	/**
	 * Reads the current 26-column layout by position for the version-4 step; the seed is kept as
	 * stored, and popflag at index 25 is read in its own try so its absence does not drop the row.
	 */
	private ArrayList<AppSettings> readCredentialsWithPopFlag(SQLiteDatabase db) {
		ArrayList<AppSettings> creds = new ArrayList<AppSettings>();

		Cursor c = db.rawQuery("SELECT * FROM " + credentialsTable, null);
		while (c.moveToNext()) {

			AppSettings settings = new AppSettings();
			settings.setAutoId(c.getInt(0));
			settings.setAppIp(c.getString(1));
			settings.setAppPort(c.getString(2));
			settings.setCounter(c.getInt(3));
			settings.setPassWd(c.getString(4));
			settings.setPublicKey(c.getString(5));
			settings.setPushIp(c.getString(6));
			settings.setPushPortValue(c.getString(7));
			settings.resetSecureFlagInt(c.getInt(8));
			settings.setUsrName(c.getString(9));
			settings.setAppId(c.getString(10));
			settings.setApplication(c.getString(11));
			settings.setClientCode(c.getString(12));
			settings.setIpAddress(c.getString(13));
			settings.setLicenseId(c.getString(14));
			settings.setLicenseKey(c.getString(15));
			settings.setNtpOffset(c.getLong(16));
			settings.setOrganisation(c.getString(17));
			settings.setPiValue(c.getString(18));
			settings.setPort(c.getString(19));
			settings.setSecureFlag(c.getString(20));
			settings.setSeed(c.getString(21));
			settings.setUserXml(c.getString(22));
			settings.setDevice(c.getString(23));
			settings.setDomainName(c.getString(24));
			try {
				settings.setPopFlag(c.getString(25));
			} catch (Exception e) {
				e.printStackTrace();
			}
			creds.add(settings);

		}
		c.close();
		return creds;
	}

	/**
	 * Each seed is encrypted under the same key getAllCredentials decrypts with, then the row goes
	 * in with its popflag; a failing row is caught and the rest still go in. The old autoId is not
	 * written, so rows take new ids from the new table.
	 */
	private void encryptAndInsertCredentials(ArrayList<AppSettings> creds,
			SQLiteDatabase db) {
		for (int i = 0; i < creds.size(); i++) {
			try {
				AppSettings settings = creds.get(i);

				String seed = settings.getSeed();
				seed = new AesCipher().encrypt(seed, appContext.getString(R.string.key));
				settings.setSeed(seed);
				insertCredentialWithPopFlag(appContext,settings,db);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the 25-column legacy layout by position for the version-3 step; with no index 25
	 * there, popflag stays unset.
	 */
	private ArrayList<AppSettings> readLegacyCredentials(SQLiteDatabase db) {
		ArrayList<AppSettings> creds = new ArrayList<AppSettings>();

		Cursor c = db.rawQuery("SELECT * FROM " + credentialsTable, null);
		while (c.moveToNext()) {

			AppSettings settings = new AppSettings();
			settings.setAutoId(c.getInt(0));
			settings.setAppIp(c.getString(1));
			settings.setAppPort(c.getString(2));
			settings.setCounter(c.getInt(3));
			settings.setPassWd(c.getString(4));
			settings.setPublicKey(c.getString(5));
			settings.setPushIp(c.getString(6));
			settings.setPushPortValue(c.getString(7));
			settings.resetSecureFlagInt(c.getInt(8));
			settings.setUsrName(c.getString(9));
			settings.setAppId(c.getString(10));
			settings.setApplication(c.getString(11));
			settings.setClientCode(c.getString(12));
			settings.setIpAddress(c.getString(13));
			settings.setLicenseId(c.getString(14));
			settings.setLicenseKey(c.getString(15));
			settings.setNtpOffset(c.getLong(16));
			settings.setOrganisation(c.getString(17));
			settings.setPiValue(c.getString(18));
			settings.setPort(c.getString(19));
			settings.setSecureFlag(c.getString(20));
			settings.setSeed(c.getString(21));
			settings.setUserXml(c.getString(22));
			settings.setDevice(c.getString(23));
			settings.setDomainName(c.getString(24));
			creds.add(settings);

		}
		c.close();
		return creds;
	}

	private void copyLegacyCredentials(ArrayList<AppSettings> creds,
			SQLiteDatabase db) {

		for (int i = 0; i < creds.size(); i++) {
			try {
				AppSettings settings = creds.get(i);
				// The old row's userxml supplies both usrName and userxml of the new row,
				// replacing whatever usrName held.
				String userName = settings.getUserXml();
				String appPass = settings.getPassWd();
				String publicKey = settings.getPublicKey();
				String appIp = settings.getAppIp();
				String appPort = settings.getAppPort();
				String pushIp = settings.getPushIp();
				String pushport = settings.getPushPortValue();
				int secFlag = settings.getSecureFlagInt();
				String seed = settings.getSeed();
				int counter = settings.getCounter();
				// The device id comes from MyApplication, not from the old row's device column.
				String deviceId= MyApplication.getInstance().getDeviceId(appContext);

				String application=settings.getApplication();

				String org=settings.getOrganisation();
				String li=settings.getLicenseId();
				String pi=settings.getPiValue();
				String appId=settings.getAppIdValue();
				Long offset =settings.getNtpOffset();
				String licenseKey =settings.getLicenseKey();
				AppSettings newSettings = new AppSettings();
				newSettings.setAppIp(appIp);
				newSettings.setAppPort(appPort);
				newSettings.setCounter(counter);
				newSettings.setPassWd(appPass);
				newSettings.setPublicKey(publicKey);
				newSettings.setPushIp(pushIp);
				newSettings.setPushPortValue(pushport);
				newSettings.resetSecureFlagInt(secFlag);
				newSettings.setUsrName(userName);
				newSettings.setAppId(appId);
				newSettings.setUserXml(userName);
				newSettings.setApplication(application);
				// As in insertConfigCredential, clientCode becomes the counter text, so 12 gives
				// "12"; ipAddress and port repeat appIp and appPort, domainName is emptied and
				// popflag starts at "1", while licenseKey is carried over.
				newSettings.setClientCode(counter+"");
				newSettings.setIpAddress(appIp);
				newSettings.setLicenseId(li);
				newSettings.setLicenseKey(licenseKey);
				newSettings.setNtpOffset(offset);
				newSettings.setOrganisation(org);
				newSettings.setPiValue(pi);
				newSettings.setPort(appPort);
				newSettings.setSecureFlag(secFlag+"");
				newSettings.setSeed(seed);
				newSettings.setDevice(deviceId);
				newSettings.setDomainName("");
				newSettings.setPopFlag("1");
				insertCredentialWithPopFlag(appContext,newSettings,db);

			} catch (Exception e) {
				// A failing row is skipped and the loop continues with the next one.
				e.printStackTrace();
			}
		}


	}
}
