/*
 * Counts the outcomes of an import (added, structure updates, state updates, deletions,
 * undeletions and duplicates) and turns them into readable text. Callers increment the counters
 * and then either query the hasChanged methods or build a summary with calcImportSummaryString,
 * which joins one phrase per category. sourcehint supplies an optional " from ..." fragment for
 * messages.
 */
package com.quabevan.codybones;

public class EmImportResultSummary {

	int counter_added;
	int counter_updatedstructure;
	int counter_updatedstate;
	int counter_deleted;
	int counter_undeleted;

	int counter_duplicate;

	String sourcehint;

	EmImportResultSummary() {
		initvalues();
	}
	
	public void initvalues() {
		counter_added = 0;
		counter_updatedstructure = 0;
		counter_updatedstate = 0;
		counter_deleted = 0;
		counter_undeleted = 0;

		counter_duplicate = 0;

		sourcehint = "";
	}
	
	public void inc_added() {
		counter_added = counter_added + 1;
	}

	public void inc_updated_structure() {
		counter_updatedstructure = counter_updatedstructure + 1;
	}

	public void inc_updated_state() {
		counter_updatedstate = counter_updatedstate + 1;
	}

	public void inc_deleted() {
		counter_deleted = counter_deleted + 1;
	}
	
	public void inc_undeleted() {
		counter_undeleted = counter_undeleted + 1;
	}
	
	public void inc_duplicate() {
		counter_duplicate = counter_duplicate + 1;
	}
	
	public static String add_stringline(String currenttotal, String newline, String joiner) {
		// An empty total means this is the first line, so no leading joiner is added.
		if (! currenttotal.equals("")) {
			currenttotal = currenttotal + joiner + newline;
		} else {
			currenttotal = newline;
		}
		return currenttotal;
	}

	public void set_sourcehint(String arg) {
		sourcehint = arg;
	}

	public boolean hasChangedStructure() {
		// Duplicates never count as a change in any of the hasChanged checks.
		int totalstructchanged = counter_added + counter_updatedstructure + counter_deleted + counter_undeleted;
		return (totalstructchanged > 0);
	}
	
	public boolean hasChangedData() {
		int totalstructchanged = counter_updatedstate;
		return (totalstructchanged > 0);
	}

	public boolean hasChangedAny() {
		int totalstructchanged = counter_updatedstate + counter_added + counter_updatedstructure 
				+ counter_deleted + counter_undeleted;
		return (totalstructchanged > 0);
	}

	public String calcImportSummaryString (boolean flag_includeZero, String joiner, String publicSuffix) {
		String returnstring = "";

		returnstring = add_stringline_counter(returnstring, counter_added, "added", flag_includeZero, joiner);
		// Both update kinds are reported together as one "modified" line.
		returnstring = add_stringline_counter(returnstring, counter_updatedstate + counter_updatedstructure, "modified", flag_includeZero, joiner);
		returnstring = add_stringline_counter(returnstring, counter_deleted, "deleted", flag_includeZero, joiner);
		returnstring = add_stringline_counter(returnstring, counter_undeleted, "undeleted", flag_includeZero, joiner);
	    // The duplicates line appears only when there are duplicates, even when zero counts are
	    // requested.
	    if (counter_duplicate > 0) {
	        returnstring = add_stringline_counter(returnstring, counter_duplicate, "ignored (duplicates)", flag_includeZero, joiner);
        }
	    // The suffix is added only when some line was written; with all counts zero and zeros
	    // excluded, the result is an empty string.
	    if (! returnstring.equals("")) {
		    returnstring = returnstring + publicSuffix;
		}
		return returnstring;
	}
	
	public String add_stringline_counter(String existingstring, int counts, String label, boolean alwaysinclude, String joiner) {
		if ((counts > 0) || (alwaysinclude)) {
			String suffix;
			// A count of 1 gives "1 item added", and a count of 0 with alwaysinclude set gives "0
			// items added".
			if (counts != 1) {
				suffix = "items";
			} else {
				suffix = "item";
			}
			existingstring = add_stringline(existingstring, Integer.toString(counts) + " " + suffix + " " + label, joiner);
		}
		return existingstring;
	}
	
	public String get_sourcehint_withSpacing() {
		if (sourcehint.equals("")) {
			return "";
		} else {
			return " from " + sourcehint;
		}
	}


}
