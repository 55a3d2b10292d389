/*
 * Shows an alert with positive and negative buttons that can't be cancelled and reports the choice
 * to the hosting activity. newInstance stores the title, the message, a request tag and two labels
 * in the fragment arguments. onCreateDialog reads them back and wires each button to its method on
 * AlertDialogWithTwoButtonListener, passing the tag so one activity can handle several such
 * dialogs.
 */
package ca.elvenix.SmartBus.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ca.elvenix.SmartBus.R;

public class AlertDialogWithTwoButton extends DialogFragment {
    private String title, message, positiveButtontxt, negativeButtontxt, type;
    AlertDialogWithTwoButtonListener alertDialogWithTwoButtonListener;

    public AlertDialogWithTwoButton() {
    }
    /**
     * The values are stored as arguments because those are restored when the system re-creates the
     * fragment, while plain fields are not.
     */
    public static AlertDialogWithTwoButton newInstance(FragmentManager fm, String title, String msg, String which, String positiveButtontxt, String negativetxt) {
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("message", msg);
        args.putString("which", which);
        args.putString("positive_button_text", positiveButtontxt);
        args.putString("negative_button_text", negativetxt);
        AlertDialogWithTwoButton frag = new AlertDialogWithTwoButton();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is off, so the back key and outside taps don't dismiss; the dialog closes only
        // through one of its two buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(false);
        // Precondition: the fragment came from newInstance; otherwise getArguments is null and the
        // reads below throw.
        Bundle extra = getArguments();
        title = extra.getString("title");
        message = extra.getString("message");
        type = extra.getString("which");
        positiveButtontxt = extra.getString("positive_button_text");
        negativeButtontxt = extra.getString("negative_button_text");

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The host activity is looked up at tap time and must implement
                // AlertDialogWithTwoButtonListener, or the cast throws ClassCastException.
                AlertDialogWithTwoButtonListener alertDialogWithTwoButtonListener = (AlertDialogWithTwoButtonListener) getActivity();
                alertDialogWithTwoButtonListener.ADWTBPositiveButton(type);
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogWithTwoButtonListener alertDialogWithTwoButtonListener = (AlertDialogWithTwoButtonListener) getActivity();
                // The same tag goes to both callbacks, so the activity tells the buttons apart by
                // method and the dialogs apart by tag.
                alertDialogWithTwoButtonListener.ADWTBNegativeButton(type);
            }
        });

        return alertDialog;

    }

    @Override
    public void onDestroyView() {
        // The dismiss message is cleared only when the instance is retained; onCreateDialog sets
        // retention off first.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    /**
     * Contract for the host activity; requestType is the which value given to newInstance.
     */
    public interface AlertDialogWithTwoButtonListener {
        void ADWTBPositiveButton(String requestType);
        void ADWTBNegativeButton(String requestType);
    }
}
