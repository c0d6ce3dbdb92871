package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AuthPushDbHelper;
import app.model.AppSettings;

import com.velvaza.utils.AppUtilityHelper;

import java.util.ArrayList;

/**
 * Base of the app's screens. Before the subclass's own onCreate code runs, context and activity
 * point at this screen and items and accounts hold the stored credentials (one list under two
 * names).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Simple class name of the screen created last.
     */
    public static String TAG = "BaseActivity";
    protected Context context;
    protected Activity activity;
    protected AppUtilityHelper helper = AppUtilityHelper.getInstance();
    protected ArrayList<AppSettings> items, accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        TAG = getClass().getSimpleName();
        items = accounts = AuthPushDbHelper.getInstance(this).getAllCredentials();
    }
}
