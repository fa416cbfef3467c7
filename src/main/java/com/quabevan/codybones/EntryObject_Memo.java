/*
 * Displays and edits a free-text memo entry built on the simple text saver. It picks the memo
 * layouts for list rows, dialogs, widgets, edit forms and slides, fills them from textstring, and
 * writes edits back to it. List rows and widget rows hide the label and cap the memo to a
 * preference-driven number of lines. Tapping a row, or clicking the widget popup, calls viewMemo,
 * which shows a dialog fragment that receives the entry by its guid string rather than as an
 * object. Sort order uses the lowercased memo text.
 */
package com.quabevan.codybones;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

public class EntryObject_Memo extends EntryObject_SimpleTextSaver {

	/**
	 * Static, so every memo entry shares one view id, and it stays -1 until set_class_uniqueviewid
	 * stores one. Subclasses such as the memo card declare their own field and override the
	 * accessors, so they keep separate ids.
	 */
	static int class_uniqueviewid = -1;
	
	/*-----------------*/
	/* GENERIC METHODS */
	/*-----------------*/

	public EntryObject_Memo(EntryManagerL emanager) {
		super(emanager);
	}
	public EntryObject makeNewEntryObject(EntryManagerL emanager) {
		return new EntryObject_Memo(emanager);
	}
	
	/*-------------------*/
	/* GENERIC OVERRIDES */
	/*-------------------*/

	@Override
	public String get_class_uniqueidstr() {
		return get_static_class_uniqueidstr();
	}

	@Override
	public int get_class_uniqueviewid() {
		return class_uniqueviewid;
	}
	@Override
	public void set_class_uniqueviewid(int view_id) {
		class_uniqueviewid = view_id;
	}
	@Override
	public int get_class_versionid() {
		return 1;
	}
	
	@Override
	public int get_layout_entry_viewid() {
		return R.layout.fragment_entry_memo;
	}
	@Override
	public int get_layout_dialog_viewid() {
		return R.layout.fragment_entry_memo_viewdialog;
	}
	@Override
	public int get_layout_entryremote_viewid() {
		return R.layout.fragment_entry_memo_remote;
	}
	@Override
	public int get_layout_entryedit_viewid() {
		return R.layout.fragment_entryedit_memo;
	}
	@Override
	public int get_layout_slide_viewid() {
		return R.layout.fragment_entry_memo_viewslide;
	}
	
	@Override
	public String get_BlankLabelReplacement() {
		// An empty string, so a memo without a label gets no placeholder text.
		return "";
	}
	
	@Override
	public View buildLayoutView(Context context) {
		//inflate layout, build view
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the caller is responsible for placing the returned view.
		View layoutView = inflater.inflate(this.get_layout_entry_viewid(), null);
		this.buildLayoutView_GenericEntryLayoutItems(context, layoutView);
		// Only the memo text view is rescaled by the font-size helper.
		reScaleFontSizeByIdForTextView(layoutView, R.id.textView_textstring);
		
		return layoutView;
	}
	
	@Override
	public void fillViewWithData(View layoutView) {
		int nMaxLines = this.get_prefhelperl().get_option_memo_maxlines();
		// Clamps the limit so the memo always shows at least one line; a preference of 0 or -2
		// becomes 1.
		if (nMaxLines <= 0) nMaxLines = 1;
		this.fillViewWithData_GenericEntryLayoutItems(layoutView);

		TextView textView_label = (TextView)layoutView.findViewById(R.id.textView_label);
		textView_label.setVisibility(View.GONE); //we dont use this field in this type
		textView_label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry is read from the label's tag at the moment of the tap, not captured
				// when the listener is created.
				EntryObject_Memo entry = (EntryObject_Memo)textView_label.getTag();
				entry.viewMemo(false);
			}
		});

		TextView textView_textstring = (TextView)layoutView.findViewById(R.id.textView_textstring);
		textView_textstring.setText(this.get_textstringplus());
		if (nMaxLines <= 0) {
			textView_textstring.setVisibility(View.GONE);
		}
		else {
			textView_textstring.setVisibility(View.VISIBLE);
			// With a limit of 3, a five-line memo shows three lines and ends the third with an
			// ellipsis.
			textView_textstring.setMaxLines(nMaxLines);
			textView_textstring.setEllipsize(TextUtils.TruncateAt.END);
		}
		textView_textstring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EntryObject_Memo entry = (EntryObject_Memo)textView_label.getTag();
				entry.viewMemo(false);
			}
		});		
	}
	
	@Override
	public void updateViewWithData_Remote(RemoteViews remoteview, boolean bcontainerJustInflated) {
		Resources res = emanager.get_resources();
		int nMaxLines = 1;
		// A resource flag chooses between slide widgets, which show the whole memo, and small
		// widgets, which use their own line-limit preference.
		if (res.getBoolean(R.bool.program_flag_use_widgetSlides)) {
			//widget slides use unlimited memos, theyre slides, not small widgets
			nMaxLines = 9999;
		}
		else {
			nMaxLines = this.get_prefhelperl().get_option_widget_memo_maxlines();
		}
		if (nMaxLines <= 0) nMaxLines = 1;

		remoteview.setTextViewText(R.id.textView_textstring, textstring);

		remoteview.setViewVisibility(R.id.textView_label, View.GONE); //we dont use this field in this type
		if (nMaxLines <= 0) {
			remoteview.setViewVisibility(R.id.textView_textstring, View.GONE);
		}
		else {
			remoteview.setViewVisibility(R.id.textView_textstring, View.VISIBLE);
			// Only limits below 999 are applied, so the slide value of 9999 leaves the layout's
			// own line setting in place. setInt calls setMaxLines by name on the remote text view.
			if (nMaxLines < 999) {
				remoteview.setInt(R.id.textView_textstring, "setMaxLines", nMaxLines);
			}
		}
	}

	@Override
	public View buildEditLayoutView(Context context, boolean focusFocusableField) {
		//inflate layout, build view
		LayoutInflater inflater = LayoutInflater.from(context);
		View layoutEditView = inflater.inflate(this.get_layout_entryedit_viewid(), null);
		this.setupBaseEditEntryObjectView(context, layoutEditView, focusFocusableField);

		LinearLayout layoutLabel = (LinearLayout)layoutEditView.findViewById(R.id.layout_label);
		// The label row is hidden in the edit form, and the memo field gets its own label text
		// instead.
		layoutLabel.setVisibility(View.GONE);
		TextView textViewFieldLabel_Memo = (TextView)layoutEditView.findViewById(R.id.textView_labelMemo);
		textViewFieldLabel_Memo.setText(R.string.program_option_customLabelMemo);
		
		this.fillEditViewWithData(layoutEditView);
		return layoutEditView;
	}
	@Override
	public void fillEditViewWithData(View editview) {
		super.fillEditViewWithData(editview);
		EditText editText_memo = (EditText)editview.findViewById(R.id.editText_memo);
		editText_memo.setText(this.textstring);
		TextView textView_labelLabel = (TextView)editview.findViewById(R.id.textView_labelLabel);
		textView_labelLabel.setText(R.string.labelAlternate_labelOptional);
	}
	@Override
	public boolean saveEditsFromView(View editview) {
		// The base fields are saved first, then the memo text is taken exactly as typed. The
		// result returned is the base call's result.
		boolean bSuccess = super.saveEditsFromView(editview);
		//more specifically
		EditText editText_memo = (EditText)editview.findViewById(R.id.editText_memo);
		textstring = editText_memo.getText().toString();
		
		return bSuccess;
	}
	
	public void viewMemo(boolean bFinishActivityOnClose) {
		Context context = get_context();
		String sTitle = context.getString(R.string.program_option_customLabelMemo);
		// The dialog receives the title, the entry's guid string and the close behaviour through
		// its arguments bundle. get_activity must be non-null for show to reach a fragment
		// manager.
		DialogFragment df = new ViewObjectDialogFragment();
		Bundle args = new Bundle();
		args.putString("dialogtitle", sTitle);
		args.putString("eobjGuidString", get_guidstring());
		args.putBoolean("finishActivityOnClose", bFinishActivityOnClose);
		df.setArguments(args);
		df.show(get_activity().getFragmentManager(), "tag");		
	}
	@Override
	public View buildDialogViewLayoutView(Context context) {
		View dialogView = super.buildDialogViewLayoutView(context);
		TextView textView_textstring = (TextView)dialogView.findViewById(R.id.textView_textstring);
		// The null check lets a dialog layout that has no such text view still be built.
		if (textView_textstring != null) {
			textView_textstring.setText(textstring);
		}
		return dialogView;
	}

	@Override
	public boolean get_wantsRemoteViewPopupOnClick() {
		return true;
	}
	@Override
	public void do_remoteViewPopupOnClick() {
		// A widget click opens the memo dialog without finishing the activity when the dialog
		// closes.
		viewMemo(false);
	}
	@Override
	public String get_alphaSortText() {
		// A null memo is logged and sorts as an empty string.
		if (this.textstring == null) {
			EntryManager.logError("MEMO TEXTSTRING IS NULL BUT HOW CAN THAT BE?");
			return "";
		}
		else {
		    // Lowercased so that sorting ignores case; for example, "Buy Milk" sorts as "buy
		    // milk".
		    return this.textstring.toLowerCase();
		}
	}
	
	/*-----------------------*/
	/* STATIC HELPER METHODS */
	/*-----------------------*/
	
	public static String get_static_class_uniqueidstr() {
		return "Memo";
	}

}
