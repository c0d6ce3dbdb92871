/*
 * Binds a list of Credentials as tappable video cards for the help tab and the full video list.
 * Each bind sets the card's title, loads its thumbnail through Glide and attaches a click
 * listener. The listener packs title, video URL and thumbnail URL into a Bundle and starts
 * WebActivity through MyApplication.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvaza.activity.WebActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.gov.in.R;

import app.core.listener.FragmentHost;
import app.model.Credentials;

import java.util.ArrayList;

/**
 * Video cards: username is the title, password the video URL and token the thumbnail URL. A tap
 * plays the video in WebActivity (key 5).
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    Context context;
    FragmentHost host;
    ArrayList<Credentials> videos;
    boolean fullWidth;

    /**
     * Fixed-width cards for the horizontal rows of the help tab.
     */
    public VideoListAdapter(Context context, FragmentHost host, ArrayList<Credentials> videos) {
        this(context, host, videos, false);
    }

    /**
     * With fullWidth each card fills the row, for the vertical list of VideoListActivity.
     */
    public VideoListAdapter(Context context, FragmentHost host, ArrayList<Credentials> videos, boolean fullWidth) {
        this.context = context;
        this.host = host;
        this.videos = videos;
        this.fullWidth = fullWidth;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        if (fullWidth) {
            // Only the width is widened; the height stays as item_video defines it.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The item is final so the listener can capture it. A new listener is set on every bind,
        // so a recycled card opens its current video, not the one it showed before.
        final Credentials video = videos.get(position);
        holder.titleText.setText(video.getUsername());
        // The thumbnail URL is the item's token; Glide's request is tied to the adapter's context.
        Glide.with(context).load(video.getToken()).into(holder.thumbImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstants.VideoIntentKeys.KEY_NAME, AppConstants.VideoIntentKeys.KEY_VIDEO_FIVE_INDEX);
                bundle.putString(AppConstants.VideoIntentKeys.VIDEO_TITLE_KEY, video.getUsername());
                bundle.putString(AppConstants.VideoIntentKeys.VIDEO_URL_KEY, video.getPassword());
                bundle.putString(AppConstants.VideoIntentKeys.THUMBNAIL_URL_KEY, video.getToken());
                MyApplication.getInstance().startActivityNewTask(context, WebActivity.class, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the list directly, so videos must not be null.
        return videos.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView titleText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.img_thumb);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
