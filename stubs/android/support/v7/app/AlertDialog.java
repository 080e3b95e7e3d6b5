package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's AlertDialog (served only as AARs that need their own resources
 * and an AppCompat theme). Its Builder has the members the activity calls, under the names it calls
 * them, and hands on to android.app.AlertDialog.Builder.
 */
public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Title. */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Message. */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Positive button. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Show. */
        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
