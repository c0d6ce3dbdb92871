/*
 * Shows a searchable vertical list of Credentials items passed as JSON under "VIDMODELS" in the
 * "bundle" extra, titled by "VIDTITLE" from the same bundle. A text watcher rebuilds the adapter
 * on each keystroke: empty text shows the whole list, otherwise only items whose username contains
 * the text, ignoring case.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.VideoListAdapter;
import app.base.BaseActivity;
import app.model.Credentials;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.gov.in.R;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * videos starts as an empty list so the search handler works even when no items were passed;
     * filteredVideos is recreated on every text change.
     */
    ArrayList<Credentials> videos = new ArrayList<>(), filteredVideos;
    TextView leftText;
    ImageView centerImage;
    EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        searchEdit = findViewById(R.id.etSearch);
        recyclerView = findViewById(R.id.recyclerview_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each step is checked because the extra, the bundle or the JSON string may be missing; in
        // any of those cases the list stays empty.
        if (getIntent() != null && getIntent().hasExtra("bundle") && getIntent().getBundleExtra("bundle") != null && getIntent().getBundleExtra("bundle").getString("VIDMODELS") != null) {
            String vidModels = getIntent().getBundleExtra("bundle").getString("VIDMODELS");
            try {
                // If the JSON fails to parse, the exception comes before the assignment, so videos
                // keeps its empty list.
                videos = new Gson().fromJson(vidModels, new TypeToken<ArrayList<Credentials>>() {
                }.getType());
                // The adapter, toolbar and search hint are set only when a title is present;
                // without one the list shows nothing until the user types.
                if (getIntent().getBundleExtra("bundle").getString("VIDTITLE") != null) {
                    String title = getIntent().getBundleExtra("bundle").getString("VIDTITLE");
                    VideoListAdapter adapter = new VideoListAdapter(context, null, videos, true);
                    recyclerView.setAdapter(adapter);
                    setupToolbar(title);
                    searchEdit.setHint("Search " + title);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: siize " + s.toString() +"    :"+videos.size());
                filteredVideos = new ArrayList<>();
                VideoListAdapter adapter;
                // Example: usernames "Intro" and "Setup guide" with the query "SET" keep only
                // "Setup guide", since both sides are lowercased before contains.
                if (s.toString().isEmpty()) {
                    adapter = new VideoListAdapter(context, null, videos, true);
                    recyclerView.setAdapter(adapter);
                } else {
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).getUsername().toLowerCase().toString().contains(s.toString().toLowerCase())) {
                            filteredVideos.add(videos.get(i));
                            recyclerView.setAdapter(null);

                        }

                    }
                    adapter = new VideoListAdapter(context, null, filteredVideos, true);
                    recyclerView.setAdapter(adapter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Shows a home icon and the title, with onBackPressed on click, only when the inherited items
     * list is non-empty; otherwise the text gets no icon, keeps what it had, and a click does
     * nothing.
     */
    private void setupToolbar(String title) {
        leftText = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);

        if (items != null && items.size() != 0) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            leftText.setText("" + title);

        } else {
            leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
