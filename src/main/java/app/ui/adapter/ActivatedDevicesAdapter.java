/*
 * Shows activated devices in a RecyclerView. Rows are read straight from the presenter's current
 * API response rather than from a list the adapter keeps, so the count and each bound row reflect
 * whatever that response holds at the moment. Binding fills in the device id, name, formatted
 * activation time, IP visibility and a trusted or untrusted network label. It also wires a delete
 * icon that passes the device and the current device count back to the presenter, while the host
 * fragment supplies resources for colors and is passed along on clicks.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;

import java.text.SimpleDateFormat;

import app.devicepolicy.ActivatedDevice;
import app.fragment.ActivatedDeviceFragment;
import app.core.listener.FragmentHost;

public class ActivatedDevicesAdapter extends RecyclerView.Adapter<ActivatedDevicesAdapter.ActivatedDeviceViewHolder> {
    /**
     * Used for getResources() when coloring the network label, and passed as the first argument of
     * onAccountAction.
     */
    ActivatedDeviceFragment host;
    /**
     * Holds the data: the device list is fetched from it again on every count, every bind and
     * every click.
     */
    FragmentHost presenter;
    private static int counter;

    public ActivatedDevicesAdapter(ActivatedDeviceFragment fragment, FragmentHost fragmentHost) {
        this.host = fragment;
        this.presenter = fragmentHost;
    }

    private void bindDevice(ActivatedDeviceViewHolder holder, ActivatedDevice device) {
        // getIp() must not be null. An empty string hides the label, the dot and the value
        // together, so no label is left without a value. The else branch shows all three again
        // because a recycled row may have hidden them earlier.
        if (device.getIp().isEmpty()) {
            holder.ipLabelText.setVisibility(View.GONE);
            holder.ipText.setVisibility(View.GONE);
            holder.ipDotText.setVisibility(View.GONE);
        } else {
            holder.ipLabelText.setVisibility(View.VISIBLE);
            holder.ipText.setVisibility(View.VISIBLE);
            holder.ipDotText.setVisibility(View.VISIBLE);
            holder.ipText.setText(device.getIp());
        }
        // Only an ipType of "1" counts as trusted. Any other value, including an empty one, shows
        // UNTRUSTED in the cancel color, and a null ipType throws.
        if (device.getIpType().equalsIgnoreCase("1")) {
            holder.networkText.setText("TRUSTED");
            holder.networkText.setTextColor(this.host.getResources().getColor(R.color.ok_button_color));
        } else {
            holder.networkText.setText("UNTRUSTED");
            holder.networkText.setTextColor(this.host.getResources().getColor(R.color.cancel_button_color));
        }
        // Reorders the date from year-first to day-first while keeping the time of day. If parsing
        // fails, the exception is swallowed and the text is cleared.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            holder.activationTimeText.setText(simpleDateFormat.format(inputFormat.parse(device.getActivationTime())));
        } catch (Exception ignored) {
            holder.activationTimeText.setText("");
        }
        // The name field shows the mobile type returned by the device.
        holder.deviceIdText.setText(device.getDeviceId());
        holder.deviceNameText.setText(device.getMobileType());
        // A new listener is set on each bind and captures this row's device, so a recycled view
        // never acts on the device it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The last argument is the list size read at click time. If three devices are
                // listed when the icon is tapped, it passes 3, even if the list changed after the
                // row was bound.
                presenter.onAccountAction(host, 0, device, presenter.getApiResponse().getData().getDevices().size());
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull ActivatedDeviceViewHolder activatedDeviceViewHolder, int position) {
        // The position indexes the presenter's list directly, so it must be the same list that
        // getItemCount measured. Unlike getItemCount, this path has no null checks.
        bindDevice(activatedDeviceViewHolder, this.presenter.getApiResponse().getData().getDevices().get(position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public ActivatedDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ActivatedDeviceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activated_devices, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A missing link anywhere in the presenter, response, data, devices chain yields zero
        // rows, so nothing is bound until the full chain is present.
        if (this.presenter == null || this.presenter.getApiResponse() == null || this.presenter.getApiResponse().getData() == null || this.presenter.getApiResponse().getData().getDevices() == null) {
            return 0;
        }
        return this.presenter.getApiResponse().getData().getDevices().size();
    }

    public static class ActivatedDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView activationTimeText;
        ImageView deleteButton;
        TextView deviceIdText;
        TextView deviceNameText;
        TextView ipDotText;
        TextView ipLabelText;
        TextView ipText;
        TextView networkText;

        /**
         * Looks up each child view once per inflated row, so binding does not repeat findViewById
         * calls.
         */
        public ActivatedDeviceViewHolder(View view) {
            super(view);
            this.deleteButton = (ImageView) view.findViewById(R.id.img_delete);
            this.deviceNameText = (TextView) view.findViewById(R.id.tv_device_name);
            this.deviceIdText = (TextView) view.findViewById(R.id.tv_device_id);
            this.activationTimeText = (TextView) view.findViewById(R.id.tv_activation_time);
            this.ipText = (TextView) view.findViewById(R.id.tv_ip);
            this.networkText = (TextView) view.findViewById(R.id.tv_network);
            this.ipLabelText = (TextView) view.findViewById(R.id.iptxt);
            this.ipDotText = (TextView) view.findViewById(R.id.iptxtdot);
        }
    }
}
