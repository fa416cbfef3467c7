/*
 * Wires the list example's own classes into the framework's list activity: the entry manager it
 * builds, the settings, alarm and widget classes it names, and the entry types the add menu may
 * create. The framework calls these hooks; the class itself keeps no fields, so each call returns
 * a new manager or a class constant.
 */
package com.quabevan.codybones.listexample;

import com.quabevan.codybones.CodyBonesMainActivityL;
import com.quabevan.codybones.EntryManager;
import com.quabevan.codybones.EntryObject_SimpleString;
import com.quabevan.codybones.EntryObject_Slider;
import com.quabevan.codybones.EntryObject_Checkbox;
import com.quabevan.codybones.EntryObject_CategoryHeader;
import com.quabevan.codybones.EntryObject_Toggle;
import com.quabevan.codybones.EntryObject_Switch;
import com.quabevan.codybones.EntryObject_Dropdown;
import com.quabevan.codybones.EntryObject_RadioGroup;
import com.quabevan.codybones.EntryObject_Clock;
import com.quabevan.codybones.EntryObject_LastTime;
import com.quabevan.codybones.EntryObject_LastStreak;
import com.quabevan.codybones.EntryObject_UpDown;
import com.quabevan.codybones.EntryObject_CheckboxLeft;
import com.quabevan.codybones.EntryObject_Memo;
import com.quabevan.codybones.EntryObject_MemoCard;
import com.quabevan.codybones.EntryObject_ProgressBar;
import com.quabevan.codybones.EntryObject_ProgressBarOfLife;
import com.quabevan.codybones.EntryObject_RatingBar;
import com.quabevan.codybones.EntryObject_PointScorer;

/**
 * Main screen of the list example: the framework's list activity, with every registered entry
 * type offered in the add menu.
 */
public class MainActivity_ListExample extends CodyBonesMainActivityL {

	/**
	 * EntryManager_ListExample extends EntryManagerL, so the list activity's code that works on
	 * the list manager can use the object built here.
	 */
	@Override
	public EntryManager makeEntryManager() {
		return new EntryManager_ListExample();
	}

	/**
	 * Each type is named by its class's static unique id string, so the manager can find it among
	 * its known types without an instance; nineteen types are registered, one call each.
	 */
	@Override
	public void addEmanagerMenuCreateableEntryTypes() {
		// categories are added in category edit mode; the section starter is the framework's separator
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_SimpleString.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Slider.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Checkbox.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_CategoryHeader.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Toggle.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Switch.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Dropdown.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_RadioGroup.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Clock.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_LastTime.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_LastStreak.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_UpDown.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_CheckboxLeft.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_Memo.get_static_class_uniqueidstr());
		// The memo card is also the type that EntryManager_ListExample builds for each line of a
		// simple text import.
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_MemoCard.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_ProgressBar.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_ProgressBarOfLife.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_RatingBar.get_static_class_uniqueidstr());
		get_emanagerl().addEntryTypeToMenuCreatableListByTypeIdStr(EntryObject_PointScorer.get_static_class_uniqueidstr());
	}

	/**
	 * Names the settings screen, which builds the same list preference helper as the rest of the
	 * example, so app and settings read the list options through one class.
	 */
	@Override
	public Class get_PreferencesActivityClass() {
		return PreferenceActivity_ListExample.class;
	}

	/**
	 * Alarm reminders go through this receiver, which names this activity as the screen to open.
	 */
	@Override
	public Class get_AlarmReceiverClass() {
		return EmAlarmReceiver_ListExample.class;
	}

	/**
	 * The widget provider in turn names this activity as its main app class.
	 */
	@Override
	public Class get_WidgetProviderClass() {
		return WidgetProvider_ListExample.class;
	}
}
