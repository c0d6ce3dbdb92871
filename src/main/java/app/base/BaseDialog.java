package app.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.gov.in.R;

/**
 * Base of the app's dialogs: MyAlertDialogTheme with no title bar.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
