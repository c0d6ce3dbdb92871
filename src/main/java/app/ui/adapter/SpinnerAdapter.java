package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import app.model.AppSettings;
import app.model.DomainApp;
import app.model.NicAppList;

import java.util.ArrayList;

/**
 * Spinner rows from either the server's application list (ActivityForm) or the stored accounts
 * (HomeActivity). Exactly one of the two lists is set; item_spinner is used for the closed view
 * and the drop-down alike.
 */
public class SpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<DomainApp> apps;
    ArrayList<AppSettings> accounts;

    public SpinnerAdapter(Context context, NicAppList appList) {
        this.context = context;
        this.apps = appList.getAppList();
    }

    public SpinnerAdapter(Context context, ArrayList<AppSettings> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : accounts.size();
    }

    /**
     * A DomainApp for the application list, an AppSettings for the accounts.
     */
    @Override
    public Object getItem(int position) {
        return apps != null ? apps.get(position) : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false);
        }
        TextView text = convertView.findViewById(R.id.text1);
        // Accounts show the user name resolved from userXml.
        text.setText(apps != null ? apps.get(position).getDomainAppName()
                : MyApplication.getInstance().resolveUsername(context, accounts.get(position).getUserXml()));
        return convertView;
    }
}
