/*
 * Drives the policy management screen as an accordion list in a RecyclerView. allItems holds every
 * row built from the ApiResponse. displayItems starts with the header rows only (type 4), and a
 * header tap collapses everything and inserts that section's rows after it. View types 0–7 are
 * country policy, activated device, WiFi device, device decision, header, country toolbar, empty
 * message and IMAP switches. Delete icons go through showDeleteConfirm and
 * DeleteDeviceClickListener. The IMAP section reads and changes its state with encrypted requests
 * built the same way as deletes. selectedPosition lets the host open one section automatically.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.devicepolicy.ActivatedDevice;
import app.devicepolicy.AllowedCountryItem;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;
import app.devicepolicy.DeviceDecision;
import app.devicepolicy.ListItem;
import app.devicepolicy.MenuItem;
import app.devicepolicy.PopImapFlag;
import app.devicepolicy.WifiDevice;
import app.dialog.CountryPickerDialog;
import app.dialog.PeriodDialog;
import app.listener.OptionSelectListener;
import app.core.callback.ResultCallback;
import app.model.AppSettings;
import app.model.Message;

import com.velvaza.activity.AddCountryActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.DebugLog;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ManagePolicyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecyclerView recyclerView;
    Context context;
    ApiResponse policyData;
    /**
     * Every row built from the response. This class never adds or removes entries here; expanding
     * a section copies rows out of it.
     */
    ArrayList<ListItem> allItems;
    /**
     * Rows currently shown: the headers plus the rows of at most one open section, since every
     * header tap collapses all sections first.
     */
    ArrayList<ListItem> displayItems;
    OptionSelectListener listener;
    /**
     * -1 means no automatic expansion. Values 0–4 name a section by order (country, activated,
     * WiFi, trusted networks, IMAP), matched by title in autoExpandHeader. Any header tap resets
     * it to -1.
     */
    int selectedPosition = -1;
    /**
     * Set by IpCheckCallback and sent with activated-device deletes. It stays empty until a lookup
     * succeeds.
     */
    String deviceIp = "";

    public ManagePolicyAdapter(Context context, ApiResponse data, RecyclerView recyclerView, OptionSelectListener listener) {
        this.context = context;
        this.policyData = data;
        this.listener = listener;
        // Only header rows (type 4) are shown at first, so the list opens with every section
        // closed.
        this.allItems = data.getData().buildItems().getItems();
        displayItems = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getType() == 4) {
                displayItems.add(allItems.get(i));
            }
        }
        this.recyclerView = recyclerView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Posts a check for one bound header that clicks it when its title matches the section named
     * by selectedPosition. For example, 2 clicks only "MANAGE WIFI DEVICES". Posting runs the
     * click after the current bind, so the list is not restructured while a row is being bound.
     * The click resets selectedPosition to -1, so later binds click nothing. Exceptions are
     * printed and ignored.
     */
    protected void autoExpandHeader(final Handler handler, final PolicyHeaderViewHolder holder, final MenuItem item) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.invalidateItemDecorations();
                    if (selectedPosition != -1) {
                        if (selectedPosition == 0) {
                            if (item.getTitle().equalsIgnoreCase("USER COUNTRY POLICY")) {
                                holder.itemView.performClick();
                            }
                        } else if (selectedPosition == 1) {
                            if (item.getTitle().equalsIgnoreCase("MANAGE ACTIVATED DEVICES")) {
                                holder.itemView.performClick();
                            }
                        } else if (selectedPosition == 2) {
                            if (item.getTitle().equalsIgnoreCase("MANAGE WIFI DEVICES")) {
                                holder.itemView.performClick();
                            }
                        } else if (selectedPosition == 3) {
                            if (item.getTitle().equalsIgnoreCase("MANAGE TRUSTED NETWORKS")) {
                                holder.itemView.performClick();
                            }
                        } else if (selectedPosition == 4) {
                            if (item.getTitle().equalsIgnoreCase("MANAGE IMAP")) {
                                holder.itemView.performClick();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded; the row's own type is what onCreateViewHolder
        // receives.
        super.getItemViewType(position);
        return displayItems.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the row type. Each
        // value cast therefore expects the row's value to match its type: a type 1 row must hold
        // an ActivatedDevice.
        ListItem listItem = displayItems.get(position);
        Object value = listItem.getValue();
        int type = listItem.getType();
        if (holder instanceof PolicyHeaderViewHolder) {
            bindPolicyHeader((PolicyHeaderViewHolder) holder, (MenuItem) value);
        } else if (holder instanceof AddCountryViewHolder) {
            bindAddCountry((AddCountryViewHolder) holder, (AllowedCountryItem) value);
        } else if (holder instanceof CountryPolicyViewHolder) {
            bindCountryPolicy((CountryPolicyViewHolder) holder, (CountryPolicy) value);
        } else if (holder instanceof ActivatedDeviceViewHolder) {
            bindActivatedDevice((ActivatedDeviceViewHolder) holder, (ActivatedDevice) value);
        } else if (holder instanceof WifiDeviceViewHolder) {
            bindWifiDevice((WifiDeviceViewHolder) holder, (WifiDevice) value);
        } else if (holder instanceof DeviceDecisionViewHolder) {
            bindDeviceDecision((DeviceDecisionViewHolder) holder, (DeviceDecision) value);
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).emptyText.setText(((Message) value).getText());
        } else if (holder instanceof ImapViewHolder) {
            bindImapSwitch((ImapViewHolder) holder, (PopImapFlag) value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v1;
        // Each of types 0–7 gets its own layout and holder. Any other type falls back to a header
        // row.
        switch (type) {
            case 0:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_imposed, parent, false);
                return new CountryPolicyViewHolder(v1);
            case 1:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activated_devices, parent, false);
                return new ActivatedDeviceViewHolder(v1);
            case 2:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_devices, parent, false);
                return new WifiDeviceViewHolder(v1);
            case 3:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_decesions, parent, false);
                return new DeviceDecisionViewHolder(v1);
            case 4:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_managepolicy, parent, false);
                return new PolicyHeaderViewHolder(v1);
            case 5:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addcountry, parent, false);
                return new AddCountryViewHolder(v1);
            case 6:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_itemsfound, parent, false);
                return new EmptyViewHolder(v1);
            case 7:
                v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popimap, parent, false);
                return new ImapViewHolder(v1);
        }
        v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_managepolicy, parent, false);
        return new PolicyHeaderViewHolder(v1);
    }

    /**
     * Header row: the title, an arrow showing open or closed, and a background that
     * bindPolicyHeader swaps.
     */
    public static class PolicyHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headingText;
        ImageView expandArrow;
        RelativeLayout headerLayout;

        public PolicyHeaderViewHolder(View itemView) {
            super(itemView);
            headingText = (TextView) itemView.findViewById(R.id.tv_heading);
            expandArrow = (ImageView) itemView.findViewById(R.id.img_expand_arrow);
            headerLayout = itemView.findViewById(R.id.rel_bg_hadings);
        }
    }

    /**
     * Toolbar of the country section: add a country, edit the period of ticked countries, or
     * delete them.
     */
    public static class AddCountryViewHolder extends RecyclerView.ViewHolder {
        ImageView addButton, editDateButton, deleteButton;

        public AddCountryViewHolder(View itemView) {
            super(itemView);
            addButton = (ImageView) itemView.findViewById(R.id.img_country_add_btn);
            editDateButton = (ImageView) itemView.findViewById(R.id.img_edit_date);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_country);
        }
    }

    /**
     * One country policy: name, tick box and the From/To period.
     */
    public static class CountryPolicyViewHolder extends RecyclerView.ViewHolder {
        TextView timeStampText, itemNameText;
        CheckBox checkBox;

        public CountryPolicyViewHolder(View itemView) {
            super(itemView);
            timeStampText = (TextView) itemView.findViewById(R.id.tv_time_stamp);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_country);
            itemNameText = (TextView) itemView.findViewById(R.id.chk_country_item_name);
        }
    }

    /**
     * One activated device, including its IP and trusted or untrusted network label, with a delete
     * icon.
     */
    public static class ActivatedDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameText, deviceIdText, activationTimeText, ipText, networkText;
        ImageView deleteButton;

        public ActivatedDeviceViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete);
            deviceNameText = (TextView) itemView.findViewById(R.id.tv_device_name);
            deviceIdText = (TextView) itemView.findViewById(R.id.tv_device_id);
            activationTimeText = (TextView) itemView.findViewById(R.id.tv_activation_time);
            ipText = (TextView) itemView.findViewById(R.id.tv_ip);
            networkText = (TextView) itemView.findViewById(R.id.tv_network);
        }
    }

    /**
     * One WiFi device: SSID, BSSID and activation time, with a delete icon.
     */
    public static class WifiDeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        TextView ssidText, bssidText, activationTimeText;

        public WifiDeviceViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete);
            bssidText = (TextView) itemView.findViewById(R.id.tv_bssid);
            ssidText = (TextView) itemView.findViewById(R.id.tv_ssid);
            activationTimeText = (TextView) itemView.findViewById(R.id.tv_activation_time);
        }
    }

    /**
     * One device decision: IP, device ID, decision, its status, expiry and a delete icon.
     */
    public static class DeviceDecisionViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        TextView ipText, deviceIdText, decisionText, timeLeftText, decisionTimeText;

        public DeviceDecisionViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete);
            ipText = (TextView) itemView.findViewById(R.id.tv_ip);
            deviceIdText = (TextView) itemView.findViewById(R.id.tv_device_id);
            decisionText = (TextView) itemView.findViewById(R.id.tv_decesion);
            decisionTimeText = (TextView) itemView.findViewById(R.id.tv_decesion_time);
            timeLeftText = (TextView) itemView.findViewById(R.id.tv_time_left);
        }
    }

    /**
     * Placeholder row whose text expandSection sets for an empty section.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_noItem);
        }
    }

    /**
     * Holds both switches. bindImapSwitch sets both states but gives a label and listener only to
     * the IMAP one.
     */
    public static class ImapViewHolder extends RecyclerView.ViewHolder {
        TextView imapLabel, pLabel;
        SwitchCompat imapSwitch, pSwitch;

        public ImapViewHolder(View itemView) {
            super(itemView);
            pSwitch = (SwitchCompat) itemView.findViewById(R.id.pSwitch);
            imapSwitch = (SwitchCompat) itemView.findViewById(R.id.iSwitch);
            imapLabel = (TextView) itemView.findViewById(R.id.tv_i);
            pLabel = (TextView) itemView.findViewById(R.id.tv_p);
        }
    }

    /**
     * Walks displayItems from the end. Header rows stay but are marked closed; every other row is
     * removed, and country rows are unticked first so no earlier selection survives. index ends at
     * the lowest removed position, or 0 if nothing was removed. For example, with headers at 0 and
     * 4 and section rows at 1–3, positions 3, 2 and 1 go, and index ends at 1.
     */
    private void collapseSections(RecyclerView.ViewHolder holder) {
        int index = 0;
        for (int i = displayItems.size() - 1; i >= 0; i--) {
            if (displayItems.get(i).getType() == 4) {
                ((MenuItem) displayItems.get(i).getValue()).setChecked(false);
                continue;
            } else if (displayItems.get(i).getType() == 0) {
                ((CountryPolicy) displayItems.get(i).getValue()).setEnabled(false);
            }
            index = i;
            displayItems.remove(i);
        }
        notifyItemRemoved(index);
    }

    /**
     * Copies the named section's rows from allItems, in their order, and inserts them just after
     * that section's header. Country takes types 0 and 5, activated devices 1, WiFi 2, trusted
     * networks 3 and IMAP 7. The fixed positions assume a collapsed list with headers in that
     * order, so header k sits at k: opening WiFi inserts at 3, after header 2.
     */
    private void expandSection(String type, RecyclerView.ViewHolder holder, MenuItem item) {
        ArrayList<ListItem> dataList = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (type.equalsIgnoreCase("USER COUNTRY POLICY")) {
                if (allItems.get(i).getType() == 0 || allItems.get(i).getType() == 5) {
                    dataList.add(allItems.get(i));
                }
            } else if (type.equalsIgnoreCase("MANAGE ACTIVATED DEVICES")) {
                if (allItems.get(i).getType() == 1) {
                    dataList.add(allItems.get(i));
                }
            } else if (type.equalsIgnoreCase("MANAGE WIFI DEVICES")) {
                if (allItems.get(i).getType() == 2) {
                    dataList.add(allItems.get(i));
                }
            } else if (type.equalsIgnoreCase("MANAGE TRUSTED NETWORKS")) {
                if (allItems.get(i).getType() == 3) {
                    dataList.add(allItems.get(i));
                }
            } else if (type.equalsIgnoreCase("MANAGE IMAP")) {
                if (allItems.get(i).getType() == 7) {
                    dataList.add(allItems.get(i));
                }
            }
        }
        // One empty-message row is built up front. Its text is replaced per section before it is
        // added.
        Message message = new Message();
        message.setText("Oops no item found!");
        ListItem noItemFoundListItem = new ListItem();
        noItemFoundListItem.setType(6);
        noItemFoundListItem.setValue(message);
        if (type.equalsIgnoreCase("USER COUNTRY POLICY")) {
            // The country section counts as empty at size 1 rather than 0. The single row is
            // expected to be the toolbar (type 5), so the toolbar stays and the message follows
            // it.
            if (dataList.size() == 1) {
                message.setText("No country added!");
                dataList.add(noItemFoundListItem);
            }
            displayItems.addAll(1, dataList);
            // The click handler calls notifyDataSetChanged afterwards, which redraws every row
            // whatever this single-item notice says.
            notifyItemInserted(1);
            recyclerView.scrollToPosition(0);
        } else if (type.equalsIgnoreCase("MANAGE ACTIVATED DEVICES")) {
            if (dataList.size() == 0) {
                message.setText("No activated device found!");
                dataList.add(noItemFoundListItem);
            }
            displayItems.addAll(2, dataList);
            notifyItemInserted(2);
            recyclerView.scrollToPosition(1);
        } else if (type.equalsIgnoreCase("MANAGE WIFI DEVICES")) {
            if (dataList.size() == 0) {
                message.setText("No Temporary WiFi Networks Available!");
                dataList.add(noItemFoundListItem);
            }
            displayItems.addAll(3, dataList);
            notifyItemInserted(3);
            recyclerView.scrollToPosition(2);
        } else if (type.equalsIgnoreCase("MANAGE TRUSTED NETWORKS")) {
            if (dataList.size() == 0) {
                message.setText("No Trusted Network found!");
                dataList.add(noItemFoundListItem);
            }
            displayItems.addAll(4, dataList);
            notifyItemInserted(4);
            recyclerView.scrollToPosition(3);
        } else if (type.equalsIgnoreCase("MANAGE IMAP")) {
            if (dataList.size() == 0) {
                message.setText("No Settings Found For Your Device");
                dataList.add(noItemFoundListItem);
            }
            // IMAP sits under the fifth header, so its rows go in at 5.
            displayItems.addAll(5, dataList);
            notifyItemInserted(5);
            recyclerView.scrollToPosition(4);
            // Opening IMAP also asks the server for the current state. The reply updates the
            // switch row only if the section is still open when it arrives.
            requestImapStatus();
        }
    }

    private void bindPolicyHeader(PolicyHeaderViewHolder holder, final MenuItem item) {
        holder.headingText.setText("" + item.getTitle());
        // The MenuItem's checked state is the section's open state. An open header shows the up
        // arrow on the blue background.
        if (item.isChecked()) {
            holder.expandArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            holder.headerLayout.setBackground(context.getResources().getDrawable(R.drawable.blue_rectangle));
        } else {
            holder.expandArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            holder.headerLayout.setBackground(context.getResources().getDrawable(R.drawable.white_translucent_rounded));
        }
        // Each bind while a position is pending schedules another check, so a header may be
        // checked several times until one click clears selectedPosition.
        if (selectedPosition != -1) {
            autoExpandHeader(new Handler(), holder, item);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing here stops autoExpandHeader from reopening a section on the binds this
                // click triggers.
                selectedPosition = -1;
                // Every tap collapses all sections first, so at most one stays open. Tapping an
                // open header just closes it. Tapping a closed one opens it and reports its title
                // to the listener, if any.
                if (item.isChecked()) {
                    collapseSections(holder);
                    item.setChecked(false);
                } else {
                    collapseSections(holder);
                    item.setChecked(true);
                    if (item.getTitle().equalsIgnoreCase("USER COUNTRY POLICY")) {
                        if (listener != null) {
                            listener.onOptionSelected("USER COUNTRY POLICY");
                        }
                        expandSection("USER COUNTRY POLICY", holder, item);
                    } else if (item.getTitle().equalsIgnoreCase("MANAGE ACTIVATED DEVICES")) {
                        if (listener != null) {
                            listener.onOptionSelected("MANAGE ACTIVATED DEVICES");
                        }
                        expandSection("MANAGE ACTIVATED DEVICES", holder, item);
                    } else if (item.getTitle().equalsIgnoreCase("MANAGE WIFI DEVICES")) {
                        if (listener != null) {
                            listener.onOptionSelected("MANAGE WIFI DEVICES");
                        }
                        expandSection("MANAGE WIFI DEVICES", holder, item);
                    } else if (item.getTitle().equalsIgnoreCase("MANAGE TRUSTED NETWORKS")) {
                        if (listener != null) {
                            listener.onOptionSelected("MANAGE TRUSTED NETWORKS");
                        }
                        expandSection("MANAGE TRUSTED NETWORKS", holder, item);
                    } else if (item.getTitle().equalsIgnoreCase("MANAGE IMAP")) {
                        if (listener != null) {
                            listener.onOptionSelected("MANAGE IMAP");
                        }
                        expandSection("MANAGE IMAP", holder, item);
                    }
                }
                // The full refresh redraws header arrows and backgrounds after the rows change.
                notifyDataSetChanged();
            }
        });
    }

    private void bindCountryPolicy(CountryPolicyViewHolder holder, final CountryPolicy countryPolicy) {
        holder.itemNameText.setText("" + countryPolicy.getCountry());
        // Reorders the period from year-month-day to day-month-year, keeping hours and minutes,
        // and shows it on two lines.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            String fromTime = displayFormat.format(serverFormat.parse(countryPolicy.getT1()));
            String toTime = displayFormat.format(serverFormat.parse(countryPolicy.getT2()));
            Log.d("country logss", "countryPolicyImposedLogic: " + fromTime + "   " + toTime);
            holder.timeStampText.setText("From " + fromTime + System.getProperty("line.separator") + "To " + toTime);
        } catch (Exception e) {
            // unparseable times clear the text, so a reused row shows no other country's period
            holder.timeStampText.setText("");
        }
        // The tick follows the CountryPolicy's own enabled flag, so a reused row always shows this
        // country's state.
        if (countryPolicy.isEnabled()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A tap flips the enabled flag on the CountryPolicy object, which getSelectedCountries
        // reads later. The refresh makes the box follow the flag.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("addCountryLogic 2", "onClick: " + v.toString());
                if (countryPolicy.isEnabled()) {
                    countryPolicy.setEnabled(false);
                } else {
                    countryPolicy.setEnabled(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Collects the ticked country rows currently displayed, so only an open country section yields
     * any. Before checking the tick, it copies T1 into the label and T2 into the note of every
     * country row, ticked or not. A row whose value fails the cast is printed and skipped.
     */
    private ArrayList<CountryPolicy> getSelectedCountries() {
        ArrayList<CountryPolicy> dataList = new ArrayList<>();
        CountryPolicy item;
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getType() == 0) {
                try {
                    item = (CountryPolicy) displayItems.get(i).getValue();
                    item.setLabel(item.getT1());
                    item.setNote(item.getT2());
                    if (item.isEnabled()) {
                        dataList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }

    private void bindActivatedDevice(ActivatedDeviceViewHolder holder, final ActivatedDevice device) {
        holder.ipText.setText(device.getIp());
        // An ipType of "1" shows TRUSTED in the OK colour; any other value shows UNTRUSTED in the
        // cancel colour.
        if (device.getIpType().equalsIgnoreCase("1")) {
            holder.networkText.setText("TRUSTED");
            holder.networkText.setTextColor(context.getResources().getColor(R.color.ok_button_color));
        } else {
            holder.networkText.setText("UNTRUSTED");
            holder.networkText.setTextColor(context.getResources().getColor(R.color.cancel_button_color));
        }
        holder.activationTimeText.setText(device.getActivationTime());
        holder.deviceIdText.setText(device.getDeviceId());
        holder.deviceNameText.setText(device.getMobileType());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 sends this device through the IP lookup before any request is made.
                showDeleteConfirm(context, 1, device);
            }
        });
    }

    private void bindWifiDevice(WifiDeviceViewHolder holder, final WifiDevice device) {
        holder.activationTimeText.setText(device.getActivationTime());
        holder.bssidText.setText(device.getBssid());
        holder.ssidText.setText(device.getSsid());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 2 also blanks the stored public IP once the request is built.
                showDeleteConfirm(context, 2, device);
            }
        });

    }

    private void bindDeviceDecision(DeviceDecisionViewHolder holder, final DeviceDecision deviceDecision) {
        // A decision of "Deny", ignoring case, gets the cancel colour; every other decision gets
        // the OK colour. The status field fills the decision-time text.
        if (deviceDecision.getDecision().equalsIgnoreCase("Deny")) {
            holder.decisionText.setTextColor(context.getResources().getColor(R.color.cancel_button_color));
        } else {
            holder.decisionText.setTextColor(context.getResources().getColor(R.color.ok_button_color));
        }
        holder.decisionText.setText(deviceDecision.getDecision());
        holder.decisionTimeText.setText(deviceDecision.getStatus());
        holder.ipText.setText(deviceDecision.getIp());
        holder.deviceIdText.setText(deviceDecision.getDeviceId());
        holder.timeLeftText.setText(deviceDecision.getExpiryTime());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 3 sends this decision's IP as the key of the request.
                showDeleteConfirm(context, 3, deviceDecision);
            }
        });
    }

    private void bindAddCountry(AddCountryViewHolder holder, final AllowedCountryItem country) {
        // Add starts AddCountryActivity in a new task and passes the whole response as Gson JSON
        // under PROM_RESPONSE_KEY.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.PROM_RESPONSE_KEY, new Gson().toJson(policyData));
                MyApplication.getInstance().startActivityNewTask(context, AddCountryActivity.class, bundle);
            }
        });
        holder.editDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit picker gets the ticked countries first, then every country in the
                // response whose flag is not set. All countries appear, with the ticked ones
                // leading. With nothing ticked, only a toast is shown.
                ArrayList<CountryPolicy> dataList = getSelectedCountries();
                if (dataList.size() > 0) {
                    for (int i = 0; i < policyData.getData().getCountries().size(); i++) {
                        CountryPolicy countryPolicy = policyData.getData().getCountries().get(i);
                        if (!countryPolicy.isEnabled()) {
                            dataList.add(countryPolicy);
                        }
                    }
                    new CountryPickerDialog(context, dataList, true).show();
                } else {
                    Toast.makeText(context, R.string.please_select, Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole ticked list goes through as one action-0 item, so a single request
                // carries every selected ucmId.
                ArrayList<CountryPolicy> dataList = getSelectedCountries();
                if (dataList.size() > 0) {
                    showDeleteConfirm(context, 0, dataList);
                } else {
                    Toast.makeText(context, R.string.please_select, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindImapSwitch(ImapViewHolder holder, PopImapFlag flag) {
        // The stored flag stays as it is until the server confirms. The listener compares the
        // switch with that flag and opens the dialog only when they differ, so a switch that
        // already matches asks nothing.
        holder.imapSwitch.setChecked(flag.isImapEnabled());
        holder.pSwitch.setChecked(flag.isPopEnabled());
        holder.imapLabel.setText("IMAP DISABLE/ENABLE ");
        holder.imapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if ((!isChecked && flag.isImapEnabled()) || (isChecked && !flag.isImapEnabled())) {
                confirmImapChange(flag);
            }
        });
    }

    private void confirmImapChange(PopImapFlag flag) {
        // The question follows the stored flag, not the switch position. Yes requests the opposite
        // of the stored state. No writes the stored state back and refreshes, which moves the
        // switch back to where it was.
        String msg = flag.isImapEnabled() ?
                "Are you sure you want to disable IMAP?" :
                "Are you sure you want to enable IMAP?";
        new AlertDialog.Builder(context)
                .setTitle("Manage IMAP")
                .setMessage(msg)
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    updateImapStatus(!flag.isImapEnabled());
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    notifyImapChanged(flag.isImapEnabled());
                })
                .create()
                .show();
    }

    /**
     * Sets the IMAP flag on every displayed IMAP row and refreshes once per match. With the
     * section closed nothing matches, so a late server reply changes nothing.
     */
    private void notifyImapChanged(boolean enabled) {
        for (int i = 0; i < displayItems.size(); i++) {
            ListItem item = displayItems.get(i);
            if (item.getType() == 7 && item.getValue() instanceof PopImapFlag) {
                PopImapFlag flag = (PopImapFlag) item.getValue();
                flag.setImapEnabled(enabled);
                notifyDataSetChanged(); // update UI
            }
        }
    }

    /**
     * Sends the requested IMAP state using the same challenge and AES scheme as deletes. A "true"
     * or "false" reply that matches the request confirms it. Any mismatch, other text or failed
     * validation sets the flag to the opposite of the request. For example, asking to enable and
     * getting "false" leaves IMAP off and shows a failure toast.
     */
    private void updateImapStatus(boolean enabled) {
        AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);
        String serverUrl = "", encryptedServerUrl = "";
        if (currentAccount.getSecureFlagInt() == 0) {
            serverUrl = "http://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_updateUserPopImap.action";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            encryptedServerUrl = "https://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_updateUserPopImap.action";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            serverUrl = encryptedServerUrl;
        }
        try {
            String challengeString = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            String challengeResponse = Base64.encodeToString(rsaHelper.encryptWithPublicKey(challengeString, currentAccount.getPublicKey()), Base64.NO_WRAP);
            AesCipher aesUtil = new AesCipher();
            String aesKey = AesCipher.sha256Prefix(challengeString, 32);

            JSONObject obj = new JSONObject();
            // "emaiId" is the key the request uses. Its value is the preference stored under the
            // account's license key.
            obj.put("emaiId", MyApplication.getInstance().getStringPref(currentAccount.getLicenseKey(), context));
            obj.put("attributeKey", "IMAP");
            // attributeValue carries the boolean the user asked for, not the current state.
            obj.put("attributeValue", enabled);
            obj.put("licenseId", currentAccount.getLicenseId());

            String encryptedPayload = aesUtil.encrypt(obj.toString(), aesKey);
            JSONObject object = new JSONObject();
            object.put("challengeResponse", challengeResponse);
            object.put("payload", encryptedPayload);
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            serverUrl = serverUrl + MyApplication.getInstance().buildQueryString(object);
            AsyncTask<String, Integer, String> serverRequestTask = new ServerRequestTask(context,
                    serverUrl, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        DebugLog.log("Update TAG", "" + result);
                        // A rejected reply gets no toast here, but the switch still returns to the
                        // state before the request.
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            notifyImapChanged(!enabled);
                            return;
                        }
                        if (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("false")) {
                            boolean serverResult = Boolean.parseBoolean(result);
                            // if server confirms the toggle
                            if ((serverResult && enabled) || (!serverResult && !enabled)) {
                                notifyImapChanged(enabled);
                            } else {
                                notifyImapChanged(!enabled);
                                MyApplication.getInstance().showToastWithPrefix(context, "Failed to update user decision.", "(KA-4061)");
                            }

                        } else {
                            notifyImapChanged(!enabled);
                            MyApplication.getInstance().showToastWithPrefix(context, result, "(KA-4062)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while handling the reply shows the raw result. The switch is
                        // left wherever it was.
                        Toast.makeText(context, "(KA-4102) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    true, currentAccount.getSecureFlagInt() == 1, true);
            serverRequestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the current IMAP state with the same key derivation as the other
     * requests. "true" or "false" is written to the displayed switch row. Other validated text is
     * toasted with its code, and a rejected reply leaves the switch alone.
     */
    private void requestImapStatus() {
        AppSettings currentAccount = MyApplication.getInstance().getCurrentAccount(context);
        String serverUrl = "", encryptedServerUrl = "";
        if (currentAccount.getSecureFlagInt() == 0) {
            serverUrl = "http://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_checkImapStatus.action";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            encryptedServerUrl = "https://" + currentAccount.getAppIp() + ":" + currentAccount.getAppPort() +
                    "/mfid/requestSession_checkImapStatus.action";
        }
        if (currentAccount.getSecureFlagInt() == 1) {
            serverUrl = encryptedServerUrl;
        }
        try {
            String challengeString = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            String challengeResponse = Base64.encodeToString(rsaHelper.encryptWithPublicKey(challengeString, currentAccount.getPublicKey()), Base64.NO_WRAP);
            AesCipher aesUtil = new AesCipher();
            String aesKey = AesCipher.sha256Prefix(challengeString, 32);

            JSONObject obj = new JSONObject();
            // Only the email preference is sent; the server's reply supplies the state.
            obj.put("emaiId", MyApplication.getInstance().getStringPref(currentAccount.getLicenseKey(), context));

            String encryptedPayload = aesUtil.encrypt(obj.toString(), aesKey);
            JSONObject object = new JSONObject();
            object.put("challengeResponse", challengeResponse);
            object.put("payload", encryptedPayload);
            object.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            serverUrl = serverUrl + MyApplication.getInstance().buildQueryString(object);
            AsyncTask<String, Integer, String> serverRequestTask = new ServerRequestTask(context,
                    serverUrl, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        DebugLog.log("Check TAG", "" + result);
                        if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                            return;
                        }
                        if (result.equalsIgnoreCase("true")) {
                            notifyImapChanged(true);
                        } else if (result.equalsIgnoreCase("false")) {
                            notifyImapChanged(false);
                        } else {
                            MyApplication.getInstance().showToastWithPrefix(context, result, "(KA-4054)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "(KA-4054) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    true, currentAccount.getSecureFlagInt() == 1, true);
            serverRequestTask.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First confirmation for every delete icon in the list. An activated device gets a prompt
     * naming its device ID, and every other action gets a generic question. Accept hands the
     * action and item to a new DeleteDeviceClickListener, which closes this dialog itself. Deny
     * only closes it.
     */
    public void showDeleteConfirm(final Context context, final int actionType, final Object item) {
        final PeriodDialog periodDialog = new PeriodDialog(context, 2);
        periodDialog.show();
        periodDialog.getHead().setText("");
        if (actionType == 1) {
            ActivatedDevice device = (ActivatedDevice) item;
            periodDialog.getSubHead().setText("Do you want to delete device ID \"" + device.getDeviceId() + "\"?");
        } else {
            periodDialog.getSubHead().setText("Are you sure you want to delete?");
        }
        periodDialog.getAcceptIcon().setOnClickListener(new DeleteDeviceClickListener(this, periodDialog, actionType, context, item));
        periodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodDialog.dismiss();
            }
        });
    }
}
