package app.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.listener.ActionHandler;
import app.devicepolicy.ApiResponse;
import app.model.StatusInfo;
import app.ui.adapter.DrawerAdapter;
import app.ui.adapter.ManagePolicyAdapter;

import com.gov.in.R;
import com.velvaza.utils.AppConstants;

import java.util.ArrayList;

/**
 * Base of the screens with the navigation drawer. setContentView places the screen's layout
 * beside the drawer menu; the toolbar and header views are bound by each subclass.
 */
public class DrawerBaseActivity extends BaseActivity implements ActionHandler {

    protected Toolbar toolbar;
    protected TextView headerTitle, headerSubtitle, headerSummary;
    protected ImageView headerImage;
    protected View headerIcon;
    /**
     * The last policy reply from the server; wifiPolicy is the one the Wi-Fi screens load.
     */
    protected ApiResponse apiResponse, wifiPolicy;
    protected String tag = getClass().getSimpleName();
    protected DrawerLayout drawerLayout;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_drawer_base);
        drawerLayout = findViewById(R.id.drawer_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        RecyclerView navList = findViewById(R.id.nav_list);
        navList.setLayoutManager(new LinearLayoutManager(this));
        navList.setAdapter(new DrawerAdapter(this, buildMenu(), drawerLayout));
    }

    /**
     * One row per drawer entry; DrawerAdapter routes a click by the label and shows the code as
     * the row's icon.
     */
    private ArrayList<StatusInfo> buildMenu() {
        ArrayList<StatusInfo> menu = new ArrayList<>();
        addMenuRow(menu, AppConstants.HOME_TAB, R.drawable.ic_home_drawer);
        addMenuRow(menu, AppConstants.ABOUT_TAB, R.drawable.ic_about);
        addMenuRow(menu, AppConstants.PULL_TAB, R.drawable.ic_arrow_down_blue);
        addMenuRow(menu, AppConstants.MANAGE_POLICY_TAB, R.drawable.country_policy);
        addMenuRow(menu, AppConstants.SETTINGS_TAB, R.drawable.ic_drawer_settings);
        addMenuRow(menu, AppConstants.LOGS_TAB, R.drawable.logs);
        addMenuRow(menu, AppConstants.LAUNCH_EMAIL_TAB, R.drawable.ic_drawer_email);
        addMenuRow(menu, AppConstants.HELP_VIDEOS_TITLE, R.drawable.media_icon);
        return menu;
    }

    private void addMenuRow(ArrayList<StatusInfo> menu, String label, int icon) {
        StatusInfo row = new StatusInfo();
        row.setLabel(label);
        row.setCode(icon);
        menu.add(row);
    }

    /**
     * "drawer_action" opens the drawer; other actions do nothing.
     */
    public void handleAction(Activity activity, String action) {
        if ("drawer_action".equalsIgnoreCase(action) && drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onFragmentAction(Fragment fragment, String action) {
        handleAction(this, action);
    }

    /**
     * Asks to confirm the delete of item and runs it through the Manage Policy delete flow.
     * actionType is 0 country policies, 1 activated device, 2 Wi-Fi device, 3 device decision.
     */
    public void showDeleteDialog(Context ctx, int actionType, Object item, int index) {
        new ManagePolicyAdapter(ctx, apiResponse != null ? apiResponse : wifiPolicy, null, null).showDeleteConfirm(ctx, actionType, item);
    }
}
