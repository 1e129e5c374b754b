/*
 * Builds and shows an Android AlertDialog around a new EditText, configured from static fields of
 * InputDialog that callers set beforehand. Dialog type 1 masks the input as a password and any
 * other type gives plain text. A maximum length above zero adds a length filter, while zero or
 * less leaves input unlimited. The EditText and builder are stored back into InputDialog, and the
 * positive and negative buttons get SoundEnableListener and SoundDisableListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import midano.system.Start;

final class ShowInputDialogTask implements Runnable {
	@Override
	public final void run() {
		InputDialog.editText = new EditText(Start.instance);
		if (InputDialog.dialogType == 1) {
			InputDialog.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			InputDialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		InputDialog.editText.setText(InputDialog.inputText);
		InputDialog.editText.setHint(InputDialog.hint);
		if(InputDialog.maxLength>0)
		{
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(InputDialog.maxLength);
			InputDialog.editText.setFilters(filters);
		}
		InputDialog.builder = new AlertDialog.Builder(Start.instance);
		InputDialog.builder.setTitle(InputDialog.title);
		InputDialog.builder.setView(InputDialog.editText);
		InputDialog.builder.setPositiveButton(InputDialog.positiveLabel,new SoundEnableListener());
		InputDialog.builder.setNegativeButton(InputDialog.negativeLabel, new SoundDisableListener());
		InputDialog.builder.show();
	}
}
