/*
 * Shows an alert with positive, negative and neutral buttons that can't be cancelled and reports
 * which one was tapped to the hosting activity. newInstance stores the title, the message, a
 * request tag and three labels in the fragment arguments. onCreateDialog reads them back and wires
 * each button to its own method on AlertDialogWithThreeButtonListener. Each method receives the
 * same tag, so the activity can tell both which dialog answered and which button was pressed.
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

public class AlertDialogWithThreeButton extends DialogFragment {
    private String title, message, positiveButtontxt, negativeButtontxt, neturalButtontxt, type;

    public AlertDialogWithThreeButton() {}
    /**
     * Arguments are saved and restored with the fragment, so the labels survive re-creation; the
     * neutral label goes under the key neutral_button_text, which onCreateDialog reads back.
     */
    public static AlertDialogWithThreeButton newInstance(String title, String msg, String which, String positiveButtontxt, String negativeButtontxt, String neturalButtontxt) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("which", which);
        args.putString("positive_button_text", positiveButtontxt);
        args.putString("negative_button_text", negativeButtontxt);
        args.putString("neutral_button_text", neturalButtontxt);
        AlertDialogWithThreeButton frag = new AlertDialogWithThreeButton();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is off, so the back key and outside taps don't close the dialog and one of the
        // three callbacks is the only way out.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(false);
        // Precondition: the fragment was made through newInstance; otherwise getArguments returns
        // null and the reads below throw.
        Bundle extra = getArguments();
        title = extra.getString("title");
        message = extra.getString("message");
        type = extra.getString("which");
        positiveButtontxt = extra.getString("positive_button_text");
        negativeButtontxt = extra.getString("negative_button_text");
        neturalButtontxt = extra.getString("neutral_button_text");

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The activity is fetched at tap time, so after a re-creation the new activity
                // gets the call; it must implement the listener or the cast throws
                // ClassCastException.
                AlertDialogWithThreeButtonListener alertDialogWithThreeButtonListener = (AlertDialogWithThreeButtonListener) getActivity();
                alertDialogWithThreeButtonListener.ADWTHBPositiveButton(type);

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogWithThreeButtonListener alertDialogWithThreeButtonListener = (AlertDialogWithThreeButtonListener) getActivity();
                alertDialogWithThreeButtonListener.ADWTHBNegativeButton(type);
            }
        });
        // Like the other two buttons, this one closes the dialog after its click is handled.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neturalButtontxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogWithThreeButtonListener alertDialogWithThreeButtonListener = (AlertDialogWithThreeButtonListener) getActivity();
                alertDialogWithThreeButtonListener.ADWTHBNeutralButton(type);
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
     * The host implements all three methods; each gets the which value from newInstance as
     * requestType.
     */
    public interface AlertDialogWithThreeButtonListener {
        void ADWTHBPositiveButton(String requestType);
        void ADWTHBNegativeButton(String requestType);
        void ADWTHBNeutralButton(String requestType);
    }
}
