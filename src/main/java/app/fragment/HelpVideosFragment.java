/*
 * Builds a help screen with two sideways-scrolling rows of videos, each filled from a fixed list
 * written in this code, where every Credentials entry is built from a title, a video address and
 * an image address. onAttach keeps the host as a FragmentHost when it implements that interface.
 * onCreateView then inflates the layout, binds both RecyclerViews, builds both lists and gives
 * each list to its own VideoListAdapter together with that host. Each row's "see all" text turns
 * its whole list into JSON with Gson and starts VideoListActivity as a new task. onDetach clears
 * the host reference.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.VideoListAdapter;
import app.base.BaseFragment;
import app.core.listener.FragmentHost;
import app.model.Credentials;
import com.google.gson.Gson;

import com.velvaza.activity.VideoListActivity;
import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.util.ArrayList;

/**
 * The fields hold the inflated views and the host reference; the views are set in onCreateView and
 * the host in onAttach, so the views exist only once a view has been created.
 */
public class HelpVideosFragment extends BaseFragment {
    View rootView;
    RecyclerView emailVideosList;
    RecyclerView helpVideosList;
    TextView seeAllEmailText, seeAllHelpText;
    /**
     * Null when the attaching context is not a FragmentHost, and set back to null in onDetach; the
     * adapters receive whatever value it holds at the moment onCreateView runs.
     */
    FragmentHost hostListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The instanceof check means a host without the interface leaves hostListener null
            // instead of throwing on the cast.
            if (context instanceof FragmentHost) {
                this.hostListener = (FragmentHost) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_media, container, false);
        emailVideosList = rootView.findViewById(R.id.recyclerview_kavachemailvideos);
        helpVideosList = rootView.findViewById(R.id.recyclerview_kavachhelpvideos);
        seeAllHelpText = rootView.findViewById(R.id.tv_seeall_kavachhelpvideos);
        seeAllEmailText = rootView.findViewById(R.id.tv_seeall_emailhelpvideos);
        // Both rows scroll horizontally, and the final false keeps the normal order, with the
        // first entry at the start, rather than a reversed layout.
        emailVideosList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        helpVideosList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // First row; the order of the add calls is the order shown in the row and in the see-all
        // screen.
        ArrayList<Credentials> emailVideos = new ArrayList<>();
        emailVideos.add(new Credentials("How to create briefcase", "https://videos.example/misc_vod/kavach/Create_a_Briefcase.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_Briefcase.jpg"));
        emailVideos.add(new Credentials("How to create calendar appointment", "https://videos.example/misc_vod/kavach/Create_a_Calendar_Appointment.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_Calendar_Appointment.jpg"));
        emailVideos.add(new Credentials("How to create Task", "https://videos.example/misc_vod/kavach/Create_a_Task.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_Task.jpg"));
        emailVideos.add(new Credentials("How to create Tag", "https://videos.example/misc_vod/kavach/Create_a_Tag.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_Tag.jpg"));
        emailVideos.add(new Credentials("Configure IMAP/POP/SMTPS over mobile", "https://videos.example/misc_vod/kavach/Mobile_Config_Tutorial_IMAP_POP_SMTP-00001.mp4", "https://videos.example/misc_vod/kavach/images/Mobile_Config_Tutorial_IMAP_POP_SMTP-00001.jpg"));
        emailVideos.add(new Credentials("How to add/create Contacts", "https://videos.example/misc_vod/kavach/Create_Contact.mp4", "https://videos.example/misc_vod/kavach/images/Create_Contact.jpg"));
        emailVideos.add(new Credentials("How to Search mails and Saved Search", "https://videos.example/misc_vod/kavach/Search_Your_Content_and_Saved_Search_Tutorial.mp4", "https://videos.example/misc_vod/kavach/images/Search_Your_Content_and_Saved_Search_Tutorial.jpg"));
        emailVideos.add(new Credentials("How to change conversation and messages view", "https://videos.example/misc_vod/kavach/Conversation_and_Message_View.mp4", "https://videos.example/misc_vod/kavach/images/Conversation_and_Message_View.jpg"));
        emailVideos.add(new Credentials("How to create contacts group", "https://videos.example/misc_vod/kavach/Create_a_contact_group.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_contact_group.jpg"));
        emailVideos.add(new Credentials("How to create meeting/appointment from email", "https://videos.example/misc_vod/kavach/Create_a_meeting_from_email.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_meeting_from_email.jpg"));
        emailVideos.add(new Credentials("How to create email signature", "https://videos.example/misc_vod/kavach/Create_an_Email_Signature.mp4", "https://videos.example/misc_vod/kavach/images/Create_an_Email_Signature.jpg"));
        emailVideos.add(new Credentials("How to add Out Of Office message", "https://videos.example/misc_vod/kavach/Create_an_Out_of_Office_message.mp4", "https://videos.example/misc_vod/kavach/images/Create_an_Out_of_Office_message.jpg"));
        emailVideos.add(new Credentials("How to create Quick Meeting/Appointment", "https://videos.example/misc_vod/kavach/Create_a_QuickAdd_Meeting.mp4", "https://videos.example/misc_vod/kavach/images/Create_a_QuickAdd_Meeting.jpg"));
        emailVideos.add(new Credentials("How to add create mail filter/mail rules", "https://videos.example/misc_vod/kavach/Create_mail_filters.mp4", "https://videos.example/misc_vod/kavach/images/Create_mail_filters.jpg"));
        emailVideos.add(new Credentials("How to save mails in Sent Items (IMAP Client)", "https://videos.example/misc_vod/kavach/How_to_Save_in_Sent_Item-Outlook.mp4", "https://videos.example/misc_vod/kavach/images/How_to_Save_in_Sent_Item-Outlook.jpg"));
        emailVideos.add(new Credentials("How to set your calendar preferences", "https://videos.example/misc_vod/kavach/How_to_set_your_Calendar_Preferences.mp4", "https://videos.example/misc_vod/kavach/images/How_to_set_your_Calendar_Preferences.jpg"));
        emailVideos.add(new Credentials("How to share Briefcase/Calendar/Folder", "https://videos.example/misc_vod/kavach/How_to_Share_your_content.mp4", "https://videos.example/misc_vod/kavach/images/How_to_Share_your_content.jpg"));
        emailVideos.add(new Credentials("How to integrate Calendar in iOS and Android", "https://videos.example/misc_vod/kavach/How_to_configure_Calendar_sync_on_Mobile-Android_and_IOS.mp4", "https://videos.example/misc_vod/kavach/images/How_to_configure_Calendar_sync_on_Mobile-Android_and_IOS.jpg"));

        // Second row, built the same way but kept as a separate list, so each row and its see-all
        // button work only on their own entries.
        ArrayList<Credentials> helpVideos = new ArrayList<>();
        helpVideos.add(new Credentials("How to enable IMAP on android mobile", "https://videos.example/misc_vod/kavach/Step1_Enable_IMAP_on_Android.mp4", "https://videos.example/misc_vod/kavach/Step1_Enable_IMAP_on_Android.jpeg"));
        helpVideos.add(new Credentials("How to enable IMAP on iOS mobile", "https://videos.example/misc_vod/kavach/Step1_Enable_IMAP_on_iOS.mp4", "https://videos.example/misc_vod/kavach/Step1_Enable_IMAP_on_iOS.jpeg"));
        helpVideos.add(new Credentials("How to stop frequent notification on Android mobile", "https://videos.example/misc_vod/kavach/Step2_Manual_Sync_Android.mp4", "https://videos.example/misc_vod/kavach/Step2_Manual_Sync_Android.jpeg"));
        helpVideos.add(new Credentials("How to stop frequent notification on iOS mobile", "https://videos.example/misc_vod/kavach/Step2_Manual_Sync_iOS.mp4", "https://videos.example/misc_vod/kavach/Step2_Manual_Sync_iOS.jpeg"));
        helpVideos.add(new Credentials("How to access email on Mobile Network", "https://videos.example/misc_vod/kavach/Step3_Uses_on_Mobile_Network.mp4", "https://videos.example/misc_vod/kavach/Step3_Uses_on_Mobile_Network.jpeg"));
        helpVideos.add(new Credentials("How to access email on Wi-Fi Network", "https://videos.example/misc_vod/kavach/Step3_Uses_on_Wifi_Network.mp4", "https://videos.example/misc_vod/kavach/Step3_Uses_on_Wifi_Network.jpeg"));
        helpVideos.add(new Credentials("How to configure mail on iOS mobile", "https://videos.example/misc_vod/kavach/How_to_configure_Mail_on_iOS_mobile_using_Kavach.mp4", "https://videos.example/misc_vod/kavach/How_to_configuration_Mail_on_iOS_mobile_using_Kavach.jpeg"));
        helpVideos.add(new Credentials("How to configure Outlook on Windows Desktop", "https://videos.example/misc_vod/kavach/How_to_configure-Outlook-on-windows-machine-using-kavach.mp4", "https://videos.example/misc_vod/kavach/How_to_configuration_Outlook_on_Windows_machine_using_Kavach.jpeg"));
        helpVideos.add(new Credentials("How to configure mail on Android mobile", "https://videos.example/misc_vod/kavach/How-to-configuration_Mail_on_Android_mobile_using_Kavach.mp4", "https://videos.example/misc_vod/kavach/How_to_configure_Mail_on_Android_mobile_using_Kavach.jpeg"));
        helpVideos.add(new Credentials("How to install kavach application on Android Mobile", "https://videos.example/misc_vod/kavach/android_mobile.mp4", "https://videos.example/misc_vod/kavach/images/android_mobile_user-manual.jpg"));
        helpVideos.add(new Credentials("How to install kavach application on iPhone", "https://videos.example/misc_vod/kavach/iSO_Mobile.mp4", "https://videos.example/misc_vod/kavach/images/iSO_Mobile.jpg"));
        helpVideos.add(new Credentials("How to de-register the account from the kavach application", "https://videos.example/misc_vod/kavach/de-register.mp4", "https://videos.example/misc_vod/kavach/images/de-register.jpg"));
        // This entry and the next point at .gif files rather than .mp4, so the second argument is
        // not always an MP4 video.
        helpVideos.add(new Credentials("How to login webmail", "https://videos.example/misc_vod/kavach/webmail_login.gif", "https://videos.example/misc_vod/kavach/images/Webmail.jpg"));
        helpVideos.add(new Credentials("How to launch mail (imap)", "https://videos.example/misc_vod/kavach/Imap_login.gif", "https://videos.example/misc_vod/kavach/images/I-Map.jpg"));
        helpVideos.add(new Credentials("How to refresh the seed registration", "https://videos.example/misc_vod/kavach/Seed_Refresh.mp4", "https://videos.example/misc_vod/kavach/images/Refresh.jpg"));
        // Each row gets its own adapter over its own list; both share the same hostListener, which
        // may be null.
        VideoListAdapter emailVideoAdapter = new VideoListAdapter(getContext(), hostListener, emailVideos);
        VideoListAdapter helpVideoAdapter = new VideoListAdapter(getContext(), hostListener, helpVideos);
        emailVideosList.setAdapter(emailVideoAdapter);
        helpVideosList.setAdapter(helpVideoAdapter);

        // "See all" opens the full list, passed as JSON, in VideoListActivity
        seeAllEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The anonymous listener captures the local list and serializes all of it at click
                // time, so the see-all screen receives every entry, not only those visible in the
                // row. The key strings must stay in step with whatever reads this bundle.
                bundle.putString("VIDMODELS", new Gson().toJson(emailVideos));
                // Both rows pass the same title, so the see-all screen's title does not say which
                // row it came from.
                bundle.putString("VIDTITLE", "Videos");
                // The launch goes through the MyApplication singleton's helper rather than the
                // fragment's own startActivity, and that helper is handed the context and the
                // bundle.
                MyApplication.getInstance().startActivityNewTask(getContext(), VideoListActivity.class, bundle);
            }
        });

        seeAllHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Same as the first row's handler, but it serializes the second list.
                bundle.putString("VIDMODELS", new Gson().toJson(helpVideos));
                bundle.putString("VIDTITLE", "Videos");
                MyApplication.getInstance().startActivityNewTask(getContext(), VideoListActivity.class, bundle);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the host after it is detached.
        this.hostListener = null;
    }
}
