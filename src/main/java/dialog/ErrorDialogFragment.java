/*
 * Builds an alert from the "errorMsg" argument, so the arguments must be set before showing. Its
 * OK button only closes the alert.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 显示参数 errorMsg 的错误提示
 */
public class ErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("errorMsg"))
                .setPositiveButton("确定", null)
                .create();
    }
}
