package com.quabevan.codybones.listexample;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferenceHelperL;
import com.quabevan.codybones.EntryManager;
import com.quabevan.codybones.EntryManagerL;
import com.quabevan.codybones.EntryObject;
import com.quabevan.codybones.EntryObject_MemoCard;

/**
 * The list example's entry manager: the framework's list manager with the list preference helper.
 */
public class EntryManager_ListExample extends EntryManagerL {

	@Override
	public EntryManager makeEntryManager() {
		// Returns a fresh instance of this same class, so managers made from it keep this
		// example's overrides.
		return new EntryManager_ListExample();
	}

	@Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		// get_prefhelperl casts to the list helper
		return new CodyBonesPreferenceHelperL();
	}

	/** The simple text import: each line becomes a memo card holding the line's text. */
	@Override
	public EntryObject makeNewEntryObjectForSimpleLineImport(String csvdata, String sourcehint, String filelabel) {
		// The memo card type is looked up by its id string; the cast holds only while that id maps
		// to EntryObject_MemoCard.
		EntryObject_MemoCard card = (EntryObject_MemoCard) findEntryTypeObjectByTypeIdStr(
				EntryObject_MemoCard.get_static_class_uniqueidstr()).makeNewEntryObject(this);
		card.set_textstring(sourcehint);
		return card;
	}
}
