/*
 * A title-less dialog over the loading layout, made only through its builder because the
 * constructor is private. The builder stores the message, its visibility and the cancel options,
 * and create() applies them to a new dialog, which the caller still has to show.
 */
package com.landalia.pluginmain.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landalia.pluginmain.R;

/**
 * A spinner with an optional message, built with LoadingDialogBuilder.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public static class LoadingDialogBuilder {
        private Context context;
        private String message;
        /**
         * Defaults: the message is shown, and neither the back key nor a touch outside dismisses
         * the dialog.
         */
        private boolean showMessage = true;
        private boolean cancelable = false;
        private boolean cancelOutside = false;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialogBuilder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            TextView messageText = dialog.findViewById(R.id.loading_message);
            // A null message leaves the text empty; with showMessage false the view is GONE and
            // takes no space.
            messageText.setText(message);
            messageText.setVisibility(showMessage ? View.VISIBLE : View.GONE);
            // Governs the back key; touches outside the dialog are set separately on the next
            // line.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
