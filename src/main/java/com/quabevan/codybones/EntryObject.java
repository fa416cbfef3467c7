/*
 * Base model for one list entry: it holds the entry's label, flags, tags, notes, guid and
 * timestamps, and builds and fills its Android views, widget RemoteViews, edit form and detail
 * dialog. Almost every helper forwards to the EntryManagerL passed in at construction, which owns
 * context, resources, timers, tag lists and the dirty flags. Subclasses override the layout ids,
 * the fill hooks and the timer hooks. Edits and JSON loads feed the timestamp methods, which also
 * make sure a guid exists and mark the manager dirty. The guid is timestamp-plus-UUID for new
 * entries, and a hash of label, class id and tags for entries read from disk without one.
 */
package com.quabevan.codybones;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

public class EntryObject implements TimerItemInterface {

        public EntryObject(EntryManagerL emanager_in) {
            // The manager is assigned first because the later steps, and any subclass override of
            // setupTimers, may forward calls to it.
            emanager=emanager_in;
            // we start with items set to the "nothing" state
            flag_recentlyvisible = false;
            displaylabel = "";
            notes = "";
            isfavorite = false;
            isBulkChecked = false;
            ishidden = false;
            isdeleted = false;
            tagstring_explicit = "";
            infotext ="";
            guidstring = "";
            timestamp_created = 0;
            timestamp_edited = 0;
            timestamp_modified_structure = 0;
            timestamp_modified_data = 0;
            showIndex = 0;
            shouldShowInRemindersCategory = false;
            // Both next-fire times start at 0, which this class treats as never.
            set_timenext_whilerunning_never();
            set_timenext_nonrunning_never();
            setupTimers();
        }

    public EntryObject makeNewEntryObject(EntryManagerL emanager_in){
            return new EntryObject(emanager_in);
    }

    // override this in each descendent class
    public String get_class_uniqueidstr() {
        // The base id comes from the static method, so every subclass that leaves this alone
        // reports the base id, and that value also feeds computePredictableGuid.
        return get_static_class_uniqueidstr();
    }
    // some classes have the same unique id string (e.g., conditions and actions), but still have unique display text
    public String get_class_typelabel() {
        return get_class_uniqueidstr();
    }
    /**
     * Names the view inside a widget layout that receives the click; subclasses can point it at
     * another view id.
     */
    public int get_layoutForRemoteViewWidgetFlipperKludgeClick() {
        return R.id.textView_textstring;
    }

    public int get_layout_entryedit_viewid() {
        return R.layout.fragment_entryedit_generic;
    }
    public int get_layout_entryremote_viewid() {
        return R.layout.fragment_entry_generic_remote;
    }
    public int get_layout_dialog_viewid() {
        return R.layout.fragment_entry_generic_viewdialog;
    }
    public int get_layout_slide_viewid() {
        return R.layout.fragment_entry_generic_viewslide;
    }
    public int get_layout_remoteslide_viewid() {
        return R.layout.fragment_entry_remote_generic_viewslide;
    }

    public int get_layout_entry_viewid() {
        return (-1);
    }

    // TimerItemInterface

    @Override
    public String get_timerDisplayLabel()
    {
        return get_displaylabel();
    }

    // makes timer unique
    @Override
    public String get_timerGuidstr()
    {
        return get_guidstring();
    }


    /**
     * Inflates the layout id from get_layout_entry_viewid, which subclasses override (the base
     * gives -1), then wires the revise button, bulk checkbox and label font size. Filling in data
     * is a separate step done later through the fill methods.
     */
    public View buildLayoutView(Context context)
    {
        View v = LayoutInflater.from(context).inflate(get_layout_entry_viewid(), null);
        buildLayoutView_GenericEntryLayoutItems(context,v);
        return(v);
    }

    public CodyBonesPreferenceHelperL get_prefhelperl(){ return emanager.get_prefhelperl();}

    /**
     * Owner of this entry; context, resources, timers, tag lists and dirty marking all go through
     * it.
     */
    EntryManagerL emanager;
    /**
     * Tracks whether a view of this entry was recently shown; set_RecentViewVisibility changes it
     * only when the value differs.
     */
    boolean flag_recentlyvisible;
    // operation variables
    String displaylabel;
    boolean isfavorite;
    boolean isBulkChecked;
    boolean ishidden;
    boolean isdeleted;
    // appearance variables
    String tagstring_explicit;
    String infotext;
    String notes;
    // creation/deletion/etc
    String guidstring;
    long timestamp_created;
    long timestamp_edited;
    long timestamp_modified_structure;
    long timestamp_modified_data;
    /**
     * Position value kept through JSON and copymerge_structure; this class never reads it for
     * ordering.
     */
    long showIndex;
    // timer variables

    long timenext_nonrunning;
    /**
     * Absolute times built from calcCurrentTimestamp plus a delta; 0 means no next run is
     * scheduled.
     */
    long timenext_whilerunning;

    public EntryManagerL get_emanager() { return emanager; }

    // helpers
    public Activity get_activity() { return emanager.get_activity(); }

    public Context get_context() { return emanager.get_context(); }

    public String get_rstring(int resid) { return emanager.get_rstring(resid); }

    public Resources get_resources() { return emanager.get_resources(); }

    /**
     * Every timestamp and guid prefix in this class uses this clock, so stored values and timer
     * deltas share the same units.
     */
    static long calcCurrentTimestamp() {
        return ETimerManager.get_nowtime();
    }

    // Functions and Properties that subclases must override for entire object inter-operation with AdapterL
    public void fillViewWithData(View v) {
        // override me in subclases
    }
    /**
     * Logs, then fully refills; flag_forcerefresh is not consulted here, so each update costs as
     * much as a first fill.
     */
    public void updateViewWithData(View v, boolean flag_forcerefresh) {
        EntryManagerL.logMessage("In updateViewWithData for obj " + get_displaylabel());
        fillViewWithData(v);
    }

    /**
     * Order matters: the base wiring hides checkboxes and sets focus before fillEditViewWithData
     * writes the current values into the fields.
     */
    public View buildEditLayoutView(Context context, boolean isnewentry)
    {
        View v = LayoutInflater.from(context).inflate(get_layout_entryedit_viewid(), null);
        setupBaseEditEntryObjectView(context,v,isnewentry);
        fillEditViewWithData(v);
        return(v);
    }

    /**
     * For a new entry the hidden and favorite checkboxes are removed and focus moves to the first
     * text field. Both tag buttons are tagged with this entry, and their listeners read it back
     * from the tag, so a click always acts on the entry that built the view.
     */
    public void setupBaseEditEntryObjectView(Context context, View v, boolean isnewentry)
    {
        if (isnewentry)
        {
            hideEntryEditHiddenCheckbox(v);
            hideEntryEditFavoriteCheckbox(v);
            // set focus to the proper field
            focusInitialEdit(v);
        }
        // This button passes true to the popup, so a picked tag replaces the tags field.
        final ImageButton tagbutton = (ImageButton) v.findViewById(R.id.button_ChooseTags);
        tagbutton.setTag(this);
        tagbutton.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                EntryObject vtag = (EntryObject) tagbutton.getTag();
                vtag.triggerEditPopupTagList((View) v.getParent(),v, true);
            }
        });
        final ImageButton addTagButton = (ImageButton) v.findViewById(R.id.button_ChooseTagsAdd);
        // A resource flag decides whether the second button exists. When shown it passes false, so
        // a picked tag is appended to the field instead of replacing it.
        if (get_resources().getBoolean(R.bool.program_flag_show_addtagbutton)) {
            addTagButton.setVisibility(View.VISIBLE);
            addTagButton.setTag(this);
            addTagButton.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    EntryObject vtag = (EntryObject) tagbutton.getTag();
                    vtag.triggerEditPopupTagList((View) v.getParent(), v, false);
                }
            });
        }
        else {
            addTagButton.setVisibility(View.GONE);
        }

    }

    /**
     * The edit_memo id is tried first and edit_label second. If the layout has neither, nothing
     * gets focus.
     */
    public void focusInitialEdit(View v){
        // by default we focus the memo field, otherwise we fall back to the label field
        EditText tv_notes = (EditText) v.findViewById(R.id.editText_memo);
        if (tv_notes != null) {
            tv_notes.requestFocus();
        }
        else {
            EditText tv_label = (EditText) v.findViewById(R.id.edit_label);
            if (tv_label != null) {
                tv_label.requestFocus();
            }
        }
    }

    /**
     * Each field is filled only when the layout contains it, so a subclass layout can leave any of
     * them out.
     */
    public void fillEditViewWithData(View v)
    {
        // need to overwrite completely in derived if you have your own data elements
        EditText etv_label = (EditText) v.findViewById(R.id.edit_label);
        if (etv_label != null) {
            etv_label.setText(get_displaylabel());
        }
        EditText etv_tags = (EditText) v.findViewById(R.id.edit_tags);
        if (etv_tags != null) {
            etv_tags.setText(get_tagstring_explicit());
        }
        EditText etv = (EditText) v.findViewById(R.id.edit_infotext);
        if (etv != null) {
            etv.setText(get_infotext());
        }
        CheckBox cb_isfavorite = (CheckBox) v.findViewById(R.id.checkBox_isfavorite);
        if (cb_isfavorite != null) {
            cb_isfavorite.setChecked(get_isfavorite());
        }
        CheckBox cb_ishidden = (CheckBox) v.findViewById(R.id.checkBox_ishidden);
        if (cb_ishidden != null) {
            cb_ishidden.setChecked(get_ishidden());
        }
        EditText etv_notes = (EditText) v.findViewById(R.id.edit_notes);
        if (etv_notes != null) {
            etv_notes.setText(get_notes());
        }
    }


    // save the view with the label, etc, back to this object
    public boolean saveEditsFromView(View v) {
        // Label, info text and notes are copied back without setting the change flag. Only a
        // different tag string or a toggled favorite or hidden box makes the result true, e.g.
        // editing only the label returns false.
        boolean flag_data_changed = false;
        EditText etv_label = (EditText) v.findViewById(R.id.edit_label);
        if (etv_label != null) {
            set_displaylabel(etv_label.getText().toString());
        }
        EditText etv_tags = (EditText) v.findViewById(R.id.edit_tags);
        if (etv_tags != null) {
            String newtagstring = etv_tags.getText().toString();
            if (!get_tagstring_explicit().equals(newtagstring)) {
                flag_data_changed = true;
                set_tagstring_explicit(newtagstring);
            }
        }
        EditText etv_memotext = (EditText) v.findViewById(R.id.edit_infotext);
        if (etv_memotext != null) {
            set_infotext(etv_memotext.getText().toString());
        }
        EditText etv_notes = (EditText) v.findViewById(R.id.edit_notes);
        if (etv_notes != null) {
            set_notes(etv_notes.getText().toString());
        }
        CheckBox cb_isfavorite = (CheckBox) v.findViewById(R.id.checkBox_isfavorite);
        if (cb_isfavorite != null) {
            boolean ischecked = cb_isfavorite.isChecked();
            if (get_isfavorite() != ischecked) {
                flag_data_changed = true;
                set_isfavorite(ischecked);
            }
        }
        CheckBox cb_ishidden = (CheckBox) v.findViewById(R.id.checkBox_ishidden);
        if (cb_ishidden != null) {
            boolean ischecked = cb_ishidden.isChecked();
            if (get_ishidden() != ischecked) {
                flag_data_changed = true;
                set_ishidden(ischecked);
            }
        }
        // has edit
        updateTimestamp_Edited();
        return (flag_data_changed);
    }

    /**
     * Builds a popup of all known tags from the manager with an add-your-own entry last. Every
     * item is added with id 0 and order 0, so the listener can tell items apart only by their
     * titles.
     */
    public void triggerEditPopupTagList(final View parentView, View v, final boolean flag_replacetags) {
        final Activity activity = get_activity();
        PopupMenu popup = new PopupMenu(activity, v);
        final String actionText_add = get_rstring(R.string.menuAddYourOwnSection);
        List<String> taglist = emanager.calc_TagStringList();
        taglist.add(actionText_add);
        for (String t : taglist) {
            popup.getMenu().add(0,0,0,t);
        }
        // now register the listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item_in) {
                String tagname = item_in.getTitle().toString();
                // The tags field is looked up under the parent of the clicked button, so the
                // button and the field must share that parent.
                final TextView etv_tags = (TextView) parentView.findViewById(R.id.edit_tags);
                // This branch runs when the item title is the same String reference as the
                // add-action text. It clears the field only in replace mode, then focuses it for
                // typing.
                if (tagname == actionText_add) {
                    emanager.showToast(get_rstring(R.string.toastMessageTypeNameOfSection));
                    if (flag_replacetags) {
                        etv_tags.setText("");
                    }
                    etv_tags.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) get_activity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is asked for 100 ms later, and focus is requested again
                    // there, so the field is focused when the keyboard opens.
                    etv_tags.postDelayed(new Runnable() {
                        public void run() {
                            etv_tags.requestFocus();
                            imm.showSoftInput(etv_tags, 0);
                        }
                    }, 100);
                } else {
                    // select tag so we add it!
                    // we add, not replace tags...
                    if (!flag_replacetags) {
                        // Append mode example: the field holds "home" and "work" is picked, so the
                        // field becomes "home,work". An empty field gets just "work".
                        String tagstring_existing = etv_tags.getText().toString();
                        if (!tagstring_existing.equals("")) {
                            tagname = tagstring_existing + "," + tagname;
                        }
                    }
                    etv_tags.setText(tagname);
                }
                return true;
            }
        });
        // now actually show the menu selections
        popup.show();
    }


    /**
     * Builds "<prefix string> <hint>". With the base hint this is the prefix followed by " Item".
     */
    public String get_BlankLabelReplacement()
    {
        String objectname = get_class_displayhintlabel();
        return(get_rstring(R.string.defaultNamePrefixNew) +  " " + objectname);
    }

    // Local (non-abstract) Functions and Properties

    // Needs to be overidden for each child class to a unique number.  this is used in factories for recreation
    int get_class_uniqueviewid() {
        // The base value -1 marks a class with no id assigned; get_viewidnumber returns this
        // value.
        return (-1);
    }

    public void set_class_uniqueviewid(int assigned_uniqueviewid)
    {
        return;
    }

    public int get_class_versionid() {
        // override this in descendent objects
        return 1;
    }

    public boolean get_colonafterlabel() { return(false); }

    public boolean get_iscategoryobject() { return(false); }

     public String get_class_displayhintlabel()
     {
         return("Item");
    }
    public boolean get_allowuserdelete() {return(true); }

    // the unique class id needs ot be static/deterministic so we can at any point know what class to instantiate before coming
    // "into existence" in the code flow.
    static public String get_static_class_uniqueidstr()
    {
        // Static so a factory can find the class for a stored id before any instance exists.
        // Subclasses hide it with their own value.
        return("class_uniqueidstr_base_notset");
    }


    public void do_remoteViewPopupOnClick()
    {
        return;
    }

    public boolean get_wantsRemoteViewPopupOnClick()
    {
        return(false);
    }
    // serialization/deserialization "Core Model" functions.
    public boolean serializeToJsonObject(JsonObject wobj)
    {
        // Key names must stay in step with deserializeFromJsonObject; "isvdeleted" is the key for
        // the deleted flag on both sides.
        wobj.addProperty("label", displaylabel);
        wobj.addProperty("isfavorite", isfavorite);
        wobj.addProperty("isBulk", isBulkChecked);
        wobj.addProperty("ishidden", ishidden);
        wobj.addProperty("isvdeleted", isdeleted);
        wobj.addProperty("tagstring", tagstring_explicit);
        wobj.addProperty("infotext", infotext);
        wobj.addProperty("notes", notes);
        wobj.addProperty("guid", guidstring);
        wobj.addProperty("ts_created", timestamp_created);
        wobj.addProperty("ts_mods", timestamp_modified_structure);
        wobj.addProperty("ts_modd", timestamp_modified_data);
        wobj.addProperty("ts_edited", timestamp_edited);
        wobj.addProperty("showIndex", showIndex);
        return(true);
    }

    /**
     * Reads each key only if present, so fields keep their constructor defaults when a key is
     * missing. The newer "label" key is read after "displaylabel" and wins when both exist.
     * getAsJsonPrimitive will throw if a key holds a non-primitive value.
     */
    public boolean deserializeFromJsonObject(JsonObject wobj,String forClassTag, Integer dataIndex)
    {
        // try to get a potential display label
        if (wobj.has("displaylabel")) {
            displaylabel = wobj.get("displaylabel").getAsString();
        }
        if (wobj.has("label")) {
            displaylabel = wobj.get("label").getAsString();
        }
        if (wobj.has("isfavorite")) {
            isfavorite = wobj.getAsJsonPrimitive("isfavorite").getAsBoolean();
        }
        if (wobj.has("isBulk")) {
            isBulkChecked = wobj.getAsJsonPrimitive("isBulk").getAsBoolean();
        }
        if (wobj.has("ishidden")) {
            ishidden = wobj.getAsJsonPrimitive("ishidden").getAsBoolean();
        }
        if (wobj.has("isvdeleted")) {
            isdeleted = wobj.getAsJsonPrimitive("isvdeleted").getAsBoolean();
        }
        if (wobj.has("tagstring")) {
            tagstring_explicit = wobj.getAsJsonPrimitive("tagstring").getAsString();
        }
        if (wobj.has("infotext")) {
            infotext = wobj.getAsJsonPrimitive("infotext").getAsString();
        }
        if (wobj.has("notes")) {
            notes = wobj.getAsJsonPrimitive("notes").getAsString();
        }
        if (wobj.has("guid")) {
            guidstring = wobj.getAsJsonPrimitive("guid").getAsString();
        }
        if (wobj.has("ts_created")) {
            timestamp_created = wobj.getAsJsonPrimitive("ts_created").getAsLong();
        }
        if (wobj.has("ts_mods")) {
            timestamp_modified_structure = wobj.getAsJsonPrimitive("ts_mods").getAsLong();
        }
        if (wobj.has("ts_modd")) {
            timestamp_modified_data = wobj.getAsJsonPrimitive("ts_modd").getAsLong();
        }
        if (wobj.has("ts_edited")) {
            timestamp_edited = wobj.getAsJsonPrimitive("ts_edited").getAsLong();
        }
        else {
            // backwards compatible if doesn't exist
            timestamp_edited = timestamp_modified_structure;
        }
        if (wobj.has("showIndex")) {
            showIndex = wobj.getAsJsonPrimitive("showIndex").getAsLong();
        }
        return (true);
    }

    /**
     * Call after deserializeFromJsonObject so the predictable guid is hashed from the loaded label
     * and tags. When no creation time was stored, the timestamps are then stamped with the current
     * time.
     */
    public void deserializeFromJsonObject_PostReadFixup()
    {
        // fixup the guid and timestamps if necessary for items read from disk
        createUniqueGuidIfNeeded_AfterRead();
        fixupTimestampsIfNeeeded();
    }

    // Metdata Ops -- set functions
    void set_displaylabel(String displaylabel_in) { displaylabel = displaylabel_in; }

    void set_isfavorite(boolean isfavorite_in) {
        isfavorite = isfavorite_in;
    }

    boolean get_isfavorite() { return(isfavorite); }

    void set_isBulkChecked(boolean isBulkChecked_in) {
        isBulkChecked = isBulkChecked_in;
    }

    boolean get_isBulkChecked() { return(isBulkChecked); }

    boolean get_ishidden() { return(ishidden); }

    public boolean get_isdeleted() { return(isdeleted); }

    void set_ishidden(boolean ishidden_in) {
        ishidden = ishidden_in;
    }

    void set_isdeleted(boolean isdeleted_in) {
        isdeleted = isdeleted_in;
    }

    String get_infotext() { return(infotext); }

    void set_infotext(String infotext_in) { infotext = infotext_in; }

    public String get_guidstring() { return(guidstring); }

    void set_guidstring(String guidstring_in) { guidstring = guidstring_in; }

    long get_showIndex() { return(showIndex); }

    void set_showIndex(long showIndex_in) { showIndex = showIndex_in; }

    // Metdata Ops -- get functions
    int get_viewidnumber() { return(get_class_uniqueviewid()); }

    String get_displaylabel() {return(displaylabel); }

    /**
     * Decorates the label for lists, e.g. "Milk" that is hidden, in a class whose
     * get_colonafterlabel is true, shows as "Milk (h):". Sorting and search use this decorated
     * text too.
     */
    public String get_displaylabel_forlistviewentry()
    {
        String tmpdisplaylabel = displaylabel;
        if (get_ishidden()) {
            tmpdisplaylabel += " (h)";
        }
        if (get_colonafterlabel()) {
            tmpdisplaylabel += ":";
        }
        return(tmpdisplaylabel);
    }

    // unique id rules are:
    // ts_uniquerandom
    public String createUniqueGuidIfNeeded()
    {
        // A guid is made only when none is set: the current timestamp, an underscore, then a
        // random UUID string, e.g. "12345_" followed by the UUID. An existing guid is returned
        // unchanged.
        if (guidstring == null || guidstring.equals("")) {
            UUID uuid = UUID.randomUUID();
            String uuidstr = uuid.toString();
            String ts = Long.toString(EntryObject.calcCurrentTimestamp());
            guidstring = ts + "_" + uuidstr;
        }
        return(guidstring);
    }

    // used when creating guid after object read from disk; we compute a single predictable guid based on our label,
    // class and tags so that identical data results in identical guids.
    public String createUniqueGuidIfNeeded_AfterRead()
    {
        // Unlike the random form, the guid here depends only on the data, so reading the same
        // guid-less entry twice gives the same guid.
        if (guidstring == null || guidstring.equals("")) {
            guidstring = computePredictableGuid();
        }
        return(guidstring);
    }

    public String computePredictableGuid()
    {
        // The hash input is label, class id and explicit tags joined by underscores. Two entries
        // with equal values for all three get the same guid, which correctDuplicatedGuid can later
        // replace.
        return CbUtils.computeSHAHash(displaylabel + "_" + get_class_uniqueidstr() + "_" + tagstring_explicit);
    }

    /**
     * Clearing the field first forces createUniqueGuidIfNeeded to make a fresh random
     * timestamp_UUID guid.
     */
    public void correctDuplicatedGuid()
    {
        guidstring = "";
        createUniqueGuidIfNeeded();
    }

    /**
     * Only a created time of 0 triggers the update, which then stamps created, edited, data and
     * structure with now.
     */
    public void fixupTimestampsIfNeeeded() {
        if (timestamp_created == 0) {
            updateTimestamp_Modified_Structure();
        }
    }

    /**
     * Makes sure a guid exists, then stamps the structure time. An entry with no creation time is
     * treated as brand new: created, edited and data times all get the same now, and the manager
     * is marked fully dirty. Otherwise only structure dirtiness is set.
     */
    public long updateTimestamp_Modified_Structure()
    {
        createUniqueGuidIfNeeded();
        long nowtime = calcCurrentTimestamp();
        timestamp_modified_structure = nowtime;
        if (timestamp_created == 0) {
            timestamp_created = nowtime;
            timestamp_edited = nowtime;
            timestamp_modified_data = nowtime;
            set_dirty_all("updateTimestamp_Modified_Structure",true);
        }
        else {
            set_dirty_structure("updateTimestamp_Modified_Structure",true);
        }
        return(timestamp_modified_structure);
    }

    /**
     * Changes only the data time and data dirtiness; created, edited and structure times stay as
     * they are.
     */
    public long updateTimestamp_Modified_Data()
    {
        timestamp_modified_data = calcCurrentTimestamp();
        set_dirty_data("updateTimestamp_Modified_Data",true);
        return(timestamp_modified_data);
    }

    /**
     * The edited time is set first, and the structure update that follows also makes a guid if
     * missing and marks dirtiness.
     */
    public long updateTimestamp_Edited()
    {
        timestamp_edited = calcCurrentTimestamp();
        updateTimestamp_Modified_Structure();
        return(timestamp_edited);
    }

    public void updateDirtiness_NoSyncModify()
    {
        // just mark the structure as dirty, for things that don't explicitly need save
        set_dirty_structure("updateDirtiness_NoSyncModify",true);
    }

    /**
     * The guid step comes first so a new entry gets the random timestamp_UUID form. An entry that
     * already has a guid keeps it.
     */
    public void manualNewSetTimestampsAndGuid()
    {
        createUniqueGuidIfNeeded();
        updateTimestamp_Modified_Structure();
    }

    /**
     * Tries the hash guid first so identical new entries can match across devices. If the manager
     * already holds an entry with that guid, the random path is used instead, which generates a
     * guid only when this entry has none yet.
     */
    public void manualNewSetTimestampsAndGuid_TryNonrandom(EntryManagerL emanager_in)
    {
        // start with predict non-random one, then fallback to random guid if we have a collision
        String newguidstring = computePredictableGuid();
        if (emanager_in.findHashmapEntryObjectByGuid(newguidstring) != null) {
            // passed manager already has it, so we use a random guid
            manualNewSetTimestampsAndGuid();
            return;
        }
        // Assigned even when a guid was already set, replacing it with the hash.
        guidstring = newguidstring;
        updateTimestamp_Modified_Structure();
    }


    public long get_timestamp_created() {return(timestamp_created); }

    public long get_timestamp_edited() {return(timestamp_edited); }

    public long get_timestamp_modified_structure() {return(timestamp_modified_structure); }

    public long get_timestamp_modified_data() {return(timestamp_modified_data); }

    /**
     * Takes the later of the two modification times; the creation and edited times are not
     * considered.
     */
    public long get_timestamp_modified_latest()
    {
        return(Math.max(timestamp_modified_structure,timestamp_modified_data));
    }

    /**
     * The threshold is 30*1000*4 = 120000 timestamp units, with a strict comparison. Created at
     * 1000 and last modified at 121001 gives 120001, so true; modified at 121000 gives exactly
     * 120000, so false. The detail dialog uses this to hide the modified row.
     */
    public boolean wasModifiedLongAfterCreation()
    {
        long timediff = get_timestamp_modified_latest() - timestamp_created;
        if (timediff > 30*1000*4) {
            return(true);
        }
        return(false);
    }

    // timer functions
    void set_timenext_whilerunning(long timenext_whilerunning_in) { timenext_whilerunning = timenext_whilerunning_in; }

    void set_timenext_nonrunning(long timenext_nonrunning_in) { timenext_nonrunning = timenext_nonrunning_in; }

    /**
     * Stores an absolute time: with now at 5000 and delta 300 the next time is 5300.
     */
    void set_timenext_whilerunning_nowplus(long delta) { timenext_whilerunning = calcCurrentTimestamp() + delta; }

    void set_timenext_nonrunning_nowplus(long delta) { timenext_nonrunning = calcCurrentTimestamp() + delta; }

    // 0 means never
    void set_timenext_whilerunning_never() { timenext_whilerunning = 0; }

    /**
     * A 0 value is the never marker for both timers.
     */
    void set_timenext_nonrunning_never() { timenext_nonrunning = 0; }

    long get_timenext_whilerunning() { return(timenext_whilerunning); }

    long get_timenext_nonrunning() { return(timenext_nonrunning); }

    public void setupTimers()
    {
    }
    public void updateTimers_Generic() {
        // override in subclasses
    }
    public void updateTimers_Visible(boolean flag_visible)
    {
        // override in subclasses
    }

    void updateTimerDetails() {
    }

    @Override
    public void triggerTimer(ETimerItem ti) {
    }

    @Override
    public void scheduleAndroidOfflineAlarm_AddExtras(ETimerItem ti, Bundle bundle) {
    }

    /**
     * The base class has nothing recurring to run, so it clears the next time; subclasses override
     * this to schedule themselves.
     */
    public void scheduleNextTimeWhileRunning()
    {
        set_timenext_whilerunning_never();
    }

    public void scheduleNextTimerNonRunning()
    {
        set_timenext_nonrunning_never();
    }

    /**
     * Any reaction in a subclass must still end in the refresh, so overrides should call through
     * or refresh on their own.
     */
    public void dataChangesFromUserGui(View v)
    {
        // called to let subclass react to user changes in interface; forces a view update
        forceViewRefreshData(v);
   }

    /**
     * The manager decides which shown views belong to this entry and refreshes them; v is the view
     * the change came from.
     */
    public void forceViewRefreshData(View v)
    {
        // notify all user views to update refresh
        emanager.forceVisibleViewsRefreshDataForEntryObject(this,v);
    }

    // amalgamate this eventuality into a single recency recordkeeping
    public void set_RecentViewVisibility(boolean flag_recentlyvisible_in)
    {
        // Only a real change updates the flag. Timers are told only in the main app, not in the
        // widget, so widget fills never start or stop visible-only timers.
        EntryManagerL.logTrace("Setting visibility of " + get_displaylabel() + " to " + Boolean.toString(flag_recentlyvisible_in));
        if (flag_recentlyvisible != flag_recentlyvisible_in)
        {
            EntryManagerL.logTrace("CHANGING visibility of " + get_displaylabel() + " to " + Boolean.toString(flag_recentlyvisible_in));
            flag_recentlyvisible = flag_recentlyvisible_in;
            if (emanager.get_isMainAppVsWidget()) {
                updateTimers_Visible(flag_recentlyvisible);
            }
        }
    }
    public boolean get_RecentViewVisibility()
    {
        return(flag_recentlyvisible);
    }
    /**
     * Returns null in both cases, so callers can write ti = cancelTimer(ti) to cancel and clear
     * their reference in one step.
     */
    ETimerItem cancelTimer(ETimerItem ti)
    {
            if (ti != null) {
                get_timermanager().removeTimer(ti);
                ti = null;
            }
            return(ti);
    }

    public ETimerManager get_timermanager() { return(emanager.get_timermanager()); }

        String get_tagstring_explicit() { return(this.tagstring_explicit); }

        void set_tagstring_explicit(String tagstr_in) {
            this.tagstring_explicit = tagstr_in;
        }

        /**
         * Dynamic tags come first, then explicit ones, e.g. dynamic "favorites,noted" with
         * explicit "work" gives "favorites,noted,work".
         */
        String get_tagstring_combined() {
            return(addTagToTagstring(tagstring_explicit, get_tagstring_dynamic(),false));
        }

        /**
         * Returns true only when the flag actually changed, so callers can skip rebuilding
         * sections when it stays the same.
         */
        boolean set_shouldShowInRemindersCategory(boolean flag_showinreminders_in) {
            if (flag_showinreminders_in != shouldShowInRemindersCategory) {
                shouldShowInRemindersCategory = flag_showinreminders_in;
                return(true);
            }
            return (false);
        }

        /**
         * Built in a fixed order: reminders section tag, favorites, noted, bulk, joined by commas.
         * A favorite entry with notes and no other flag yields "favorites,noted". An empty
         * reminders tag from the manager adds nothing.
         */
        String  get_tagstring_dynamic() {
            String tagtoadd = "";
            if (shouldShowInRemindersCategory) {
                tagtoadd = addTagToTagstring(tagtoadd,emanager.get_sectiontag_reminders(),false);
            }
            if (get_isfavorite()) {
                if (!tagtoadd.equals("")) {
                    tagtoadd += "," + DEF_FavoritesCategoryLabel;
                }
                else {
                    tagtoadd = DEF_FavoritesCategoryLabel;
                }
            }
            if (has_notes()) {
                if (!tagtoadd.equals("")) {
                    tagtoadd += "," + DEF_NotesCategoryLabel;
                }
                else {
                    tagtoadd = DEF_NotesCategoryLabel;
                }
            }
            if (get_isBulkChecked()) {
                if (!tagtoadd.equals("")) {
                    tagtoadd += "," + DEF_BulkCheckCategoryLabel;
                }
                else {
                    tagtoadd = DEF_BulkCheckCategoryLabel;
                }
            }
            return(tagtoadd);
        }

        public List<String> getTagstringListExplicit()
        {
            return(CbUtils.buildTagStringListFromString(get_tagstring_explicit()));
        }

        ////// const strings
        String DEF_FavoritesCategoryLabel = "favorites";
        /**
         * Fixed category names that get_tagstring_dynamic attaches from flags; they are never
         * stored in the explicit tag string.
         */
        String DEF_NotesCategoryLabel = "noted";
        String DEF_BulkCheckCategoryLabel = "bulk";
        /**
         * Set only through set_shouldShowInRemindersCategory and read by get_tagstring_dynamic; it
         * is not serialized.
         */
        boolean shouldShowInRemindersCategory;

        // convenience functions for text notes data
        public String get_notes() { return(notes); }
        void set_notes(String notes_in) { notes = notes_in; }
        /**
         * notes must not be null here; the constructor sets "" and deserialization assigns only
         * when the key is present.
         */
        public boolean has_notes() {
            if (notes.length() >0) { return(true); }
            return(false);
        }

        // generate a tagstring consisting of the passed tagstring plus the start tagstring seperated by a comma (,) char
        public String addTagToTagstring(String starttagstring, String tagstring, boolean flag_force_adddynamic) {
            // The new tag goes in front of the start string: start "a" with tag "b" gives "b,a".
            // Without force, an empty side returns the other side unchanged. With force on, two
            // empty strings give ",".
            if (!flag_force_adddynamic) {
                if (tagstring.equals("")) {
                    return (starttagstring);
                }
                if (starttagstring.equals("")) {
                    return (tagstring);
                }
            }
            return (tagstring + "," + starttagstring);
        }

        // RemoteView functions : functions that subclasses must override for widget remoteviews interops
        public RemoteViews buildLayoutView_Remote(Context context) {
            // The widget counterpart of buildLayoutView: it takes the package name and subclass
            // layout id, and data is filled in a later step.
            RemoteViews rv = new RemoteViews(context.getPackageName(), get_layout_entryremote_viewid());
            buildLayoutView_GenericEntryLayoutItems_Remote(context,rv);
            return (rv);
        }

        /**
         * Generic label and info text go in first, then the subclass value hook runs.
         * flag_refreshlayout is not consulted at this level.
         */
        public void fillViewWithData_Remote(RemoteViews v, boolean flag_updatevisibleviewsonly, boolean flag_refreshlayout) {
            fillViewWithData_GenericEntryLayoutItems_Remote(v);
            updateViewWithData_Remote(v,flag_updatevisibleviewsonly);
        }

        public void buildLayoutView_GenericEntryLayoutItems_Remote(Context context, RemoteViews v)
        {
        }

        /**
         * Uses the same decorated label as lists and marks the entry recently visible, which in
         * the widget process leaves timers alone.
         */
        public void fillViewWithData_GenericEntryLayoutItems_Remote(RemoteViews v) {
            String strippedlabel = get_displaylabel_forlistviewentry();
            v.setTextViewText(R.id.textView_label, strippedlabel);
            v.setTextViewText(R.id.textView_infotext, get_infotext());
            set_RecentViewVisibility(true);
        }

        public void updateViewWithData_Remote(RemoteViews v, boolean flag_updatevisibleviewsonly) {
                updateValue_Remote(v);
            }

        public void updateValue_Remote(RemoteViews v) {
            // override in subclasses for further data updates
        }

        public boolean resetValue() {
            return (false);
        }

        // Slide view functions
        public RemoteViews buildLayoutView_RemoteSlide(Context context) {
            // The same generic remote wiring as buildLayoutView_Remote, only with the slide layout
            // id.
            RemoteViews rv = new RemoteViews(context.getPackageName(), get_layout_remoteslide_viewid());
            buildLayoutView_GenericEntryLayoutItems_Remote(context,rv);
            return (rv);
        }

        /**
         * Returns the bare inflated slide view; content comes later from fillViewWithData_Slide in
         * subclasses.
         */
        public View buildLayoutView_Slide(Context context) {
            View v = LayoutInflater.from(context).inflate(get_layout_slide_viewid(), null);
            return (v);
        }

        public void fillViewWithData_Slide(View v) {
            // this is where subobjects fill in their slide views
            return;
        }

        /**
         * Like updateViewWithData, a slide update is a full refill; flag_updatevisibleviewsonly is
         * not consulted here.
         */
        public void updateViewWithData_Slide(View v, boolean flag_updatevisibleviewsonly) {
            EntryManagerL.logMessage("In updateViewWithData_Slide for obj " + get_displaylabel());
            fillViewWithData_Slide(v);
            return;
        }

        public boolean isSimpleImportDuplicateOfUs(EntryObject otherobj) {
        return(false);
    }

        public void notifyEntryObjectClassTypeObjectAboutOnPreBuildSections() {
            // override this if your class wants to know about section building beforehand
        }

    // override in subclasses
        public void OnPreBuildSections() {

        }

        public boolean mergeFromSimpleLineImport(String tagstring, String importline, String label) {
            // Only the tag string is taken at this level, run through the manager's normalizer;
            // subclasses use the import line and label.
            set_tagstring_explicit(EntryManagerL.normalizeTagstring(tagstring));
            return (true);
        }

        public boolean calc_canBeDragDropded() {
            return (true);
        }

        int changeCheck_AfterPreferencesUpdateCheckNeedsRebuild() {
            return (0);
        }

        int changeCheck_RefreshForNonTimerChanges() {
            return (0);
        }

        void computeInternalParameters() {
        }

        long calcNextWidgetShouldCheckInterval() {
            return (-1);
        }

        public void triggerButtonRevise(View v){
            get_emanager().editEntryObject(this,v);
        }

        /**
         * The flag is stored before the manager is told, so the manager's view update sees the new
         * bulk state.
         */
        public void triggerBulkCheck(View v, boolean ischecked){
            set_isBulkChecked(ischecked);
            // handle any specialized changes in view
            get_emanager().updateBulkCheckForEntryObject(this,v);
        }

        public void triggerShortClickFromListView(View v){
            // implemented by child class
        }

        public void reScaleFontSizeByIdForTextView(View v, int id) {
            get_emanager().reScaleFontSizeByIdForTextView(v,id);
         }

        public void reScaleFontSizeByIdForButton(View v, int id) {
            get_emanager().reScaleFontSizeByIdForButton(v,id);
        }

        public void reScaleFontSizeByIdForSpinner(View v, int id) {
            get_emanager().reScaleFontSizeByIdForSpinner(v,id);
        }

        public void reScaleFontSizeByIdForRadioGroup(View v, int id) {
            get_emanager().reScaleFontSizeForRadioGroup(v,id);
        }

        public boolean get_isvirtual(){
            return(false);
        }

        public void showToast(String tstring)
        {
            get_emanager().showToast(tstring);
        }

        /**
         * Both views are used without a null check, so any layout that reaches this, as
         * setupBaseEditEntryObjectView does for new entries, must contain the label and the
         * checkbox.
         */
        public void hideEntryEditHiddenCheckbox(View v){
            TextView hideit_tv = (TextView) v.findViewById(R.id.textView_labelishidden);
            CheckBox hideit_cb = (CheckBox) v.findViewById(R.id.checkBox_ishidden);
            hideit_tv.setVisibility(View.GONE);
            hideit_cb.setVisibility(View.GONE);
        }

        /**
         * Same rule as the hidden checkbox: both the favorite label and checkbox ids must exist in
         * the layout.
         */
        public void hideEntryEditFavoriteCheckbox(View v){
            TextView hideit_tv = (TextView) v.findViewById(R.id.textView_labelisfavorite);
            CheckBox hideit_cb = (CheckBox) v.findViewById(R.id.checkBox_isfavorite);
            hideit_tv.setVisibility(View.GONE);
            hideit_cb.setVisibility(View.GONE);
        }

        /**
         * Listeners look up their entry from the widget's tag at click time rather than capturing
         * this. The tag is set by fillViewWithData_GenericEntryLayoutItems, so a recycled row acts
         * on whichever entry last filled it.
         */
        public void buildLayoutView_GenericEntryLayoutItems(Context context, View v){
            final ImageButton buttonRevise = (ImageButton) v.findViewById(R.id.buttonRevise);
            if (buttonRevise != null) {
                if (get_emanager().get_shouldHideReviseButtons()) {
                    buttonRevise.setVisibility(View.GONE);
                }
                else {
                    buttonRevise.setVisibility(View.VISIBLE);
                    buttonRevise.setOnClickListener(new ImageButton.OnClickListener() {
                        public void onClick(View v) {
                            EntryObject entry = (EntryObject) buttonRevise.getTag();
                            // The click passes the button's parent, the row, so the manager gets
                            // the whole entry view.
                            entry.triggerButtonRevise((View) v.getParent());
                        }
                    });
                }
            }
            // bulk view assignments
            final CheckBox bulkCheck = (CheckBox) v.findViewById(R.id.bulkCheck);
            if (bulkCheck != null) {
                if (get_emanager().get_shouldHideBulkCheckButtons()) {
                    bulkCheck.setVisibility(View.GONE);
                }
                else {
                    bulkCheck.setVisibility(View.VISIBLE);
                    bulkCheck.setOnClickListener(new CheckBox.OnClickListener() {
                        public void onClick(View v) {
                            EntryObject entry = (EntryObject) bulkCheck.getTag();
                            boolean checked = bulkCheck.isChecked();
                            // The checked state is read at click time after the CheckBox has
                            // toggled, so it is the new value.
                            entry.triggerBulkCheck((View) v.getParent(), checked);
                        }
                    });
                }
            }

            reScaleFontSizeByIdForTextView(v,R.id.textView_label);

        }

        /**
         * Tags the label, info text, revise button, bulk checkbox and the root view with this
         * entry, which the click listeners from buildLayoutView_GenericEntryLayoutItems depend on.
         * The bulk checkbox is synced to the model flag on every fill.
         */
        public void fillViewWithData_GenericEntryLayoutItems(View v){
            TextView tv_label = (TextView) v.findViewById(R.id.textView_label);
            if (tv_label != null) {
                tv_label.setText(get_displaylabel_forlistviewentry());
                tv_label.setTag(this);
            }
            TextView tv_infotext = (TextView) v.findViewById(R.id.textView_infotext);
            if (tv_infotext != null) {
                tv_infotext.setText(get_infotext());
                tv_infotext.setTag(this);
            }
            final ImageButton buttonRevise = (ImageButton) v.findViewById(R.id.buttonRevise);
            if (buttonRevise != null) {
                buttonRevise.setTag(this);
            }
            final CheckBox bulkCheck = (CheckBox) v.findViewById(R.id.bulkCheck);
            if (bulkCheck != null) {
                bulkCheck.setChecked(get_isBulkChecked());
                bulkCheck.setTag(this);
            }
            tagViewWithEntryObjectReference(v);

        }

        /**
         * Tagging the root lets code holding only the row view find its entry, and the fill also
         * counts as the entry being seen.
         */
        public void tagViewWithEntryObjectReference(View v){
            v.setTag(this);
            set_RecentViewVisibility(true);
        }

        /**
         * The creation time is always shown when the field exists. The modified row appears only
         * when wasModifiedLongAfterCreation is true, and the notes section only when notes are not
         * empty.
         */
        public View buildDialogViewLayoutView(Context context) {
            View v = LayoutInflater.from(context).inflate(get_layout_dialog_viewid(), null);
            TextView tv_created = (TextView) v.findViewById(R.id.textView_created);
            if (tv_created != null) {
                tv_created.setText(ETimerManager.convertTimeToString(get_timestamp_created()));
            }
            LinearLayout modified_layout = (LinearLayout) v.findViewById(R.id.layout_modified);
            if (modified_layout != null) {
                if (!wasModifiedLongAfterCreation()) {
                    modified_layout.setVisibility(View.GONE);
                }
                else {
                    modified_layout.setVisibility(View.VISIBLE);
                    TextView tv_modified = (TextView) v.findViewById(R.id.textView_modified);
                    if (tv_modified != null) {
                        tv_modified.setText(ETimerManager.convertTimeToString(get_timestamp_modified_latest()));
                    }
                }
            }
            LinearLayout notes_layout = (LinearLayout) v.findViewById(R.id.notes_layout);
            if (notes_layout != null) {
                TextView tv_notes = (TextView) notes_layout.findViewById(R.id.textView_notes);
                if (tv_notes != null && !get_notes().equals("")) {
                    tv_notes.setText(get_notes());
                    tv_notes.setTag(this);
                    notes_layout.setVisibility(View.VISIBLE);
                }
                else {
                    notes_layout.setVisibility(View.GONE);
                }
            }
            return (v);
        }

        // virtual delete: mark as deleted and either wipe contents or prefix the label
        public void virtualDelete() {
            // The deleted check makes repeat calls do nothing, so the prefix is never added twice
            // by this method. A manager setting picks between overwriting the label and prefixing
            // it; either way the structure time and dirtiness are updated.
            if (!isdeleted) {
                set_isdeleted(true);
                if (emanager.get_WipeObjectContentsOnVirtualDelete()) {
                    wipeContents();
                }
                else {
                    displaylabel = get_rstring(R.string.entryObjectVirtualDeleteLabelPrefix) + displaylabel;
                }
                updateTimestamp_Modified_Structure();
            }
        }

        public void wipeContents() {
            // Only the label is replaced; tags, notes, info text and guid are left as they are.
            displaylabel = "__DELETED__";
        }

        /**
         * Strips every leading copy of the delete prefix and trims after each strip. A label
         * already replaced by wipeContents is not brought back, and timestamps and dirtiness are
         * not touched.
         */
        public void unVirtualDelete() {
            set_isdeleted(false);
            String prefix = get_rstring(R.string.entryObjectVirtualDeleteLabelPrefix);
            while (displaylabel.startsWith(prefix)) {
                displaylabel = displaylabel.substring(prefix.length()).trim();
            }
        }

        /**
         * An empty filter matches everything. Otherwise it is a case-insensitive substring test on
         * the decorated label, so a hidden entry also matches the filter "(h)".
         */
        boolean matchesSearchFilter(String filtertext) {
            if (filtertext.equals("")) {
                return (true);
            }
            return (get_displaylabel_forlistviewentry().toLowerCase().contains(filtertext.toLowerCase()));
        }

        /**
         * These three helpers skip the call when there is no manager, so an entry without one can
         * still be stamped without failing.
         */
        public void set_dirty_structure(String reason, boolean flag_dirty) {
            EntryManagerL em = emanager;
            if (em != null) {
                em.set_dirty_structure(reason, flag_dirty);
            }
        }

        public void set_dirty_data(String reason, boolean flag_dirty) {
            EntryManagerL em = emanager;
            if (em != null) {
                em.set_dirty_data(reason, flag_dirty);
            }
        }

        public void set_dirty_all(String reason, boolean flag_dirty) {
            EntryManagerL em = emanager;
            if (em != null) {
                em.set_dirty_all(reason, flag_dirty);
            }
        }

        /////// textsearchable functions: functions so we can be displayed in a searchable listview
        public String get_alphaSortText() {
            // we lower case text, otherwise sort works awkward since uppercase letters are lower than lowercase
            return get_displaylabel_forlistviewentry().toLowerCase();
        }
        ///// Inplace clone/copy functions
        // copymerge_structure handles merging of basic display fields and tag structure
        public void copymerge_structure(EntryObject otherobj) {
            // Display fields and flags are overwritten with the other entry's values, while guid
            // and creation time stay ours. The two timestamps below take the later of both sides,
            // so merging an older copy never moves them back.
            displaylabel = otherobj.displaylabel;
            isfavorite = otherobj.isfavorite;
            isBulkChecked = otherobj.isBulkChecked;
            ishidden = otherobj.ishidden;
            isdeleted = otherobj.isdeleted;
            tagstring_explicit = otherobj.tagstring_explicit;
            infotext =otherobj.infotext;
            notes = otherobj.notes;
            // we always take other modstructure time if its higher
            timestamp_modified_structure = Math.max(otherobj.timestamp_modified_structure,this.timestamp_modified_structure);
            timestamp_edited = Math.max(otherobj.timestamp_edited,this.timestamp_edited);
            showIndex = otherobj.showIndex;

    }

    /**
     * Only the data timestamp is merged, again keeping the later value; subclasses carry their own
     * data fields.
     */
    public void copymerge_data(EntryObject otherobj)
    {
        // always take other moddata time if its higher
        timestamp_modified_data = Math.max(otherobj.timestamp_modified_data, this.timestamp_modified_data);
    }

       /**
        * Passes this entry and a method name string to the manager, which decides what to run and
        * what the returned boolean means.
        */
       public boolean genericEntryObjectTriggerCallback(String methodToCall){
        return get_emanager().genericEntryObjectTriggerCallback(this,methodToCall);
    }

}
