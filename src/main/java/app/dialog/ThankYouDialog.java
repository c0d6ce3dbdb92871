/*
 * Shows a full-width thank-you dialog when built with type 1. It inflates the thank-you layout,
 * puts the title and message into the heading views, and hides the accept icon, deny icon and
 * checkbox. The view references are exposed through getters and setters. The class attaches no
 * click handling to any of them, including the ok text.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gov.in.R;

public class ThankYouDialog extends Dialog {

    /**
     * These stay null until onCreate runs with type 1.
     */
    private TextView headView,subHeadView,dateStartView,timeStartView,dateEndView,timeEndView;
    private CheckBox checkBox;
    private ImageView denyIcon,acceptIcon;
    private Context context;
    private int type;
    private String titleText;
    private String messageText;
    /**
     * This is package-private, unlike the other view fields, and is set only for type 1.
     */
    TextView okText;




    /**
     * Without a title and message, both are null, and type 1 shows empty headings.
     */
    public ThankYouDialog(@NonNull Context context, int type) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        this.type = type;
    }

    public ThankYouDialog(@NonNull Context context, String titleText, String messageText, int type) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        this.titleText = titleText;
        this.messageText = messageText;
        this.type = type;
    }

    /**
     * All getters return null before show() and for any type other than 1.
     */
    public TextView getOkText() {
        return okText;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ImageView getDenyIcon() {
        return denyIcon;
    }

    public ImageView getAcceptIcon() {
        return acceptIcon;
    }

    public TextView getDateEnd() {
        return dateEndView;
    }

    public TextView getTimeEnd() {
        return timeEndView;
    }

    public TextView getSubHead() {
        return subHeadView;
    }

    public TextView getDateStart() {
        return dateStartView;
    }

    public TextView getTimeStart() {
        return timeStartView;
    }

    public TextView getHead() {
        return headView;
    }

    /**
     * Setters replace the stored reference without touching the inflated layout.
     */
    public void setOkText(TextView okText) {
        this.okText = okText;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setDenyIcon(ImageView denyIcon) {
        this.denyIcon = denyIcon;
    }

    public void setAcceptIcon(ImageView acceptIcon) {
        this.acceptIcon = acceptIcon;
    }

    public void setDateEnd(TextView dateEndView) {
        this.dateEndView = dateEndView;
    }

    public void setTimeEnd(TextView timeEndView) {
        this.timeEndView = timeEndView;
    }

    public void setSubHead(TextView subHeadView) {
        this.subHeadView = subHeadView;
    }

    public void setDateStart(TextView dateStartView) {
        this.dateStartView = dateStartView;
    }

    public void setTimeStart(TextView timeStartView) {
        this.timeStartView = timeStartView;
    }

    public void setHead(TextView headView) {
        this.headView = headView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is applied before content is set and sizes even an empty dialog to full width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only type 1 has a layout; other types show an empty dialog
        switch(type) {

            case 1:
                setContentView(R.layout.dialog_thankyoumessage);
                headView = findViewById(R.id.txt_head);
                subHeadView = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStartView = findViewById(R.id.txt_date_start);
                timeStartView = findViewById(R.id.txt_time_start);
                dateEndView = findViewById(R.id.txt_date_end);
                timeEndView = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                // No listener is attached here, so tapping it does nothing unless a caller adds
                // one.
                okText = findViewById(R.id.ok_txt);
                // Empty unless the dialog was built with a title and message.
                headView.setText(titleText);
                subHeadView.setText(messageText);
                // These views are fetched and then hidden, so the layout must contain their ids or
                // this line throws.
                acceptIcon.setVisibility(View.GONE);
                denyIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);

                break;


            default:
                break;
        }



        // Back press and outside touches close the dialog, which, with no click handling here, are
        // the built-in ways to close it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
}
