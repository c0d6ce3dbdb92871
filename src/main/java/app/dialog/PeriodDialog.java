/*
 * Shows a full-width themed dialog whose layout and visible controls are chosen by the integer
 * type given to the constructor. Nothing is inflated until the dialog is created, normally by
 * show(); onCreate then fills the view fields that the getters expose. Types 3, 4 and 5 each use
 * their own layout with every control visible. Types 1 and 2 reuse layout three and hide some
 * controls. Any other type leaves the dialog without content.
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

/**
 * The title and message constructor arguments are stored only; what appears on screen depends on
 * the type and on what callers write into the views returned by the getters.
 */
public class PeriodDialog extends Dialog{

    /**
     * These are filled by onCreate from ids shared by every layout used here, and stay null for an
     * unknown type.
     */
    private TextView head,subHead,dateStart,timeStart,dateEnd,timeEnd;
    private CheckBox checkBox;
    private ImageView denyIcon,acceptIcon;
    private Context context;
    /**
     * This selects the layout in onCreate. It is read once at creation, so changing it later has
     * no effect.
     */
    private int type;
    private String titleText;
    private String messageText;



    /**
     * This only records the context and type; no view exists until the dialog is created.
     */
    public PeriodDialog(@NonNull Context context, int type) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        this.type = type;
    }

    /**
     * The type still decides the layout; the two strings are kept alongside it.
     */
    public PeriodDialog(@NonNull Context context, String titleText,String messageText, int type) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        this.titleText = titleText;
        this.messageText = messageText;
        this.type = type;
    }

    /**
     * All getters return null until onCreate has run, so call them after show().
     */
    public TextView getHead() {
        return head;
    }

    public TextView getTimeStart() {
        return timeStart;
    }

    public TextView getDateStart() {
        return dateStart;
    }

    public TextView getSubHead() {
        return subHead;
    }

    public TextView getTimeEnd() {
        return timeEnd;
    }

    public TextView getDateEnd() {
        return dateEnd;
    }

    public ImageView getAcceptIcon() {
        return acceptIcon;
    }

    public ImageView getDenyIcon() {
        return denyIcon;
    }

    /**
     * Setters swap the cached reference only. They do not add the view to the dialog or change the
     * inflated layout.
     */
    public void setHead(TextView head) {
        this.head = head;
    }

    public void setSubHead(TextView subHead) {
        this.subHead = subHead;
    }

    public void setDateEnd(TextView dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setTimeEnd(TextView timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setTimeStart(TextView timeStart) {
        this.timeStart = timeStart;
    }

    public void setDateStart(TextView dateStart) {
        this.dateStart = dateStart;
    }

    public CheckBox getCheckBox() {
        return checkBox;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This sizes the window to full screen width with height fitted to content, overriding the
        // theme's default width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The dialog type selects the layout and which controls stay visible
        switch(type) {

            // Types 3, 4 and 5 differ only in layout resource and keep the accept and deny icons
            // and the checkbox visible.
            case 3:
                setContentView(R.layout.dailog_layout_three);
                head = findViewById(R.id.txt_head);
                subHead = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStart = findViewById(R.id.txt_date_start);
                timeStart = findViewById(R.id.txt_time_start);
                dateEnd = findViewById(R.id.txt_date_end);
                timeEnd = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                break;

            case 4:
                setContentView(R.layout.dailog_layout_four);
                head = findViewById(R.id.txt_head);
                subHead = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStart = findViewById(R.id.txt_date_start);
                timeStart = findViewById(R.id.txt_time_start);
                dateEnd = findViewById(R.id.txt_date_end);
                timeEnd = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                break;

            case 5:
                setContentView(R.layout.dailog_layout_five);
                head = findViewById(R.id.txt_head);
                subHead = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStart = findViewById(R.id.txt_date_start);
                timeStart = findViewById(R.id.txt_time_start);
                dateEnd = findViewById(R.id.txt_date_end);
                timeEnd = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                break;

            // Type 1 reuses layout three as a read-only view of the period, with no accept, deny
            // or checkbox.
            case 1:
                setContentView(R.layout.dailog_layout_three);
                head = findViewById(R.id.txt_head);
                subHead = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStart = findViewById(R.id.txt_date_start);
                timeStart = findViewById(R.id.txt_time_start);
                dateEnd = findViewById(R.id.txt_date_end);
                timeEnd = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                // These calls need layout three to contain the icon and checkbox ids; a missing id
                // would return null and throw here.
                acceptIcon.setVisibility(View.GONE);
                denyIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);

                break;

            // Type 2 keeps the accept and deny icons but hides the checkbox.
            case 2:
                setContentView(R.layout.dailog_layout_three);
                head = findViewById(R.id.txt_head);
                subHead = findViewById(R.id.txt_sub_head);
                checkBox = findViewById(R.id.chk_box);
                dateStart = findViewById(R.id.txt_date_start);
                timeStart = findViewById(R.id.txt_time_start);
                dateEnd = findViewById(R.id.txt_date_end);
                timeEnd = findViewById(R.id.txt_time_end);
                acceptIcon = findViewById(R.id.iv_accept);
                denyIcon = findViewById(R.id.iv_deny);
                checkBox.setVisibility(View.GONE);
                break;

            // With no setContentView the dialog shows empty and every view field stays null, so
            // callers that use the getters would hit null.
            default:
                break;
        }



        // Back press or a touch outside the window closes the dialog for every type.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
}
