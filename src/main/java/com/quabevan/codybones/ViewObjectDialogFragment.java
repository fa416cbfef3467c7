/*
 * Builds an alert dialog that shows one entry with a dismiss button. The entry is found through
 * the host activity's entry manager by the guid in the fragment's arguments. Dismissing and
 * cancelling both end in finishActivityIfAsked, which also closes the host activity when the
 * arguments ask for it.
 */
package com.quabevan.codybones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Read-only popup of one entry, found by guid and shown with its dialog layout.
 */
public class ViewObjectDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The host must be a CodyBonesActivity, or this cast throws.
        EntryManagerL em = (EntryManagerL) ((CodyBonesActivity) getActivity()).get_emanager();
        // The arguments carry the guid under eobjGuidString, plus the dialogtitle and
        // finishActivityOnClose values read below.
        EntryObject eobj = em.findEntryObjectByGuidstring(args.getString("eobjGuidString"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("dialogtitle"));
        builder.setView(eobj.buildDialogViewLayoutView(getActivity()));
        builder.setPositiveButton(em.get_rstring(R.string.buttonDismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finishActivityIfAsked();
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finishActivityIfAsked();
    }

    void finishActivityIfAsked() {
        // A missing flag reads as false in a Bundle, so by default the activity stays open.
        if (getArguments().getBoolean("finishActivityOnClose"))
            getActivity().finish();
    }
}
