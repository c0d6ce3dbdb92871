/*
 * Offers two help documents. Tapping either one downloads a PDF into the app's cache directory on
 * a background task and then opens it in WebActivityAll. The progress bar is shown before each
 * download and hidden when it ends. The FragmentHost stored on attach is cleared on detach.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseFragment;
import app.core.listener.FragmentHost;
import app.core.util.FileDownloader;

import com.velvaza.activity.WebActivityAll;
import com.gov.in.R;

import java.io.File;
import java.io.IOException;

public class FaqFragment extends BaseFragment{

    FragmentHost host;
    View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentHost){
                host = (FragmentHost) context;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    TextView faq;
    TextView email;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_faq,container,false);
        faq = view.findViewById(R.id.tv_kavachfaq);
        email =  view.findViewById(R.id.tv_emailfaq);
        progressBar =  view.findViewById(R.id.progress_pdf);
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task. The first argument is the source URL and the second
                // is the file name inside the cache directory, so repeated taps write to the same
                // file.
                new PdfDownloadTask().execute("https://docs.example/opt/faq/FAQ_Guide.pdf", "Kavach.pdf");
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PdfDownloadTask().execute("https://docs.example/opt/faq/FAQ_Email-Template_V.3.pdf", "EmailFile.pdf");
            }
        });
        return view;
    }

    /**
     * Inner class, so it can reach the fragment's getContext, progressBar and startActivity. file
     * is set on the worker thread and read later in onPostExecute.
     */
    private class PdfDownloadTask extends AsyncTask<String, Void,Void> {
        File file;
        @Override
        protected Void doInBackground(String... params) {

            final String url = params[0];
            final String filename = params[1];

            //downloading
            File root = new File(String.valueOf(getContext().getCacheDir()) );
            root.mkdir();
            file = new File(root, filename);
            // If the file already exists, createNewFile returns false and the existing file is
            // handed to the downloader.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.download(url,file);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
            // The screen was left while downloading, so there is nothing to open the file from.
            if(getContext() == null){
                return;
            }
            Intent intent = new Intent( getContext(), WebActivityAll.class);
            // WebActivityAll receives the cached file's path as the "file" extra.
            intent.putExtra("file", file.toString());
            startActivity(intent);
            Log.d("Download complete", "----------");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

}
