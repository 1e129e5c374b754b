/*
 * Dialog click handler that calls InputDialog.dismiss(false) for any button.
 */
package unnamed;

import android.content.DialogInterface;

final class SoundDisableListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		InputDialog.dismiss(false);
	}
}
