/*
 * Shows account entries as title rows, and a tap on a title inserts or removes a detail row for
 * that account right below it. The caller's list is copied into visibleAccounts, and only that
 * copy backs the rows. toggleAccount changes the copy on a tap, and binding also calls it just to
 * learn whether a title's detail row is already present. An entry's priority picks its row kind
 * through getItemViewType. Every delete icon passes action code 1 with the entry's settings to the
 * ClickHandler.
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
import app.model.AppSettings;
import app.model.SettingsEntry;
import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    Activity activity;
    /**
     * accounts keeps the list as given, and the adapter never modifies it; visibleAccounts starts
     * as an element-by-element copy and grows or shrinks as detail rows are toggled.
     */
    ArrayList<SettingsEntry> accounts,visibleAccounts;
    /**
     * A priority equal to titleType (0) marks a title row and any other priority a detail row; the
     * same numbers serve as view types.
     */
    public static int itemType=1,titleType=0;
    ClickHandler clickHandler;

    public AccountAdapter(Activity activity, ArrayList<SettingsEntry>accounts,ClickHandler clickHandler){

        this.activity=activity;
        this.accounts=accounts;

        this.visibleAccounts=new ArrayList<>();
        for(int i=0;i<accounts.size();i++){

            this.visibleAccounts.add(accounts.get(i));

        }
        this.clickHandler=clickHandler;
    }

    @Override
    public int getItemCount() {
        return visibleAccounts.size();

    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // For example, an entry built with priority 1, as toggleAccount builds detail entries,
        // yields itemType and so gets the detail layout.
        int priority=visibleAccounts.get(position).getPriority();

        if(priority==titleType){
            return titleType;
        }else{
            return itemType;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // Both layouts are inflated with a null parent, so the layout attributes on each file's
        // root view are not applied here.
        if(viewType==titleType){
            LayoutInflater titleInflater= LayoutInflater.from(viewGroup.getContext());
            view=titleInflater.inflate(R.layout.item_manageaccount_title,null,false);
            return new AccountTitleHolder(view);

        }else{

            LayoutInflater titleInflater= LayoutInflater.from(viewGroup.getContext());
            view=titleInflater.inflate(R.layout.item_manageaccount_desc,null,false);

            return new AccountDescHolder(view);
        }


    }

    // Returns whether the entry's detail row is already shown; with performAction it shows or hides that row.
    private boolean toggleAccount(final SettingsEntry settingsEntry,boolean performAction){

        // Entries match when user XML, domain name, app id value and license key are equal
        // ignoring case; all four must be non-null on the entry passed in. A match with a
        // different priority is the detail row and ends the scan, while a same-priority match,
        // normally the title itself, only records its index. Example: for rows [title A, title B],
        // toggling A matches at 0 and inserts a detail at 1; toggling again stops on that detail
        // at 1 and removes it.
        boolean present=false,add=true;
        int position=0;

        for(int i=0;i<visibleAccounts.size();i++){

            SettingsEntry prevSettings=visibleAccounts.get(i);

            AppSettings currentSettings=settingsEntry.getSettings(),prevSettingTemp=prevSettings.getSettings();

            if(currentSettings.getUserXml().equalsIgnoreCase(prevSettingTemp.getUserXml())
                    && currentSettings.getDomainName().equalsIgnoreCase(prevSettingTemp.getDomainName()) &&
                    currentSettings.getAppIdValue().equalsIgnoreCase(prevSettingTemp.getAppIdValue()) &&
                    currentSettings.getLicenseKey().equalsIgnoreCase(prevSettingTemp.getLicenseKey())){

                if(prevSettings.getPriority()!=settingsEntry.getPriority()){
                    present=true;
                    add=false;
                    position=i;
                    break;
                }
                position=i;
            }
        }

           if(performAction){

               if(add){   //not present

                   // The new detail entry shares the title's settings object, so both rows show
                   // the same account data.
                   SettingsEntry detailEntry=new SettingsEntry(itemType,settingsEntry.getSettings());

                   // When the title is the last row, position+1 equals the size and the entry is
                   // appended instead.
                   if((position+1)<visibleAccounts.size()){
                       visibleAccounts.add(position+1,detailEntry);
                   }else{
                       visibleAccounts.add(detailEntry);
                   }
                   notifyItemInserted(position+1);

               }else{
                   // position here is the detail row's index, not the title's, because the scan
                   // stopped on the detail entry.
                   visibleAccounts.remove(position);
                   notifyItemRemoved(position);

               }

               // The full refresh after the item notices makes the title rows rebind too, so each
               // re-reads whether its detail row is present.
               notifyDataSetChanged();

           }
        return present;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        final SettingsEntry settingsEntry=visibleAccounts.get(position);

        boolean expand=false;
        if(viewHolder instanceof AccountTitleHolder){

            AccountTitleHolder titleHolder=(AccountTitleHolder) viewHolder;
            titleHolder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAccount(settingsEntry,true);
                }
            });

            // The header shows the name resolved from the user XML rather than the raw value.
            titleHolder.titleText.setText(MyApplication.getInstance().resolveUsername(activity,settingsEntry.getSettings().getUserXml()));

            // With performAction false this only reports whether the detail row is present and
            // leaves the list unchanged.
            expand=toggleAccount(settingsEntry,false);

            if(expand){

                // In either state the delete icon sends action code 1 with the account's settings.
                titleHolder.deleteTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickHandler.onAction(1,settingsEntry.getSettings());
                    }
                });

            }else{
                titleHolder.deleteTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickHandler.onAction(1,settingsEntry.getSettings());
                    }
                });

            }

        }else{

            AccountDescHolder descHolder=(AccountDescHolder) viewHolder;

            // Concatenating with an empty string converts each value to text, so a null value
            // appears as the word null.
            descHolder.appName.setText(""+settingsEntry.getSettings().getApplication());
            descHolder.domain.setText(""+settingsEntry.getSettings().getDomainName());
            descHolder.org.setText(""+settingsEntry.getSettings().getOrganisation());

            // The handler receives the same code and settings from a detail row as from its title
            // row.
            descHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onAction(1,settingsEntry.getSettings());
                }
            });

        }


    }

    /**
     * Caches the title row's views so binding does not repeat the findViewById lookups.
     */
    public static class AccountTitleHolder extends RecyclerView.ViewHolder{

        ImageView dropIcon,deleteTopButton;
        TextView titleText;
        RelativeLayout header;

        public AccountTitleHolder(@NonNull View itemView) {
            super(itemView);

            header=(RelativeLayout)itemView.findViewById(R.id.rel_title);
            dropIcon=(ImageView)itemView.findViewById(R.id.img_drop);
            titleText=(TextView)itemView.findViewById(R.id.tv_title);
            deleteTopButton=(ImageView)itemView.findViewById(R.id.img_delete_top);
        }
    }

    public static class AccountDescHolder extends RecyclerView.ViewHolder{


        TextView appName,domain,org;
        ImageView deleteButton;

        public AccountDescHolder(@NonNull View itemView) {
            super(itemView);

            appName=(TextView)itemView.findViewById(R.id.tv_app);
            domain=(TextView)itemView.findViewById(R.id.tv_domain);
            org=(TextView)itemView.findViewById(R.id.tv_org);
            deleteButton=(ImageView)itemView.findViewById(R.id.img_delete);
        }
    }
}
