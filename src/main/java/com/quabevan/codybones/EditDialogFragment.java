package com.quabevan.codybones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The entry editor dialog, saving through EntryManagerL.doneObjectEditSave.
 */
public class EditDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold dialogtitle and flag_objectisnew, and also eobjGuidString for an
        // existing entry; onCancel reads the flag again.
        Bundle args = getArguments();

        final EntryManagerL em = (EntryManagerL) ((CodyBonesActivity) getActivity()).get_emanager();
        String dialogTitle = args.getString("dialogtitle");
        final boolean isnewobject = args.getBoolean("flag_objectisnew");

        // a new entry is the one the manager holds while it is edited; an existing one is found by guid
        final EntryObject eobj;
        if (isnewobject)
            eobj = em.get_lastEditEntryObject();
        else
            eobj = em.findEntryObjectByGuidstring(args.getString("eobjGuidString"));

        // The edit view is built once; OK hands this same view to the save, which reads the edited
        // values from it.
        final View editview = eobj.buildEditLayoutView(getActivity(), isnewobject);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);
        builder.setView(editview);

        builder.setPositiveButton(em.get_rstring(R.string.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                em.doneObjectEditSave(eobj, em.get_lastEditEntryView(), editview, isnewobject);
            }
        });

        builder.setNegativeButton(em.get_rstring(R.string.buttonCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A button press dismisses the dialog without calling onCancel, so Cancel drops
                // the new entry here itself.
                dropNewObject(em, isnewobject);
            }
        });

        // the delete asks for confirmation, whose other choice comes back to this editor
        if (!isnewobject && eobj.get_allowuserdelete()) {
            builder.setNeutralButton(em.get_rstring(R.string.buttonDelete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    em.deleteVisibleEntryObjectWithConfirmation(eobj, em.get_lastEditEntryView());
                }
            });
        }

        AlertDialog dialog = builder.create();
        // a tap beside the dialog must not throw the edits away
        dialog.setCanceledOnTouchOutside(false);
        // a new entry starts typing at once (its first field has the focus)
        if (isnewobject)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back cancels without any button, so an unsaved new entry is dropped here too; outside
        // taps cannot reach this, as they are turned off below.
        super.onCancel(dialog);
        EntryManagerL em = (EntryManagerL) ((CodyBonesActivity) getActivity()).get_emanager();
        dropNewObject(em, getArguments().getBoolean("flag_objectisnew"));
    }

    // a new entry that is not saved is no longer held by the manager
    void dropNewObject(EntryManagerL em, boolean isnewobject) {
        if (isnewobject)
            em.release_lastEditEntryObject();
    }
}
