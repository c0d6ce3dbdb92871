/*
 * Shows device rows in groups, where each group header can be tapped to show or hide the Wi-Fi
 * device, decision or message rows that follow it. The full list stays in groups, while
 * visibleItems backs what is displayed. Each row's current step picks both its view type and its
 * holder, so onCreateViewHolder and onBindViewHolder must keep the same step-to-holder mapping. A
 * group's open state is the checked flag on its MenuItem: toggleGroup flips it and uses
 * findGroupBounds and collectGroupItems to remove or reinsert rows, and bindGroupHeader reads it
 * to style the header.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.callback.ClickHandler;
import app.devicepolicy.DeviceDecision;
import app.devicepolicy.MenuItem;
import app.devicepolicy.WifiDevice;
import app.model.ProvisionFlow;
import com.gov.in.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    ArrayList<ProvisionFlow>groups;
    /**
     * Starts as a copy of groups; collapsing removes rows from it and expanding reinserts the
     * matching rows taken from groups.
     */
    ArrayList<ProvisionFlow>visibleItems;
    ClickHandler clickHandler;
    public static int itemType=1,titleType=0;

    public DeviceAdapter(Activity activity, ArrayList<ProvisionFlow>groups,ClickHandler clickHandler){

        this.activity=activity;
        this.groups=groups;
        this.visibleItems=new ArrayList<>();
        for(int i=0;i<groups.size();i++){
            this.visibleItems.add(groups.get(i));
        }
        this.clickHandler=clickHandler;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The step value itself is the view type, so each step constant is a distinct row kind.
        return visibleItems.get(position).getCurrentStep();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;

        if(viewType==ProvisionFlow.STEP_FOUR){

            LayoutInflater titleInflater= LayoutInflater.from(viewGroup.getContext());
            // Every layout is inflated with a null parent, which drops the root's layout
            // attributes, so each branch sets full width and wrapped height itself.
            view=titleInflater.inflate(R.layout.device_expand,null,false);

            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
            return new GroupHolder(view);

        }else if(viewType==ProvisionFlow.STEP_ONE){

            LayoutInflater titleInflater= LayoutInflater.from(viewGroup.getContext());
            view=titleInflater.inflate(R.layout.item_wifi_devices,null,false);

            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

            return new WifiHolder(view);

        }else {

            LayoutInflater titleInflater= LayoutInflater.from(viewGroup.getContext());

            if(viewType==ProvisionFlow.STEP_TWO){
                view=titleInflater.inflate(R.layout.item_device_decesions,null,false);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

                return new DecisionHolder(view);
            }else{

                // Any step other than four, one or two gets the message row layout.
                view=titleInflater.inflate(R.layout.item_no_itemsfound,null,false);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                return new NoItemHolder(view);

            }
        }

    }

    // Returns whether the group is expanded; with performAction it collapses or expands the group's rows.
    private boolean toggleGroup(MenuItem menuItem, boolean performAction){

        // The checked flag is the only record of whether a group is open, and the value returned
        // is the state before any toggle.
        boolean expand=menuItem.isChecked();

        if(performAction){

            if(expand){
                menuItem.setChecked(false);
                // Rows are removed from the last one back to start+1, so each removal leaves lower
                // indexes in place and the header stays; with bounds [0, 2], row 2 goes first,
                // then row 1.
                int[]indexes=findGroupBounds(visibleItems,menuItem);
                int start=indexes[0],end=indexes[1];

                // A group whose header is not in the list gets start -1 and is left untouched.
                if(start>=0 && end>=0){
                    if(start<visibleItems.size() && end<visibleItems.size()){
                        while (end>start){
                            visibleItems.remove(end);
                            end--;
                        }
                    }
                }

            }else{
                menuItem.setChecked(true);
                int[]indexes=findGroupBounds(visibleItems,menuItem);
                // The group's rows go in right after its header; they are the same objects held in
                // groups.
                int start=indexes[0],position=start+1;

                if((position)<visibleItems.size()){
                    visibleItems.addAll(position,collectGroupItems(groups,menuItem));
                }else{
                    visibleItems.addAll(collectGroupItems(groups,menuItem));
                }

            }

            // The full refresh rebinds every row, including the header, which then restyles from
            // the new checked state.
            notifyDataSetChanged();
        }

        return expand;

    }

    // Returns the index of the group's header row and the index of the last row belonging to it.
    public int[] findGroupBounds(ArrayList<ProvisionFlow> visibleItem, MenuItem group){

        // Header rows are those at STEP_FOUR, matched by title ignoring case. Until the group's
        // header is found, end follows the latest header; after it, the scan stops at the next
        // header with i on it. Example: for [A, x, y, B, z] and group A it stops at i=3, so end
        // becomes 2 and the result is [0, 2]; for group B the loop runs out, i is set back to 3,
        // start equals i and end becomes 4.
        int start=-1,end=-1;
        int i=0;

        for(;i<visibleItem.size();i++){

            ProvisionFlow provisionFlow=visibleItem.get(i);

            if(provisionFlow.getCurrentStep()==ProvisionFlow.STEP_FOUR){
                if(group.getTitle().equalsIgnoreCase(provisionFlow.getMenuItem().getTitle())){
                    start=i;
                }
                if(start==i || start==-1){
                    end=i;
                }else{
                    break;
                }
            }

        }

        // no later header was reached: continue from the last header seen
        if(i==visibleItem.size()){
            i=end;
        }

        // start equal to i means the group's header was the last header, so the group runs to the
        // end of the list.
        if(start==i){
            end=visibleItem.size()-1;
        }else{
            end=i-1;
        }

        return new int[]{start,end};

    }


    /**
     * Returns the non-header rows between the header titled like group and the next header, or
     * null when no header title matches. toggleGroup passes the full groups list so hidden rows
     * can be found. Example: for [A, x, y, B, z] and group A it returns [x, y].
     */
    public ArrayList<ProvisionFlow> collectGroupItems(ArrayList<ProvisionFlow> visibleItem, MenuItem group){

        boolean startCapture=false;
        int starPos=-1;
        ArrayList<ProvisionFlow> collectedItems=null;

        for(int i=0;i<visibleItem.size();i++){

            ProvisionFlow provisionFlow=visibleItem.get(i);

            // The step test keeps header rows out of the result, including the matching header
            // itself.
            if(startCapture  && provisionFlow.getCurrentStep()!=ProvisionFlow.STEP_FOUR){
                collectedItems.add(provisionFlow);
            }

            if(provisionFlow.getCurrentStep() == ProvisionFlow.STEP_FOUR){

                if(group.getTitle().equalsIgnoreCase(provisionFlow.getMenuItem().getTitle())){
                    startCapture=true;
                    collectedItems=new ArrayList<>();
                    starPos=i;
                }else{
                    startCapture=false;
                }

                // Headers before the match leave starPos at -1 and the match sets it to i, so only
                // a later header ends the loop.
                if(starPos==i || starPos==-1){
                    //group not found yet or just started: keep scanning
                }else{
                    break;
                }

            }

        }

        return collectedItems;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        final ProvisionFlow item=visibleItems.get(position);

       // Each cast relies on onCreateViewHolder having built the holder from the same step value.
       if(item.getCurrentStep()==ProvisionFlow.STEP_FOUR){

            final GroupHolder groupHolder=(GroupHolder) viewHolder;
            bindGroupHeader(groupHolder,item.getMenuItem());
        }else if(item.getCurrentStep()==ProvisionFlow.STEP_ONE){
            WifiHolder wifiHolder=(WifiHolder) viewHolder;

            bindWifiEntry(wifiHolder,item.getWifiDevice());

        }else if(item.getCurrentStep()==ProvisionFlow.STEP_TWO){

            DecisionHolder decisionHolder=(DecisionHolder) viewHolder;
            bindDecision(decisionHolder,item.getDecision());

        }else{
           NoItemHolder noItem=(NoItemHolder)viewHolder;
           noItem.emptyText.setText(item.getMessage().getText());
      }

    }

    private void bindDecision(DecisionHolder decisionHolder, final DeviceDecision decision){


        // A decision equal to Deny, ignoring case, is shown in the cancel color; any other value
        // uses the ok color.
        if(decision.getDecision().equalsIgnoreCase("Deny"))
            decisionHolder.decision.setTextColor(activity.getResources().getColor(R.color.cancel_button_color));
        else
            decisionHolder.decision.setTextColor(activity.getResources().getColor(R.color.ok_button_color));

            decisionHolder.decision.setText(decision.getDecision());
            decisionHolder.decisionTime.setText(decision.getExpiryTime());
            decisionHolder.ip.setText(decision.getIp());
            decisionHolder.deviceId.setText(decision.getDeviceId());
            decisionHolder.timeLeft.setText(decision.getStatus());

            decisionHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 3 marks the object passed as a DeviceDecision.
                    clickHandler.onAction(3,decision);
                }
            });


    }

    private void bindWifiEntry(WifiHolder wifiHolder, final WifiDevice wifiDevice){

        // Activation times arrive year first and are shown day first in the same 24-hour form.
        SimpleDateFormat serverFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {

            // If parsing throws, for example on a value that does not fit the server pattern, the
            // text is cleared, so a reused row shows no other device's time.
            wifiHolder.activationTime.setText(simpleDateFormat.format(serverFormat.parse(wifiDevice.getActivationTime())));

        }catch (Exception e){wifiHolder.activationTime.setText("");}

        wifiHolder.bssid.setText(wifiDevice.getBssid());
        wifiHolder.ssid.setText(wifiDevice.getSsid());

        wifiHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Code 2 marks the object passed as a WifiDevice.
                clickHandler.onAction(2,wifiDevice);
            }
        });
     }

    private void bindGroupHeader( GroupHolder groupHolder, final MenuItem group){

        groupHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap flips the group's checked state and refreshes the list, which rebinds
                // this header with its new styling.
                toggleGroup(group,true);

            }
        });

        groupHolder.titleText.setText(""+group.getTitle());
        // Called without action, toggleGroup only reads the checked flag: an open group gets the
        // up arrow, primary-colored background and white title, a closed one the down arrow,
        // gray-bordered background and black title.
        if(toggleGroup(group,false)){
            groupHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_up_white);
            groupHolder.header.setBackgroundResource(R.drawable.colorprimary_toprounded_bluestroke);
            groupHolder.titleText.setTextColor(activity.getResources().getColor(R.color.white_color));

        }else{

            groupHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_down_blue);
            groupHolder.header.setBackgroundResource(R.drawable.white_rectangle_rounded_gray_borders);
            groupHolder.titleText.setTextColor(activity.getResources().getColor(R.color.black_color));

        }

    }

    /**
     * Caches the header views: the layout that takes taps, the arrow icon and the title.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder{

        RelativeLayout header;
        ImageView arrowIcon;
        TextView titleText;
        public GroupHolder(@NonNull View itemView) {
            super(itemView);

            header=(RelativeLayout) itemView.findViewById(R.id.rel_title);
            arrowIcon=(ImageView)itemView.findViewById(R.id.img_drop);
            titleText=(TextView)itemView.findViewById(R.id.tv_title);
        }
    }

    public static class NoItemHolder extends RecyclerView.ViewHolder{

        TextView emptyText;
        public NoItemHolder(View view) {
            super(view);

            emptyText=(TextView)view.findViewById(R.id.tv_noItem);

        }
    }




    /**
     * Caches the decision row's five text views and its delete icon.
     */
    public  static class DecisionHolder extends  RecyclerView.ViewHolder{

        TextView ip,deviceId,decision,decisionTime,timeLeft;
        ImageView deleteIcon;

        public DecisionHolder(View view) {
            super(view);

            deleteIcon=(ImageView) view.findViewById(R.id.img_delete);
            ip=(TextView)view.findViewById(R.id.tv_ip);
            deviceId=(TextView)view.findViewById(R.id.tv_device_id);
            decision=(TextView)view.findViewById(R.id.tv_decesion);
            decisionTime=(TextView)view.findViewById(R.id.tv_decesion_time);
            timeLeft=(TextView)view.findViewById(R.id.tv_time_left);


        }
    }

    /**
     * Caches the Wi-Fi row's BSSID, SSID and activation time views and its delete icon.
     */
    public static class WifiHolder extends RecyclerView.ViewHolder{

        TextView bssid,ssid,activationTime;
        ImageView deleteIcon;

        public WifiHolder(View view) {
            super(view);

            deleteIcon=(ImageView) view.findViewById(R.id.img_delete);
            bssid=(TextView)view.findViewById(R.id.tv_bssid) ;
            ssid=(TextView)view.findViewById(R.id.tv_ssid);
            activationTime=(TextView)view.findViewById(R.id.tv_activation_time);

        }
    }

    public static class AccountHolder extends RecyclerView.ViewHolder{


        TextView appName,domain,org;
        ImageView deleteIcon;

        public AccountHolder(@NonNull View itemView) {
            super(itemView);

            appName=(TextView)itemView.findViewById(R.id.tv_app);
            domain=(TextView)itemView.findViewById(R.id.tv_domain);
            org=(TextView)itemView.findViewById(R.id.tv_org);
            deleteIcon=(ImageView)itemView.findViewById(R.id.img_delete);
        }
    }


}
