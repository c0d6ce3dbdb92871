/*
 * Lists pending login requests and, when a row is tapped, opens the screen that handles it. The
 * route depends on whether the request's app name is "imap" and on whether a saved preference is
 * already non-empty for the user (or, for "imap", for any stored account). In that case a dialog
 * asks the user to refresh, and the row stays. Otherwise the request is serialized to JSON and
 * sent to a notification, extra-security or mail-update screen chosen by its extraSecurity value,
 * the host activity is finished, and the row is removed.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.NotificationActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DateUtils;
import com.gov.in.R;

import app.callback.IntListener;
import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.AppSettings;
import app.model.PushRequest;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class PullRequestAdapter extends RecyclerView.Adapter<PullRequestAdapter.PullRequestViewHolder> {
    /**
     * Rows are removed from the caller's list itself after a request is opened.
     */
    ArrayList<PushRequest> requests;
    Context context;

    IntListener clickListener;

    /**
     * Storing context and Requests.
     */
    public PullRequestAdapter(Context context, ArrayList<PushRequest> requests) {
        // The stored context is later cast to Activity and finished, so it must be an Activity.
        this.context = context;
        this.requests = requests;

    }

    /**
     * Create View for item_pull.xml
     */
    @Override
    public PullRequestAdapter.PullRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pull, parent, false);
        return new PullRequestAdapter.PullRequestViewHolder(view);
    }

    /**
     * Mapping Data to UI before displaying.
     */
    @Override
    public void onBindViewHolder(final PullRequestAdapter.PullRequestViewHolder holder, final int _position) {
        // Null fields are shown as empty text. The username passes through resolveUsername before
        // display.
        holder.name.setText(MyApplication.getInstance().resolveUsername(context,requests.get(_position).getUser() != null ? requests.get(_position).getUser() : ""));
        holder.orgName.setText(requests.get(_position).getOrganization() != null ? requests.get(_position).getOrganization() : "");
        holder.appName.setText(requests.get(_position).getAppName() != null ? requests.get(_position).getAppName() : "");
        holder.ip.setText(requests.get(_position).getIp() != null ? requests.get(_position).getIp() : "");
        // The date and the time are both taken from the one request date string by DateUtils.
        holder.date.setText(DateUtils.extractDate(requests.get(_position).getDate()) != null ? DateUtils.extractDate(requests.get(_position).getDate()) : "");
        holder.time.setText(DateUtils.extractTime(requests.get(_position).getDate()) != null ? DateUtils.extractTime(requests.get(_position).getDate()) : "");
        // City and country are joined with a comma. For example, "Paris" and "France" give
        // "Paris,France". An empty city shows only the country, and a null country after a city
        // leaves a trailing comma.
        holder.country.setText((requests.get(_position).getCity() !=  null && ! requests.get(_position).getCity().isEmpty() ? requests.get(_position).getCity()+"," : "") + (requests.get(_position).getCountry() != null ? requests.get(_position).getCountry() : ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Read at click time: rows below a removed one have moved up since binding.
                    int _position = holder.getLayoutPosition();
                    String appName = requests.get(_position).getAppName() != null ? requests.get(_position).getAppName() : "";
                    // The match is exact and case-sensitive.
                    if (appName.equals("imap")) {
                        AuthPushDbHelper db = AuthPushDbHelper.getInstance(context);
                        ArrayList<AppSettings> accounts = db.getAllCredentials();
                        boolean accountsExists = false;
                        // For "imap", the request is blocked if any stored account has a non-empty
                        // preference under its user key.
                        for (int i = 0; i < accounts.size(); i++) {
                            if (!MyApplication.getInstance().getStringPref(accounts.get(i).getUserXml(), context).isEmpty())
                                accountsExists = true;
                        }
                        // A blocked request only shows the dialog and returns. The row is not
                        // removed and no screen opens.
                        if (accountsExists) {
                            final PeriodDialog mPeriodDialog = new PeriodDialog(context, 2);
                            mPeriodDialog.show();
                            mPeriodDialog.getHead().setText("Login Request Rejected");
                            mPeriodDialog.getHead().setVisibility(View.GONE);
                            mPeriodDialog.getSubHead().setText(context.getResources().getString(R.string.pressrefreshacceptdeny));
                            mPeriodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mPeriodDialog.dismiss();
                                }
                            });
                            mPeriodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class, null);
                                        mPeriodDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The return skips the row removal below.
                            return;
                        } else {
                            // Gson turns the request into JSON. That string is both saved, for the
                            // notification path, and passed to the next screen as an extra.
                            final String notificationString = new Gson().toJson(requests.get(_position), PushRequest.class);
                            JSONObject notification = new org.json.JSONObject(notificationString);
                            // A null extraSecurity saves the notification and opens the
                            // notification screen, "true" opens the extra-security screen, and
                            // "deny" opens the mail-update screen. Any other value starts no
                            // screen, but the row is still removed below.
                            if (requests.get(_position).getExtraSecurity() == null) {
                                AppUtilityHelper.saveNotification(context, notification);
                                Intent b = new Intent(context, NotificationActivity.class);
                                // With CLEAR_TOP and SINGLE_TOP, an existing instance of the
                                // screen in the task is reused and the screens above it are
                                // closed.
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                b.putExtra("from", context.getString(R.string.pull));
                                context.startActivity(b);
                                ((Activity) context).finish();
                            } else if (requests.get(_position).getExtraSecurity().equalsIgnoreCase("true")) {
                                Intent b = new Intent(context, ExtraSecurityActivity.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                context.startActivity(b);
                                ((Activity) context).finish();
                            } else if (requests.get(_position).getExtraSecurity().equalsIgnoreCase("deny")) {
                                Intent b = new Intent(context, UpdateMail.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                context.startActivity(b);
                                ((Activity) context).finish();
                            }
                            // The row comes out of the list and its removal is announced, so the
                            // rows below move up without a full rebind.
                            int pos = holder.getLayoutPosition();
                            requests.remove(pos);
                            PullRequestAdapter.this.notifyItemRemoved(pos);
                        }
                    } else {
                        // For other apps, only the preference for this request's own user decides
                        // whether it is blocked.
                        if (MyApplication.getInstance().getStringPref(requests.get(_position).getUser(), context).isEmpty()) {
                            final String notificationString = new Gson().toJson(requests.get(_position), PushRequest.class);
                            JSONObject notification = new org.json.JSONObject(notificationString);
                            if (requests.get(_position).getExtraSecurity() == null) {
                                AppUtilityHelper.saveNotification(context, notification);
                                Intent b = new Intent(context, NotificationActivity.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                b.putExtra("from", context.getString(R.string.pull));
                                context.startActivity(b);
                                ((Activity) context).finish();
                            } else if (requests.get(_position).getExtraSecurity().equalsIgnoreCase("true")) {
                                Intent b = new Intent(context, ExtraSecurityActivity.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                context.startActivity(b);
                                ((Activity) context).finish();
                            } else if (requests.get(_position).getExtraSecurity().equalsIgnoreCase("deny")) {
                                Intent b = new Intent(context, UpdateMail.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                b.putExtra("Notification_Details", notificationString);
                                context.startActivity(b);
                                ((Activity) context).finish();
                            }
                            int pos = holder.getLayoutPosition();
                            requests.remove(pos);
                            PullRequestAdapter.this.notifyItemRemoved(pos);
                        } else {
                            // Same refresh prompt as the "imap" path, with an empty heading.
                            // Accept opens the home screen.
                            final PeriodDialog mPeriodDialog = new PeriodDialog(context, 2);
                            mPeriodDialog.show();
                            mPeriodDialog.getHead().setText("");
                            mPeriodDialog.getSubHead().setText(context.getResources().getString(R.string.pressrefreshacceptdeny));
                            mPeriodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mPeriodDialog.dismiss();
                                }
                            });
                            mPeriodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class, null);
                                    mPeriodDialog.dismiss();
                                }
                            });
                            return;
                        }

                    }


                } catch (
                        Exception e)

                {
                    // Any failure in the click handling, such as a row that has already been
                    // removed, is only logged.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returning no of items.
     */
    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Finding & initializing the components of UI in item_pull.xml.
     */
    public class PullRequestViewHolder extends RecyclerView.ViewHolder {
        /**
         * Private fields of an inner class are still reachable from the enclosing adapter.
         */
        private TextView date, time, name, orgName, appName, ip, country;

        public PullRequestViewHolder(View view) {
            super(view);
            this.date = (TextView) view.findViewById(R.id.txt_date);
            this.time = (TextView) view.findViewById(R.id.txt_time);
            this.name = (TextView) view.findViewById(R.id.txt_name);
            this.orgName = (TextView) view.findViewById(R.id.txt_org_name);
            this.appName = (TextView) view.findViewById(R.id.txt_app_name);
            this.ip = (TextView) view.findViewById(R.id.txt_ip);
            this.country = (TextView) view.findViewById(R.id.txt_country);
        }
    }
}
