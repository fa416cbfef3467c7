/*
 * Builds a cancelable alert dialog titled from the "dialogtitle" argument, with a body view from
 * makeInflateDialogView and OK and Cancel buttons. OK passes the entry manager, the arguments and
 * that same body view to doSaveHistoryLogEntry. onCreateDialog casts the host activity to
 * CodyBonesMainActivityL to reach the entry manager, so the fragment must be shown from that
 * activity with its arguments already set.
 */
package com.quabevan.codybones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class AddHistoryLogEntryDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Receives the exact view instance that makeInflateDialogView returned, so an override can
     * read the user's input from it.
     */
    public void doSaveHistoryLogEntry(EntryManager em, Bundle args, View dialogview) {

    }

    public View makeInflateDialogView(Context context) {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        CodyBonesMainActivityL cb = (CodyBonesMainActivityL)getActivity();
        final EntryManager em = cb.get_emanager();
        final Context context = em.get_context();

        // A bundle without "dialogtitle" yields a null title, and a missing bundle makes this line
        // throw.
        String dialogTitle = args.getString("dialogtitle");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);
        builder.setIcon(android.R.drawable.ic_menu_agenda);
        builder.setCancelable(true);

        // Created before the button listeners so that the OK handler captures this instance; it is
        // built with the entry manager's context, not the activity.
        final View dialogview = makeInflateDialogView(context);

        builder.setPositiveButton(em.get_rstring(R.string.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doSaveHistoryLogEntry(em, args, dialogview);
            }
        });

        builder.setNegativeButton(em.get_rstring(R.string.buttonCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setView(dialogview);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

}
