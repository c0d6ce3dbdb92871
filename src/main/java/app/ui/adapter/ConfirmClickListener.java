/*
 * Accept handler for that same warning: it sends the delete request through the owning listener
 * first, then closes the dialog.
 */
package app.ui.adapter;

import android.view.View;

import app.dialog.PeriodDialog;

class ConfirmClickListener implements View.OnClickListener {
    final DeleteDeviceClickListener owner;
    final PeriodDialog dialog;
    ConfirmClickListener(DeleteDeviceClickListener owner, PeriodDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.sendDeleteRequest();
        dialog.dismiss();
    }
}
