/*
 * Hides the holder's progress dialog when the user cancels it; hiding keeps the dialog object,
 * which a later import click can show again.
 */
package prilaren.com.pack.adapter;

import prilaren.com.pack.dialog.ProgressDialog;

class DialogCancelListener implements ProgressDialog.CancelCallback {
    final ImportClickListener importClickListener;

    DialogCancelListener(ImportClickListener importClickListener) {
        this.importClickListener = importClickListener;
    }

    @Override
    public void onCancel() {
        importClickListener.viewHolder.dialog.hide();
    }
}
