/*
 * Deny handler for the warning shown before this device's own activation is deleted; it only
 * closes that dialog and sends nothing.
 */
package app.ui.adapter;

import android.view.View;

import app.dialog.PeriodDialog;

class CancelClickListener implements View.OnClickListener {
    final DeleteDeviceClickListener owner;
    final PeriodDialog dialog;
    CancelClickListener(DeleteDeviceClickListener owner, PeriodDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
