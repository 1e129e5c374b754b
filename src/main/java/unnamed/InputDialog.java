package unnamed;

import android.app.AlertDialog;
import android.widget.EditText;

import midano.system.InputQueue;
import midano.system.Start;

/**
 * All state is static, so only one dialog can be described at a time. A non-null builder is taken
 * to mean a dialog is up.
 */
public final class InputDialog {

    static AlertDialog.Builder builder;
    static EditText editText;
    /** Title of the shown dialog */
    static String title = "";
    /** Message of the shown dialog */
    static String message = "";
    /** Input text field's message */
    static String inputText = "";
    /** Name of the 'Ok' button */
    static String positiveLabel = "Ok";
    static String negativeLabel = "Cancel";
    static int resultCode = -1;
    static int dialogType = 0;
    /** Hint shown in the empty input field */
    static String hint = "";
    /** Longest input accepted; 0 or below is unlimited */
    static int maxLength = 0;

    public InputDialog() {}

    public static String getInputText()
    {
      return inputText;
    }

    public static void setResultCode(int resultCode_) {
        resultCode = resultCode_;
    }

    /**
     * These setters store a default ("" or the stock label) for null, so the fields never hold
     * null.
     */
    public static void setTitle(String title_) {
        if (title_ != null) {
            title = title_;
        } else {
            title = "";
        }
    }

    /**
     * The field is read before its reference is dropped. On cancel the previous inputText is kept,
     * and command 0x61 is queued instead of 0x60.
     */
    public static void dismiss(boolean confirmed)
    {
            if(confirmed)
            {
              inputText = editText.getText().toString();
            }

            editText = null;
            builder = null;
            // The hint and length limit are set for one dialog only.
            hint = "";
            maxLength = 0;

            InputQueue.queueCommand(confirmed ? 0x60 : 0x61);
    }

    public static void setDialogType(int dialogType_) {
        // Any other value is ignored and the previous type kept.
        if (dialogType_ == 0 || dialogType_ == 1) {
            dialogType = dialogType_;
        }
    }

    public static void setMessage(String message_) {
        if (message_ != null) {
            message = message_;
        } else {
            message = "";
        }
    }

    /**
     * Only posts ShowInputDialogTask to the UI thread. Returns false without posting while builder is
     * non-null.
     */
    public static boolean showIfNotShowing() {
        if (builder == null) {
            Start.instance.runOnUiThread(new ShowInputDialogTask());
            return true;
        } else {
            return false;
        }
    }

    public static void setInputText(String inputText_) {
        if (inputText_ != null) {
            inputText = inputText_;
        } else {
            inputText = "";
        }
    }

    public static void setHint(String hint_) {
        if (hint_ != null) {
            hint = hint_;
        } else {
            hint = "";
        }
    }

    public static void setMaxLength(int maxLength_) {
        maxLength = maxLength_;
    }

    public static void setPositiveLabel(String label_) {
        if (label_ != null) {
            positiveLabel = label_;
        } else {
            positiveLabel = "Ok";
        }
    }

    public static void setNegativeLabel(String label_) {
        if (label_ != null) {
            negativeLabel = label_;
        } else {
            negativeLabel = "Cancel";
        }
    }
}
