/*
 * Shows a full-screen dialog with no title bar, holding a DrawableImageView and clear, cancel and
 * submit buttons. Each constructor runs init, which builds the window and wires the three buttons.
 * Cancel and submit both dismiss the dialog first and then notify every registered
 * HandDrawDialogListener, so callers can read the drawing from drawableImageView inside onSubmit.
 */
package jp.co.pridato.iwebsmartbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

import jp.co.pridato.iwebsmartbrowser.R;
import jp.co.pridato.iwebsmartbrowser.view.DrawableImageView;

public class HandDrawDialog extends Dialog {

    public interface HandDrawDialogListener {
        void onSubmit(HandDrawDialog dialog);

        void onCancel(HandDrawDialog dialog);
    }

    /**
     * Listeners are called in HashSet order, which is unspecified, and adding the same listener
     * twice keeps only one entry.
     */
    public Set<HandDrawDialogListener> listeners = new HashSet<>();

    public DrawableImageView drawableImageView;

    public HandDrawDialog(Context context) {
        super(context);
        init();
    }

    public HandDrawDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected HandDrawDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Runs after the field initializers, so the three click listener fields below are already set
     * when it attaches them.
     */
    private void init() {
        // The no-title feature must be requested before setContentView, or Android throws when the
        // feature is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_handdraw);
        // Stretches the dialog window to the full screen in both directions.
        WindowManager.LayoutParams layoutParams =
                getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Only works after setContentView, because before that the dialog has no views to search.
        drawableImageView = (DrawableImageView) findViewById(R.id.drawableImageView);

        findViewById(R.id.button_clear).setOnClickListener(onClearButtonClickListener);
        findViewById(R.id.button_cancel).setOnClickListener(onCancelButtonClickListener);
        findViewById(R.id.button_submit).setOnClickListener(onSubmitButtonClickListener);
    }

    private View.OnClickListener onClearButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawableImageView.clear();
        }
    };
    private View.OnClickListener onCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing before notifying means listeners see a closed dialog but can still read
            // drawableImageView.
            dismiss();
            for (final HandDrawDialogListener listener : listeners) {
                listener.onCancel(HandDrawDialog.this);
            }
        }
    };
    private View.OnClickListener onSubmitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            for (final HandDrawDialogListener listener : listeners) {
                listener.onSubmit(HandDrawDialog.this);
            }
        }
    };

}
