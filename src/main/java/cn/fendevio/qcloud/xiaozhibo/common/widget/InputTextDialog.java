/*
 * Dialog with one text field. Its confirm button hands the text to the registered listener, always
 * with needFiltered true, then clears the field and closes.
 */
package cn.fendevio.qcloud.xiaozhibo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import cn.lorvodex.R;

/**
 * 观众的输入框：点发送把文字交给 OnTextSendListener，清空并关闭
 */
public class InputTextDialog extends Dialog {
    public interface OnTextSendListener {
        void sendRoomMessage(String content, boolean needFiltered);
    }

    private OnTextSendListener listener;

    public InputTextDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_input);
        final EditText input = (EditText) findViewById(R.id.et_input_message);
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.sendRoomMessage(input.getText().toString(), true);
            }
            // Clearing and dismissing happen even when no listener is set, and empty text is
            // passed on unchanged.
            input.setText("");
            dismiss();
        });
    }

    public void setOnTextSendListener(OnTextSendListener listener) {
        this.listener = listener;
    }
}
