/*
 * Adds list-specific behaviour to the base main activity: it supplies an EPageFragmentL, reads the
 * inherited emanager as an EntryManagerL, and builds and syncs the options menu from that
 * manager's state and preferences. buildAddEntryItemMenus turns the manager's addable entry
 * objects into "Add" items. hideShowMenuItems sets visibility from category mode and resource
 * flags and rebuilds the sort submenu. onPrepareOptionsMenu refreshes the check states from
 * preferences. Selections and the back key are passed on to manager methods, and category mode
 * changes what back, reset and delete do.
 */
package com.quabevan.codybones;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public abstract class CodyBonesMainActivityL extends CodyBonesMainActivity {
    
    @Override
    public EPageFragment makeEPageFragment() {
        return new EPageFragmentL();        
    }    

    public EntryManagerL get_emanagerl() {
        // This is a plain cast, so it throws ClassCastException if the inherited emanager is not
        // an EntryManagerL; every L accessor here depends on that.
        return (EntryManagerL) emanager;
    }
    public CodyBonesPreferenceHelperL get_prefhelperl() {
        return get_emanagerl().get_prefhelperl();
    }


    @Override
    public void onBackPressed() {
        // In category mode, back only leaves that mode through toggleSectionEdit and keeps the
        // activity open; the default back behaviour runs only outside it.
        if (get_emanagerl().get_incategorymode()) {
            get_emanagerl().toggleSectionEdit();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void setupEmanager() {
        // The base setup runs first, then the entry-type hook, then the hook for menu-creatable
        // types, in that fixed order.
        super.setupEmanager();
        addEmanagerEntryTypes();
        addEmanagerMenuCreateableEntryTypes();
    }

    
    /** Set up the options menus */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // buildAddEntryItemMenus looks up action_addsingle and action_add_submenu, so both items
        // must already be in the menu after the base call.
        buildAddEntryItemMenus(menu);        
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // emanager may not be set yet, so if there is none, do not touch anything emanager related
        if (emanager == null) {
            // Returning true still shows the menu; only the preference-driven check states are
            // skipped.
            return true;
        }

        menu.findItem(R.id.action_view_resort_now).setVisible(
                get_emanagerl().get_showResortNowMenuItem());            
            
        // The checkbox is the inverse of the hide preference, so checked means the revise buttons
        // are shown.
        menu.findItem(R.id.action_view_toggleReviseButtons)
            .setChecked(!get_prefhelperl().get_option_hiderevisebutton());
        menu.findItem(R.id.action_view_toggleHiddens)
            .setChecked(get_prefhelperl().get_option_enable_show_hidden());
        menu.findItem(R.id.action_view_toggleBulkCheckmarks)
            .setChecked(get_prefhelperl().get_option_enable_show_bulkCheckmarks());
        
        return true;
    }
    
    /** Fill/build the "Add..." entry menu: one direct item for a single entry type,
     * or a submenu for several */
    public boolean buildAddEntryItemMenus(Menu menu) {
        EntryManager.logMessage("Rebuilding main menu.");

        // get menu items to fill/build
        MenuItem miAddSingle = menu.findItem(R.id.action_addsingle);
        MenuItem miAddSubmenu = menu.findItem(R.id.action_add_submenu);
        final SubMenu addSubmenu = menu.findItem(R.id.action_add_submenu).getSubMenu();
        final EntryObjectListA eos_toadd = get_emanagerl().get_EntryObjectsForAddMenu();

        // The count selects the mode: 0 objects hides both add items, 1 shows the single direct
        // item, and 2 or more shows the submenu.
        int csize = eos_toadd.size();

        // addEntryMode 0 = none
        // addEntryMode 1 = add one direct
        // addEntryMode 3 = add multiple in sub menu

        int addEntryMode = 0;
        // Only the values 0, 1 and 3 are ever assigned, so the later checks test for 1 and 3 only.
        if (csize == 0) {
            addEntryMode = 0;
        } else {
            if (csize == 1) {
                addEntryMode = 1;
            } else {
                addEntryMode = 3;
            }
        }

        miAddSingle.setVisible(addEntryMode == 1);
        if (addEntryMode == 1) {
            // Copying the object into a final local lets the click listener capture it, so that
            // click always adds this one entry type.
            final EntryObject eobjtarget = eos_toadd.get(0);
            miAddSingle.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    get_emanagerl().triggerAddMenu(eobjtarget);
                    return true;
                }
            });
        }

        miAddSubmenu.setVisible(addEntryMode == 3);
        if (addEntryMode == 3) {
            for (int i = 0; i < csize; ++i) {
                final EntryObject eobjtarget = eos_toadd.get(i);
                // With three addable types, this adds three items at order 0, 1 and 2, each titled
                // with the menuAdd string plus that type's label.
                MenuItem mitemTmp = addSubmenu.add(0, 0, i,
                        getString(R.string.menuAdd) + " " + eobjtarget.get_class_typelabel());
                mitemTmp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        get_emanagerl().triggerAddMenu(eobjtarget);
                        return true;
                    }
                });
            }
        }
        return true;
    }


    /** Disable/hide menu items */
    @Override
    public void hideShowMenuItems(Menu menu) {
        super.hideShowMenuItems(menu);

        // Resource booleans switch features per build; each item that depends on a flag is also
        // hidden in category mode where the code below requires it.
        boolean supports_importexport = getResources().getBoolean(R.bool.program_flag_supports_importexport);

        menu.findItem(R.id.action_visible_delete).setVisible(
                !get_emanagerl().get_incategorymode() 
                && getResources().getBoolean(R.bool.program_flag_show_deleteitems));
        MenuItem micurtmp = menu.findItem(R.id.action_visible_reset);
        micurtmp.setVisible(!get_emanagerl().get_incategorymode()
                && getResources().getBoolean(R.bool.program_flag_show_resetitems));
        // The title is set again from the resource string on each pass, whatever the item's title
        // was before.
        micurtmp.setTitle(getResources().getString(R.string.program_option_resetItemsLabel));
        
        menu.findItem(R.id.action_togglecategoryedit).setVisible(!get_emanagerl().get_incategorymode());
        menu.findItem(R.id.action_togglecategoryedit2).setVisible(get_emanagerl().get_incategorymode());
        menu.findItem(R.id.importexport_submenu).setVisible(!get_emanagerl().get_incategorymode()
                && supports_importexport);
        
        // The view submenu, hidden toggle, bulk-checkmark toggle and resort item are always made
        // visible here; only sorting and revise buttons are hidden in category mode.
        menu.findItem(R.id.action_view_submenu).setVisible(true);
        menu.findItem(R.id.action_view_sort_submenu).setVisible(!get_emanagerl().get_incategorymode());
        menu.findItem(R.id.action_view_toggleReviseButtons).setVisible(!get_emanagerl().get_incategorymode());
        menu.findItem(R.id.action_view_toggleHiddens).setVisible(true);
        menu.findItem(R.id.action_view_toggleBulkCheckmarks).setVisible(true);
        menu.findItem(R.id.action_view_resort_now).setVisible(true);
        menu.findItem(R.id.action_view_toggleSearch).setVisible(
                getResources().getBoolean(R.bool.program_flag_show_search));

        menu.findItem(R.id.action_view_showLog).setVisible(
                getResources().getBoolean(R.bool.program_flag_show_viewlog));

        fillSortSubmenu(menu);  
    }

    
    public void fillSortSubmenu(Menu menu) {
        SubMenu smenutmp = menu.findItem(R.id.action_view_sort_submenu).getSubMenu();
        // The old sort group is removed first, so calling this repeatedly rebuilds the choices
        // instead of adding duplicates.
        smenutmp.removeGroup(R.id.action_view_sort_submenu_group);
        // The label and value lists are used as parallel lists by index; the value list must be at
        // least as long as the label list, or get(i) throws.
        final ArrayList<String> sortmode_choices = EntryManagerL.build_sortmode_choices(getResources(), true);
        final ArrayList<String> sortmode_choicevalues = EntryManagerL.build_sortmode_choicevalues(
                getResources(), true);
        for (int i = 0; i < sortmode_choices.size(); ++i) {
            final String curlabel = sortmode_choices.get(i);
            final String sortmode_choicevalue = sortmode_choicevalues.get(i);

            MenuItem mitemTmp = smenutmp.add(R.id.action_view_sort_submenu_group, 0, i, curlabel);
            // Only the item whose value equals the stored sort mode is checked; if none matches,
            // none is checked.
            if (sortmode_choicevalue.equals(get_prefhelperl().get_option_sortmode())) {
                mitemTmp.setChecked(true);
            }

            mitemTmp.setTitle(curlabel);
            mitemTmp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The listener captures the value string, not the label, so a changed sort
                    // mode is kept as its value.
                    get_emanagerl().doChangeSortMode(sortmode_choicevalue);
                    return true;
                }
            });
        }
        // make the group checkable (single item)
        smenutmp.setGroupCheckable(R.id.action_view_sort_submenu_group, true, true);
    }


    /** OptionsItem Selected handler */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Known ids set handled_local and return true; unknown ids fall to the default case and go
        // to the superclass.
        boolean handled_local = true; 
        boolean super_if_unhandled = false;
        
        switch (item.getItemId()) {
            case R.id.action_togglecategoryedit:
            case R.id.action_togglecategoryedit2:                
                doToggleCategoryEdit();
                break;                
            case R.id.action_visible_reset:
                if (get_emanagerl().get_incategorymode()) {
                    // In category mode, reset and delete return false right away without calling
                    // the superclass, which also blocks a selection that arrives while the item is
                    // hidden.
                    return false;
                }
                get_emanagerl().doVisiblesResetWithConfirm();
                break;
            case R.id.action_visible_delete:
                if (get_emanagerl().get_incategorymode()) {
                    return false;
                }
                get_emanagerl().doVisiblesDeleteWithConfirm();
                break;
            case R.id.action_sadmin_addtestitems:
                get_emanagerl().sadmin_addtestitems();
                break;
            case R.id.action_view_toggleReviseButtons:
                get_emanagerl().doView_toggleReviseButtons();
                break;
            case R.id.action_view_toggleHiddens:
                get_emanagerl().doView_toggleHiddens();
                break;
            case R.id.action_view_toggleBulkCheckmarks:
                get_emanagerl().doView_toggleBulkCheckmarks();
                break;
            case R.id.action_view_resort_now:
                // The resort item has no logic of its own; it makes the manager rebuild and
                // update.
                get_emanagerl().rebuildAndUpdate();
                break;            
            case R.id.action_deletealldata:
                get_emanagerl().doDeleteAllWithConfirm();
                break;          
            case R.id.action_view_toggleSearch:
                get_emanagerl().doView_toggleSearch();
                break;          
            case R.id.action_view_showLog:
                // The log view is reached through the base manager accessor rather than the L
                // cast.
                get_emanager().doView_showLog();
                break;
            
            default:
                handled_local = false;
                super_if_unhandled = true;
        }
        if (handled_local) {
            return true;
        } else {
            return super_if_unhandled ? super.onOptionsItemSelected(item) : false;
        }
    }
 
    
    /** UI handler to entry category mode toggle, called from options menu here */
    public void doToggleCategoryEdit() {
        // Both category-edit menu ids and the back key in category mode lead here, so one toggle
        // both enters and leaves category mode.
        get_emanagerl().toggleSectionEdit();
    }

    
}
