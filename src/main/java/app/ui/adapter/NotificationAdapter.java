package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DeviceInfo;
import com.gov.in.R;

import java.util.ArrayList;

/**
 * Shows each DeviceInfo as a row. The first line is the formatted date plus the part of the date
 * time before "GMT", the title is the user name, and the content is the organization.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

     private Context context;
     private ArrayList<DeviceInfo> notifications;

    public NotificationAdapter(Context context,ArrayList<DeviceInfo> notifications){


        this.context=context;
        this.notifications=notifications;
    }
    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {

        ArrayList<DeviceInfo> items= notifications;
        // Binding does nothing when the list is null or the position is past its end.
        if(items!=null && position<items.size()){

            DeviceInfo item=notifications.get(position);
            // For example, date "12" with date time "10:00 GMT+1" shows "12 10:00 ". A date time
            // without "GMT" is shown whole.
            holder.dateTime.setText(item.getFormattedDate()+" "+item.getDateTime().split("GMT", -1)[0]);
            holder.title.setText(item.getUserName());
            holder.content.setText(item.getOrganization());

        }
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the context given to the adapter, not the parent's.
        View v= LayoutInflater.from(context).inflate(R.layout.notification_row_item,parent,false);
        return new NotificationHolder(v);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class NotificationHolder extends RecyclerView.ViewHolder{

        private TextView dateTime,content,title;
        public NotificationHolder(View view){
            super(view);

            dateTime=(TextView) view.findViewById(R.id.dateTime);
            content=(TextView)view.findViewById(R.id.content);
            title=(TextView)view.findViewById(R.id.title);

        }
    }
}
