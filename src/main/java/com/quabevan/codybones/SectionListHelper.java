/*
 * Builds and queries the ordered list of sections shown as tabs: either one catch-all section, or
 * one section per visible category entry. It can also keep an index from each tag to the sections
 * that carry it. build fills the list and empties the index, so buildHashmap must run after build
 * before any tag lookup. Index and guid string lookups then read the same list. get_SectionList
 * and getIterator hand the live list to callers, and removeSectionObject changes it in place.
 */
package com.quabevan.codybones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SectionListHelper {
	
	/**
	 * Sections in display order, filled only by build and shortened by removeSectionObject.
	 */
	ArrayList<SectionObject> sectionObjectList = new ArrayList<SectionObject>();
	/**
	 * Trimmed tag to every section carrying that tag, in list order; a section with several tags
	 * appears under each one.
	 */
	HashMap<String, ArrayList<SectionObject>> hashmapSectionObjectListByTag = 
			new HashMap<String, ArrayList<SectionObject>>();
	
	public void clear() {
		clearSections();
		clearHashmap();
	}
	
	public void clearSections() {
		sectionObjectList.clear();
	}
	
	public void clearHashmap() {
		hashmapSectionObjectListByTag.clear();
	}
	
	public Iterator<SectionObject> getIterator() {
		return sectionObjectList.iterator();
	}

	/**
	 * Clearing both collections first means the tag index stays empty until buildHashmap runs
	 * again. When collapsed, the single auto section uses the category-holder tag as both its tag
	 * and its guid string. Otherwise sections follow the order of entryObjectList_internal,
	 * skipping deleted categories and, unless hidden sections are shown, hidden ones.
	 */
	public void build(EntryManagerL emanager, boolean collapseSections, boolean get_option_showHiddenSections) {
		clear();

		if (collapseSections) {
			String sectionTag = emanager.get_sectiontag_categoryholder();
			
			SectionObject sectionObjectRepresentative = new SectionObject(emanager);
			
			sectionObjectRepresentative.set_displaylabel(
					emanager.get_rstring(R.string.specialSectionTitleCategoryHolder));
			sectionObjectRepresentative.set_sectiontagstring(sectionTag);
			sectionObjectRepresentative.set_guidstring(sectionTag);
			sectionObjectRepresentative.set_isAutoSection(true);
			
			sectionObjectList.add(sectionObjectRepresentative);
			
		}
		else {
			//WARNING: we implicitly assume tht the categories are sorted in the order
			//in which they are to displayed
			for (EntryObject eo : emanager.entryObjectList_internal){
				if (eo.get_iscategoryobject() == false)  //IMPORTANT: only category objects get sections
					continue;
				if (eo.get_isdeleted() == true ||
						(!get_option_showHiddenSections && eo.get_ishidden() == true))
					continue;
				
				// The cast holds because the check above lets only category objects through.
				EntryObject_Category eocategory = (EntryObject_Category) eo;
				
				SectionObject sectionObjectRepresentative = eocategory.makeSectionObjectRepresentative(emanager);
				
				sectionObjectList.add(sectionObjectRepresentative);
				
			}
		}
	}
	
	public void buildHashmap() {
		clearHashmap();
		for (SectionObject sectionObject : sectionObjectList) {
			// Each section's tag string is split by CbUtils. If two sections both carry tag y, y
			// maps to both of them in list order.
			ArrayList<String> tags = CbUtils.buildTagStringArrayListFromString(sectionObject.get_sectiontagstring());
			for (String tag : tags) {
				// Trimming makes a tag written with surrounding spaces share the entry of the same
				// tag without them.
				String tagtrimmed = tag.trim();
				
				ArrayList<SectionObject> oneSectionList = findHashmapSectionObjectListByTag(tagtrimmed);
				if (oneSectionList == null) {
					oneSectionList = new ArrayList<SectionObject>();
					oneSectionList.add(sectionObject);
					hashmapSectionObjectListByTag.put(tagtrimmed, oneSectionList);
				}
				else {
					oneSectionList.add(sectionObject);
				}
			}
		}
	}
	
	/**
	 * Returns null rather than an empty list for an unknown tag; buildHashmap relies on that null
	 * to create the first list for a tag.
	 */
	public ArrayList<SectionObject> findHashmapSectionObjectListByTag(String tagtrimmed) {
		if (hashmapSectionObjectListByTag.containsKey(tagtrimmed))
			return hashmapSectionObjectListByTag.get(tagtrimmed);
		else
			return null;
	}

	public int get_SectionCount() {
		return sectionObjectList.size();
	}
	
	
	public ArrayList<SectionObject> get_SectionList() {
		return sectionObjectList;
	}
	
	/**
	 * An index at or past the count yields an error text instead of an exception. For example, 5
	 * with three sections gives ERROR:SectionTabLabelOutOfRange:#5.
	 */
	public String get_SectionTabLabel(int index) {
		if (index >= get_SectionCount())
			return "ERROR:"+"SectionTabLabelOutOfRange:#"+Integer.toString(index);
		
		SectionObject sectionObject = sectionObjectList.get(index);
		String tablabel = sectionObject.generateTabLabel();
		return tablabel;
	}
	/**
	 * Same range rule as the tab label, with its own error text naming the index.
	 */
	public String get_SectionGuidstring(int index) {
		if (index >= get_SectionCount())
			return "ERROR:"+"SectionTabTagOutOfRange:#"+Integer.toString(index);
		SectionObject sectionObject = sectionObjectList.get(index);
		String guidstring = sectionObject.get_guidstring();
		return guidstring;
	}

	/**
	 * Returns null when no section has that guid string.
	 */
	public SectionObject findSectionObjectByGuidstring(String guidstr) {
		int index = findSectionIndexByGuidstring(guidstr);
		if (index == -1)
			return null;
		SectionObject answer = sectionObjectList.get(index);
		return answer;
	}
	
	/**
	 * Linear scan in list order, so with duplicate guid strings the first match wins; -1 means not
	 * found.
	 */
	synchronized public int findSectionIndexByGuidstring(String guidstr) {
		int i = 0;
		for (SectionObject sectionObject : sectionObjectList) {
			if (sectionObject.get_guidstring().equals(guidstr))
				return i;
			i ++;
		}
		return -1;
	}

	/**
	 * Null when the list is empty.
	 */
	SectionObject getFirstElementOrNull() {
		if (sectionObjectList.size() > 0)
			return sectionObjectList.get(0);
		else
			return null;
	}
	
	
	public void hideAllEmptySections(EntryManagerL emanager) {
		// Iterating a copy keeps the loop intact even if hideSectionIfNoEntries changes the list,
		// for example through removeSectionObject.
		ArrayList<SectionObject> sectionObjectListClone = (ArrayList<SectionObject>) sectionObjectList.clone();
		for (SectionObject sectionObject : sectionObjectListClone) {
			emanager.hideSectionIfNoEntries(sectionObject);
		}
	}
	
	public void removeSectionObject(SectionObject sectionObject) {
		sectionObjectList.remove(sectionObject);
	}
	

	public void clearAllSectionContainments() {
		for (SectionObject sectionObject : sectionObjectList) {
			sectionObject.clearSectionContainments();
		}
	}
	
	/**
	 * Compares by identity, so exactly the given object is marked selected; passing null or a
	 * section not in the list clears every flag.
	 */
	public void setSectionFlagClearOthers(SectionObject sectionObjectSelected) {
		for (SectionObject sectionObject : sectionObjectList) {
			sectionObject.set_is_selected(sectionObject == sectionObjectSelected);
		}
	}
		
}
