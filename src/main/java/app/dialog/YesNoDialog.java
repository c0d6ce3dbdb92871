/*
 * Shows a full-width dialog with a heading, a sub-heading, and cancel and ok texts, and exposes
 * them through getters and setters. The views are fetched in onCreate, so getters return null
 * until the dialog is shown. No click handling is attached here.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.BaseDialog;

import com.gov.in.R;

public class YesNoDialog extends BaseDialog{

    /**
     * These are filled in onCreate from the yes/no layout; setters only replace these references.
     */
    TextView head,subHead,cancelView,okView;

    public YesNoDialog(@NonNull Context context) {
        super(context);
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getSubHead() {
        return subHead;
    }

    public TextView getOkView() {
        return okView;
    }

    public TextView getHead() {
        return head;
    }

    public void setCancelView(TextView cancelView) {
        this.cancelView = cancelView;
    }

    public void setSubHead(TextView subHead) {
        this.subHead = subHead;
    }

    public void setOkView(TextView okView) {
        this.okView = okView;
    }

    public void setHead(TextView head) {
        this.head = head;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The width is set before content, overriding the theme width, and the height wraps the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        setContentView(R.layout.dialog_yesno);

        head = findViewById(R.id.txt_head);
        subHead = findViewById(R.id.txt_sub_head);
        cancelView = findViewById(R.id.cancel);
        okView = findViewById(R.id.ok);



        // Back press and outside touches close the dialog even when a caller has attached no
        // handlers to the cancel and ok texts.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
}
