/*
 * Shows an alert with one button that can't be cancelled and reports the tap back to the hosting
 * activity. newInstance packs the title, the message, a request tag and the button label into the
 * fragment arguments. onCreateDialog reads them back and builds the dialog, and the button passes
 * the tag to AlertDialogWithOnePositiveButton on the activity, so one activity can tell which
 * alert was answered.
 */
package ca.elvenix.SmartBus.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ca.elvenix.SmartBus.R;

public class AlertDialogWithOneButton extends DialogFragment {
    private String title, message, positiveButtontxt, type;

    public AlertDialogWithOneButton() {
    }

    /**
     * The values go into arguments rather than fields because fragment arguments are saved and
     * restored when the system re-creates the fragment.
     */
    public static AlertDialogWithOneButton newInstance(String title, String msg, String which, String positiveButtontxt) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("which", which);
        args.putString("positive_button_text", positiveButtontxt);
        AlertDialogWithOneButton frag = new AlertDialogWithOneButton();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel turned off, neither the back key nor a tap outside dismisses the dialog;
        // only the button closes it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(false);
        // Precondition: the fragment was made through newInstance; otherwise getArguments returns
        // null and the next line throws.
        Bundle extra = getArguments();
        title = extra.getString("title");
        message = extra.getString("message");
        type = extra.getString("which");
        positiveButtontxt = extra.getString("positive_button_text");

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The host activity must implement AlertDialogWithOneButtonListener, or this cast
                // throws ClassCastException at tap time; looking it up at tap time reaches the
                // activity current then.
                AlertDialogWithOneButtonListener alertDialogWithOneButtonListener = (AlertDialogWithOneButtonListener) getActivity();
                alertDialogWithOneButtonListener.AlertDialogWithOnePositiveButton(type);
            }
        });
        return alertDialog;
    }

    @Override
    public void onDestroyView() {

        // The dismiss message is cleared only for a retained instance; onCreateDialog turns
        // retention off before building.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Contract for the host activity; requestType is the which value given to newInstance.
     */
    public interface AlertDialogWithOneButtonListener {
        void AlertDialogWithOnePositiveButton(String requestType);
    }
}
