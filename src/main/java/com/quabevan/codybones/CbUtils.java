/*
 * Static helpers used across the app: string centring and number parsing with fallback defaults,
 * comma-separated tag lists, text asset loading, and SHA-1 hashing rendered as URL-safe Base64.
 * They also map between choice values, positions and labels, wire buttons that edit a shared
 * Calendar through date, time and now pickers, and size fonts for TextViews and RemoteViews. The
 * class has no fields, and its methods are linked only by direct calls, such as computeSHAHash
 * using convertToHex and loadAssetFileAsString using readAsset.
 */
package com.quabevan.codybones;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CbUtils {

    /**
     * Callback the picker buttons invoke after changing the Calendar, so the dialog view can
     * redisplay the new date or time.
     */
    public interface DateViewUpdaterFunc {
        void update(View v);
    }

    /**
     * Pads on both sides and wraps the result in asterisks; a string already at least size long
     * comes back unchanged and without asterisks. With "ab" and size 6, raw is six spaces, "ab",
     * six spaces (14 chars), the start is 14/2 - 6/2 = 4, the slice is "  ab  " and the result "*
     * ab  *".
     */
    public static String centerString (String s, int size) {
        int strlength = s.length();
        if (strlength >= size) {
            return s;
        }
        String raw = String.format("%" + size + "s%s%" + size + "s", "", s, "");
        // The division is done on ints: with "abc" and size 6, raw is 15 long and the start 7 - 3
        // = 4, giving "  abc " with the odd spare space on the left.
        float strStartIndex = raw.length()/2 - size/2;
        return "*" + raw.substring((int)strStartIndex, (int)(strStartIndex+size)) + "*";
    }

    /**
     * Copies the window's current attributes first so that only width and height change, both set
     * to wrap the content.
     */
    public static void doKeepDialog(Dialog dialog){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    static List<String> buildTagStringListFromString(String commadelimtagstring) {
        // The pattern swallows spaces around each comma and limit -1 keeps empty fields: "a , b,,"
        // gives ["a", "b", "", ""], and an empty string gives one empty element. Spaces before the
        // first or after the last item are kept.
        List<String> curtagstringlist = Arrays.asList(commadelimtagstring.split("\\s*,\\s*", -1));

        return curtagstringlist;
    }

    static ArrayList<String> buildTagStringArrayListFromString(String commadelimtagstring) {
        // Arrays.asList() returns a fixed-size list, so copy it into a real ArrayList
        ArrayList<String> arraylisttagstringlist = new ArrayList<String>(Arrays.asList(commadelimtagstring.split("\\s*,\\s*", -1)));

        return arraylisttagstringlist;
    }

    /**
     * Joins with a bare comma and no spaces, the inverse of the tag splitters: ["a", "b"] gives
     * "a,b", and an empty list gives "".
     */
    static String buildCommaStringFromStringList(List<String> lstring) {
        if (lstring.size() == 0) {
            return "";
        }

        String commadelim = lstring.get(0);
        int sz = lstring.size();
        for (int ind = 1; ind < sz; ind++) {
            String cur = lstring.get(ind);
            commadelim += "," + cur;
        }
        return commadelim;
    }

    /**
     * Never throws: any failure, including the RuntimeException from readAsset, is returned as an
     * error text in place of the contents, so callers receive it as ordinary content.
     */
    static String loadAssetFileAsString(Context context, String filename) {
        String assetContents = "";
        try {
            AssetManager assetManager = context.getAssets();
            assetContents = readAsset(assetManager, filename);
        } catch (Exception ex) {
            assetContents = "ERROR: ASSET FILE '" + filename + "' could not be loaded: " + ex.toString();
        }

        return assetContents;
    }

    /**
     * Rejoins lines with "\n", so a final newline is dropped and "x\r\ny\n" reads as "x\ny". An
     * empty asset gives null, because the first readLine already returns null. Failures are
     * rethrown unchecked, and errors while closing are ignored.
     */
    public static String readAsset(AssetManager am, String filename) {
        String outvalue = "";
        InputStream is = null;
        BufferedReader br = null;
        String line;

        try {

            is = am.open(filename);
            br = new BufferedReader(new InputStreamReader(is));
            outvalue = br.readLine();
            while ((line = br.readLine()) != null) {
                outvalue += "\n" + line;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        }

        return outvalue;
    }

    /**
     * Any parse failure, including null or surrounding spaces, yields defaultval: "12a" gives the
     * default, while "-7" gives -7.
     */
    public static int safeConvertStringToInt(String value, int defaultval) {
        int iret = defaultval;
        try {
            iret = Integer.parseInt(value);
        } catch  (Exception ex) {
        }
        return iret;
    }

    public static String calc_WidgetPrefFileName(int widgetid) {
        // Widget 7 maps to "cbw7", so each widget id gets its own preference file name.
        String widgetprefsfilename = "cbw" + Integer.toString(widgetid);
        EntryManager.logMessage("In calc_WidgetPrefFileName = " + widgetprefsfilename);
        return widgetprefsfilename;
    }

    //NOTE: falls back to the position of defval if val is not found
    public static int convert_ArrayValueToPosition(String val, String[] arrWidgetCustomChoiceValues, String defval) {
        // Returns -1 when neither val nor defval is in the array; ["a", "b"] with val "c" and
        // defval "b" gives 1.
        int pos = Arrays.asList(arrWidgetCustomChoiceValues).indexOf(val);
        if (pos == -1) {
            pos = Arrays.asList(arrWidgetCustomChoiceValues).indexOf(defval);
        }
        return pos;
    }

    /**
     * Any out-of-range position, such as -1 from convert_ArrayValueToPosition, gives defval.
     */
    public static String convert_ArrayPositionToValue(int valpos, String[] arrWidgetCustomChoiceValues, String defval) {
        String val = defval;
        if (valpos >= 0 && valpos < arrWidgetCustomChoiceValues.length) {
            val = arrWidgetCustomChoiceValues[valpos];
        }
        return val;
    }

    /**
     * arrayValues and arrayDescriptions are parallel: the label is taken at the value's index, so
     * arrayDescriptions must be at least as long.
     */
    public static String convert_ChoiceValueToChoiceLabelArray(String[] arrayValues, String[] arrayDescriptions, String value, String defval) {
        String desc = defval;

        int pos = Arrays.asList(arrayValues).indexOf(value);
        if (pos == -1) {
            desc = defval;
        } else {
            desc = arrayDescriptions[pos];
        }

        return desc;
    }


    // returns the data as URL-safe base64 without padding or line wraps
    public static String convertToHex(byte[] data) throws java.io.IOException {
        StringBuffer sb = new StringBuffer();
        String hexString = null;
        String base64text = Base64.encodeToString(data, 0, data.length, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        hexString = sb.append(base64text).toString();

        return hexString;
    }

    /**
     * Non-ASCII characters are encoded as '?' by getBytes, so they hash alike. The 20-byte SHA-1
     * digest comes back as 27 Base64 characters, and checked failures are rethrown as
     * RuntimeException.
     */
    public static String computeSHAHash(String password) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch(NoSuchAlgorithmException e) {
            EntryManager.logError("Error initializing SHA1 message digest");
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        try {
            digest.update(password.getBytes("ASCII"));
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        byte[] encodeResult = digest.digest();

        String hexstring;
        try {
            hexstring = convertToHex(encodeResult);
        } catch(IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return hexstring;
    }


    /**
     * val must not be null, since equals is called on it; "" and unparsable text such as " 5" or
     * "5.0" give defval.
     */
    public static int convertStringValToInt(String val, int defval) {
        int ivalchoice;
        if (val.equals("")) {
            ivalchoice = defval;
        } else {
            try {
                ivalchoice = Integer.parseInt(val);
            } catch  (Exception ex) {
                ivalchoice = defval;
            }
        }
        return ivalchoice;
    }

    public static long convertStringValToLong(String val, long defval) {
        long lvalchoice;
        if (val.equals("")) {
            lvalchoice = defval;
        } else {
            try {
                lvalchoice = Long.parseLong(val);
            } catch  (Exception ex) {
                lvalchoice = defval;
            }
        }
        return lvalchoice;
    }

    /**
     * Same rules, except that Double.parseDouble accepts surrounding whitespace and forms such as
     * "1e3", which gives 1000.0.
     */
    public static double convertStringValToDouble(String val, double defval) {
        double dvalchoice;
        if (val.equals("")) {
            dvalchoice = defval;
        } else {
            try {
                dvalchoice = Double.parseDouble(val);
            } catch  (Exception ex) {
                dvalchoice = defval;
            }
        }
        return dvalchoice;
    }

    /**
     * Replaces one sentinel value with text: (0, 0, "none") gives "none", and (5, 0, "none") gives
     * "5".
     */
    public static String convertLongValToString(long lvalue, long ldivisor, String ifdivisorresult ) {
        if (lvalue == ldivisor) {
            return ifdivisorresult;
        } else {
            return Long.toString(lvalue);
        }
    }

    /**
     * Each click opens a date picker started from the Calendar's current fields. On confirmation
     * the chosen date is written into the same shared Calendar, leaving the time of day untouched,
     * and ufunc refreshes dialogView.
     */
    public static void wireButtonToVariableDateDialog(Button btn, final Calendar editingCal, final View dialogView, final DateViewUpdaterFunc ufunc) {
        final Button dbutton = btn;
        dbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dpdlistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        editingCal.set(Calendar.YEAR, year);
                        // Month is 0-based in both DatePicker and Calendar, so it is copied
                        // unchanged.
                        editingCal.set(Calendar.MONTH, monthOfYear);
                        editingCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        ufunc.update(dialogView);
                    }
                };
                DatePickerDialog dpd = new DatePickerDialog(dbutton.getContext(), dpdlistener, editingCal.get(Calendar.YEAR), editingCal.get(Calendar.MONTH), editingCal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
    }

    /**
     * Same pattern for the time: hour and minute come from a 12-hour picker, seconds are reset to
     * 0, and the date is left as it was.
     */
    public static void wireButtonToVariableTimeDialog(Button btn, final Calendar editingCal, final View dialogView, final DateViewUpdaterFunc ufunc) {
        final Button tbutton = btn;
        tbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.OnTimeSetListener moddpdlistener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        editingCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        editingCal.set(Calendar.MINUTE, minute);
                        editingCal.set(Calendar.SECOND, 0);
                        ufunc.update(dialogView);
                    }
                };

                TimePickerDialog dpd = new TimePickerDialog(tbutton.getContext(), moddpdlistener, editingCal.get(Calendar.HOUR_OF_DAY), editingCal.get(Calendar.MINUTE), false);
                dpd.show();
            }
        });
    }

    public static void wireButtonToVariableNowDialog(Button btn, final Calendar editingCal, final View dialogView, final DateViewUpdaterFunc ufunc) {
        final Button nbutton = btn;

        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current instant, milliseconds included, into the shared Calendar
                // instead of replacing the object, so other holders of it see the change.
                editingCal.setTimeInMillis(GregorianCalendar.getInstance().getTimeInMillis());
                // seconds are zeroed
                editingCal.set(Calendar.SECOND, 0);
                ufunc.update(dialogView);
            }
        });
    }

    /**
     * Returns the list view id only when both the entry manager flag and the widget list view flag
     * are on, and -1 otherwise.
     */
    public static int getWidgetListViewResourceIdIfAppropriate(Context context) {
        boolean flagUseWidgetListView = context.getResources().getBoolean(R.bool.program_flag_use_entrymanager) && context.getResources().getBoolean(R.bool.program_flag_use_widgetentrylistview);

        int rid = -1;
        if (flagUseWidgetListView) {
            rid = R.id.widgetEntryListView;
        }
        return rid;
    }

    /**
     * Changes the fill color in place for the three handled drawable types; any other type is left
     * as it is and false is returned.
     */
    public static boolean SetDrawableBackgroundColor(Drawable draw, int colorval) {
        boolean flagsuccess = false;

        if (draw instanceof ShapeDrawable) {
            ((ShapeDrawable)draw).getPaint().setColor(colorval);
            flagsuccess = true;
        } else if (draw instanceof GradientDrawable) {
            ((GradientDrawable)draw).setColor(colorval);
            flagsuccess = true;
        }
        else if (draw instanceof ColorDrawable) {
            ((ColorDrawable)draw).setColor(colorval);
            flagsuccess = true;
        }

        return flagsuccess;
    }

    /**
     * Drops a trailing ".0": 3.0 gives "3" and 2.5 gives "2.5", while 1.0E10 keeps its ".0"
     * because the string ends in "E10".
     */
    public static String NiceDoubleToString(double dvalue) {
        String sval = Double.toString(dvalue);
        String sret = sval;
        if (sval.endsWith(".0")) {
            sret = sval.substring(0, sval.length()-2);
        }
        return sret;
    }

    public static void scaleRemoteTextViewSize(RemoteViews views, int textview_id, float defaultFontSizeDp, float screensizefactor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //unsupported before 4.1
            return;
        }

        // The default size times the factor, in dp: 14 and 1.5 give 21 dp.
        views.setTextViewTextSize(textview_id, TypedValue.COMPLEX_UNIT_DIP, (defaultFontSizeDp * screensizefactor));
    }

    /**
     * Container dimensions are first taken from the TextView, and the height is then overridden
     * with screenheight / heightProportion, e.g. 1200 / 4 = 300. The font sizer's result is
     * multiplied by screensizefactor and applied in sp. Nothing happens when the view has no
     * TextView with that id.
     */
    public static void autoSizeText_TextView(View widget, int id_textview, float screenheight, float screensizefactor, JrFontSizer fontsizer, int heightProportion) {
        TextView tv = (TextView)widget.findViewById(id_textview);
        if (tv != null) {
            fontsizer.set_containerDimensionsFromView(tv, false);
            fontsizer.set_containerHeight((int)(screenheight / heightProportion));
            float mainfontscale = fontsizer.calcFontsizeForTextView(tv);
            tv.setTextSize(mainfontscale * screensizefactor);
        }
    }

    /**
     * Returns 0 for a missing path or a directory, which callers cannot tell apart from an empty
     * file.
     */
    public static long calcFileSize(String fname) {
        long fsize = 0;
        File file = new File(fname);
        if (file.exists() && file.isFile()) {
            fsize = file.length();
        }
        return fsize;
    }

    public static String calcBaseFilenameFromUri(Uri uri) {
        String basefile = uri.getLastPathSegment();
        if (basefile == null || basefile.equals("")) {
            basefile = "temp.dat";
        }
        return basefile;
    }

}
