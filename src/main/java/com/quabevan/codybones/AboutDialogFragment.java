/*
 * Builds the About dialog from four strings that newInstance stores in the fragment's arguments,
 * where they are kept when the fragment is recreated. onCreateDialog joins tagline, version html
 * and description into one html message, and onStart then makes its links clickable once the
 * dialog's views exist.
 */
package com.quabevan.codybones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * The About box: program label, tagline, version html (with the author link) and description.
 */
public class AboutDialogFragment extends DialogFragment {

    /**
     * Use this rather than the constructor: the strings go into the arguments bundle under the
     * same keys onCreateDialog reads.
     */
    public static AboutDialogFragment newInstance(String label, String tagline, String versionHtml, String description) {
        AboutDialogFragment frag = new AboutDialogFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("tagline", tagline);
        args.putString("versionhtml", versionHtml);
        args.putString("description", description);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Two html line breaks separate the parts; the whole message is parsed as html, so any
        // part may carry markup such as a link.
        String html = args.getString("tagline") + "<br/><br/>" + args.getString("versionhtml") + "<br/><br/>" + args.getString("description");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("label"));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(Html.fromHtml(html));
        // The listener does nothing; pressing the button just closes the dialog.
        builder.setPositiveButton(getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }

    /**
     * The message view only exists after the dialog is built and shown, which is why the link
     * handling is set here and not in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // let the author mailto link in the version html be clicked
        ((TextView)getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

}
