/*
 * Dialog click handler that calls InputDialog.dismiss(true) for any button.
 */
package unnamed;

import android.content.DialogInterface;

final class SoundEnableListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		InputDialog.dismiss(true);
	}
}
