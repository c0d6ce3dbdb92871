/*
 * Shows stored accounts as selectable text rows and reports the tapped position through
 * IntListener. Accounts with a non-empty server address are shown with their name and domain, and
 * the one whose autoId matches the current account is highlighted in blue. Accounts without a
 * server address get the other view type and are collapsed to zero size, so they take no space but
 * keep their positions in the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import app.callback.IntListener;
import app.model.AppSettings;

import java.util.ArrayList;
import java.util.Objects;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    /**
     * Both view types inflate the same layout. Only the layout parameters set in onBindViewHolder
     * differ.
     */
    int itemViewType = 1, headerViewType = 2;
    ArrayList<AppSettings> accounts;

    IntListener listener;
    Context context;

    /**
     * Storing context and accounts.
     */
    public TextListAdapter(Context context, ArrayList<AppSettings> accounts, IntListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Create View for item_simpletextview.xml
     */
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simpletextview, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * Mapping Data to UI before displaying.
     */
    @Override
    public void onBindViewHolder(final TextViewHolder holder, int position) {
        if (getItemViewType(position) == itemViewType) {
            final AppSettings item = accounts.get(position);
            holder.title.setText(MyApplication.getInstance().resolveUsername(context,item.getUserXml()) + "\n" + "(" + item.getDomainName() + "-" + item.getApplication() + ")");
            // Objects.equals compares the IDs null-safely, so the current account's row is blue
            // and all others gray.
            if (Objects.equals(MyApplication.getInstance().getCurrentAccount(context).getAutoId(), item.getAutoId())) {
                holder.title.setTextColor(context.getResources().getColor(R.color.fonts_blue_color));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.fonts_gray_color));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position at click time is passed on, so the listener must index
                    // the same list this adapter holds.
                    listener.onSelected(holder.getLayoutPosition());
                }
            });
            // Full-size parameters are set again on each item bind, because a holder last used for
            // a collapsed row still has zero size.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            // Zero width and height hide the row while keeping its position, so list positions
            // still match the account list.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        }
    }

    /**
     * Returning no of items.
     */
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it changes whenever rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // A non-empty server address makes a visible item, and any other account becomes the
        // collapsed type.
        return accounts.get(position).getAppIp() != null && !accounts.get(position).getAppIp().isEmpty() ? itemViewType :headerViewType;
    }

    /**
     * Finding & initializing the components of UI in item_simpletextview.xml
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

}
