/*
 * Builds a cancelable alert dialog titled from the "dialogtitle" argument, with the view from
 * makeInflateDialogView as its body. Its OK and Cancel listeners add nothing to the dismissal that
 * AlertDialog performs itself. The entry manager is reached by casting the host activity to
 * CodyBonesMainActivityL, so that activity type and an arguments bundle are needed before
 * onCreateDialog runs.
 */
package com.quabevan.codybones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AskUrlDialogFragment_UNUSED extends DialogFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public View makeInflateDialogView(Context context) {
        // With attachToRoot false the inflated view is returned unattached, which leaves it to
        // setView on the builder to place it in the dialog.
        return LayoutInflater.from(getContext()).inflate(1, (ViewGroup)getView(), false);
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

        final View dialogview = makeInflateDialogView(context);

        builder.setPositiveButton(em.get_rstring(R.string.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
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
