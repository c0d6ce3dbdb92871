/*
 * Fills a navigation drawer in which each row shows a label with a left icon and, on a tap, opens
 * the screen named by its label or, for Launch email, calls startIpCheck on an IpAddressReporter.
 * Labels are compared ignoring case. Pull, Manage Policy and Launch email go ahead only when the
 * application reports accounts, and otherwise show a toast. After any tap, even one whose label
 * matches no branch, the drawer is closed if it is open on the left.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.LoadingDialog;
import app.core.callback.ResultCallback;
import app.model.StatusInfo;
import com.velvaza.activity.AboutActivity;
import com.velvaza.activity.HelpActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.SettingActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.IpAddressReporter;
import com.gov.in.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.TextDividerHolder> {

    Context context;
    DrawerLayout drawerLayout;
    /**
     * Each StatusInfo supplies the row label and, through getCode, the drawable resource for the
     * row icon.
     */
    ArrayList<StatusInfo>menuItems;
    public DrawerAdapter(Context context, ArrayList<StatusInfo>menuItems, DrawerLayout drawerLayout){
        this.context=context;
        this.menuItems=menuItems;
        this.drawerLayout=drawerLayout;
    }

   @Override
    public TextDividerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's own layout
        // params while leaving the adding of the view to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_divider, parent, false);

        return new TextDividerHolder(v);
    }

    @Override
    public void onBindViewHolder(TextDividerHolder holder, int position) {
       final StatusInfo item=menuItems.get(position);

         holder.label.setText(item.getLabel());
         // getCode is used as a drawable resource id; the zeros leave the other three sides
         // without an icon.
         holder.label.setCompoundDrawablesWithIntrinsicBounds( item.getCode(), 0, 0, 0);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hasAccounts decides whether the gated entries may open; it is read at tap time,
                // so it reflects accounts added after the list was bound.
                boolean isRegistered=MyApplication.getInstance().hasAccounts(context);
                if (item.getLabel().equalsIgnoreCase("Home")) {

                    // Screens open through startActivityNewTask with no extras.
                    MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class,null);

                }else if (item.getLabel().equalsIgnoreCase("About")) {

                    MyApplication.getInstance().startActivityNewTask(context, AboutActivity.class,null);

               } else if (item.getLabel().equalsIgnoreCase("Pull")) {

                    if(isRegistered)
                        MyApplication.getInstance().startActivityNewTask(context, PullActivity.class,null);
                    else
                       MyApplication.getInstance().showToastWithPrefix(context,"Your token is not authorised to use this service","");
                }else if (item.getLabel().equalsIgnoreCase("Manage Policy")) {


                       if(isRegistered)
                           MyApplication.getInstance().startActivityNewTask(context, ManagePolicyActivity.class,null);
                       else
                           MyApplication.getInstance().showToastWithPrefix(context,"Your token is not authorised to use this service","");
                } else if (item.getLabel().equalsIgnoreCase("Settings")) {

                    MyApplication.getInstance().startActivityNewTask(context, SettingActivity.class,null);
                }    else if (item.getLabel().equalsIgnoreCase("Logs")) {

                    MyApplication.getInstance().startActivityNewTask(context, LogsActivity.class,null);
                } else if (item.getLabel().equalsIgnoreCase("Launch email")) {

                    if(isRegistered) {
                        // The loading dialog stays up until the IP check reports back; the
                        // callback dismisses it only if it is still showing.
                        final LoadingDialog loader=new LoadingDialog(context);
                        loader.show();
                        IpAddressReporter ipAddressRepoter=new IpAddressReporter(context.getApplicationContext());
                        ipAddressRepoter.startIpCheck(new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                try {

                                    if(loader!=null && loader.isShowing()){
                                        loader.dismiss();
                                    }

                                    if(context!=null){
                                        // The result goes to handleQueryResult with true as the
                                        // last argument; any exception there is caught and printed
                                        // so the callback does not throw.
                                        MyApplication.getInstance().handleQueryResult(context,result,true);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                    else{
                        MyApplication.getInstance().showToastWithPrefix(context,"Your token is not authorised to use this service","");
                    }
                    } else if(item.getLabel().equalsIgnoreCase(AppConstants.HELP_VIDEOS_TITLE)){
                        // The help screen opens only while isOtpVisible is false; otherwise the
                        // tap just closes the drawer.
                        if(!AppConstants.isOtpVisible) {
                            MyApplication.getInstance().startActivityNewTask(context, HelpActivity.class, null);
                        }
                }

                // The drawer is closed after every tap, whichever branch ran.
                if(drawerLayout!=null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Caches the row's label view, which also carries the icon.
     */
    public static class TextDividerHolder extends RecyclerView.ViewHolder
    {

        TextView label;
        View rowView;

        public TextDividerHolder(View view)
        {
            super(view);
            label = (TextView)view.findViewById(R.id.textview);




        }
    }
}
