/*
 * Shows device log entries as rows of user, app, IP, query, location and time, with a decision
 * icon chosen by the entry's result. Each bind reads one DeviceInfo: the user text goes through
 * MyApplication's resolveUsername with the adapter's context, and the time text joins
 * formattedDate with the part of dateTime before "GMT". getLogs returns the same list the adapter
 * shows, so changes to it show once the adapter is notified.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import app.model.DeviceInfo;

import java.util.ArrayList;

public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogViewHolder> {

    private Context context;
    /**
     * getItemCount reads its size, so it must be non-null; binds check for null themselves.
     */
    private ArrayList<DeviceInfo> logs;

    public ArrayList<DeviceInfo> getLogs() {
        return logs;
    }

    public LogsAdapter(Context context, ArrayList<DeviceInfo> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        // A position past the list end leaves the row as it was.
        if (logs != null && position < logs.size()) {
            final DeviceInfo log = logs.get(position);

            // The user text comes from userName through resolveUsername. The other texts are
            // set from fields in the order they are shown.
            String userName = MyApplication.getInstance().resolveUsername(context, log.getUserName());
            holder.userText.setText(userName);
            holder.appNameText.setText(log.getAppName());

            // appName "imap", in any case, shows decisionText with the organization value. "MEITY"
            // hides it again. Any other value shows the icon and hides the layout.
            if (log.getAppName().equalsIgnoreCase("imap")) {
                holder.decisionLayout.setVisibility(View.VISIBLE);
                if (log.getOrganization().equalsIgnoreCase("MEITY")) {
                    holder.decisionLayout.setVisibility(View.GONE);
                }
                // The organization text is set even when the layout was just hidden.
                holder.decisionText.setText(log.getOrganization());
            } else {
                // The imap branch doesn't set the icon's visibility, so a recycled row keeps
                // whatever it had there.
                holder.decisionIcon.setVisibility(View.VISIBLE);
                holder.decisionLayout.setVisibility(View.GONE);
            }
            holder.ipText.setText(log.getIpAddress());
            holder.emailAuthText.setText(log.getPushQuery());
            holder.countryText.setText(log.getLocation());
            // dateTime must contain "GMT". Only the text before it is shown, after formattedDate
            // and a space. Without "GMT", indexOf gives -1 and substring throws.
            String date = new StringBuilder()
                    .append(log.getFormattedDate())
                    .append(" ")
                    .append(log.getDateTime().substring(0, log.getDateTime().indexOf("GMT"))).toString();
            // The kept part includes whatever stood just before "GMT", e.g. "X GMT+1" keeps "X "
            // with its trailing space.
            holder.dateTimeText.setText(date);

            Log.d("check log info", "xdxdxdxd "+log.getResult());

            // if result == 1, then allowed
            if (log.getResult() == 1) {
                holder.decisionIcon.setImageResource(R.drawable.ic_check);
                holder.decisionIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_color), PorterDuff.Mode.SRC_IN);
                holder.decisionIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.green_color));
            } else if (log.getResult() == 0) {
                holder.decisionIcon.setImageResource(R.drawable.ic_clear);
                holder.decisionIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_color), PorterDuff.Mode.SRC_IN);
                holder.decisionIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.red_color));
            }else {
                holder.decisionIcon.setImageResource(R.drawable.ic_timer_off_black_24dp);
                holder.decisionIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_color), PorterDuff.Mode.SRC_IN);
                holder.decisionIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_button_right_side));
            }

        }


    }

    @Override
    public LogViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.row_item_logs, parent, false);
        LogViewHolder vh = new LogViewHolder(v);
        return vh;
    }


    @Override
    public int getItemCount() {
        return logs.size();

    }

    /**
     * Looks up the row's views once so each bind only sets values on them.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        ImageView decisionIcon;
        private TextView userText, appNameText, ipText, emailAuthText, countryText, dateTimeText, decisionText;
        LinearLayout decisionLayout;

        public LogViewHolder(View v) {
            super(v);
            userText = (TextView) v.findViewById(R.id.txt_user);
            appNameText = (TextView) v.findViewById(R.id.txt_appname);
            ipText = (TextView) v.findViewById(R.id.txt_ip);
            emailAuthText = (TextView) v.findViewById(R.id.txt_email_auth);
            countryText = (TextView) v.findViewById(R.id.txt_country);
            dateTimeText = (TextView) v.findViewById(R.id.txt_date_time);
            decisionIcon = (ImageView) v.findViewById(R.id.img_decision);
            decisionText = (TextView) v.findViewById(R.id.decision);
            decisionLayout = (LinearLayout) v.findViewById(R.id.dec);
        }
    }
}
