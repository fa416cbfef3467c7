/*
 * Appends lines to a user log file and keeps the file bounded: once it passes maxsize, trimming
 * rewrites it to about its newest trimsize bytes, starting at a line start. The user can view the
 * whole log in a selectable, scrolling dialog and mail it to the report address.
 */
package com.quabevan.codybones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * The user log: a text file capped at a maximum size (trimmed down to its newest part), shown to the user on request.
 */
public class EmUserLog {

    String label;
    CodyBonesActivity parent_activity;
    String filename;
    long maxsize;   // trim when the file grows past this
    long trimsize;  // size kept after a trim
    String report_email;
    /**
     * Opened on the first addLine and kept open until closeFile; null means closed.
     */
    FileWriter writer = null;

    public EmUserLog(String plabel, CodyBonesActivity pparent_activity, String pfilename, long pmaxsize, long ptrimsize, String preport_email, boolean isnewstart) {
        label = plabel;
        parent_activity = pparent_activity;
        filename = pfilename;
        maxsize = pmaxsize;
        trimsize = ptrimsize;
        report_email = preport_email;
        // a fresh start (not a restore) is a good time to trim
        if (isnewstart) {
            trimFileIfNeeded();
        }
    }

    public void addLine(String line) {
        try {
            if (writer == null) {
                writer = new FileWriter(filename, true);
            }
            writer.write(line + "\n");
            // Flushed after every line so the text is on disk even if closeFile is never called;
            // write errors are logged, not thrown.
            writer.flush();
        } catch (Exception ex) {
            EntryManager.logError("Error writing to user log '" + filename + "': " + ex.toString());
        }
    }

    public void closeFile() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (Exception ex) {
            EntryManager.logError("Error closing user log '" + filename + "': " + ex.toString());
        }
        // Cleared even when close fails, so the next addLine opens a new writer.
        writer = null;
    }

    // keep only the newest trimsize bytes (from a line start) once the file is over maxsize
    public void trimFileIfNeeded() {
        File file = new File(filename);
        if (file.length() <= maxsize) {
            return;
        }
        // Closed first; the next addLine reopens the trimmed file.
        closeFile();
        try {
            byte[] content = readFileBytes();
            // Example: 1000 bytes with trimsize 300 gives start 700; the loop then moves on until
            // the byte before start is a newline, so no partial line is kept, and a tail without
            // any newline leaves an empty file.
            int start = (int) (content.length - trimsize);
            while (start < content.length && content[start - 1] != '\n') {
                start++;
            }
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(content, start, content.length - start);
            out.close();
        } catch (Exception ex) {
            EntryManager.logError("Error trimming user log '" + filename + "': " + ex.toString());
        }
    }

    byte[] readFileBytes() throws Exception {
        File file = new File(filename);
        // Sized to the file length at call time; the loop repeats reads since one read may return
        // fewer bytes than asked.
        byte[] content = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int pos = 0;
        int len;
        while (pos < content.length && (len = in.read(content, pos, content.length - pos)) > 0) {
            pos += len;
        }
        in.close();
        return content;
    }

    // show the log in a scrolling dialog; the report address button mails the log
    public void launchViewActivity() {
        String text = "";
        try {
            if (new File(filename).exists()) {
                text = new String(readFileBytes(), "UTF-8");
            }
        } catch (Exception ex) {
            text = "Error reading user log: " + ex.toString();
        }
        // Final copy for the button listener, which mails the text as it was when the dialog
        // opened, an empty text if the file is missing, or the error text if reading failed.
        final String logtext = text;

        TextView tv = new TextView(parent_activity);
        tv.setText(logtext);
        tv.setTextIsSelectable(true);
        ScrollView sv = new ScrollView(parent_activity);
        sv.addView(tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent_activity);
        builder.setTitle(label);
        builder.setView(sv);
        builder.setPositiveButton(parent_activity.getString(R.string.buttonDismiss), null);
        builder.setNeutralButton(report_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A mailto URI with ACTION_SENDTO leaves the choice to mail apps; the log's label
                // is the subject.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + report_email));
                intent.putExtra(Intent.EXTRA_SUBJECT, label);
                intent.putExtra(Intent.EXTRA_TEXT, logtext);
                parent_activity.startActivity(intent);
            }
        });
        builder.show();
    }

}
