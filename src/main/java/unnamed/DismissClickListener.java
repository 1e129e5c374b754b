/*
 * Click handler that first reports a cancel to the dialog's listener and then dismisses the
 * dialog.
 */
package unnamed;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private AuthDialog dialog;

    DismissClickListener(AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Notifies the listener of the dismissal event.
        this.dialog.listener.onCancel();

        this.dialog.dismiss();
    }
}
