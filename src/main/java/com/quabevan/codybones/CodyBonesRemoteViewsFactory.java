/*
 * Supplies the rows of one home-screen widget's list as RemoteViews, loading entries through an
 * EntryManagerL into a visible list that an EntryObjectArrayAdapter_RemoteViews serves. The
 * constructor runs a fixed order: build manager and adapter, load data, set timer defaults, read
 * this widget's preferences (which give the section guid), resolve that section, fill the list,
 * then arm the check timer. The host's onDataSetChanged and the timer task both reach
 * checkForDatafileChangeAndReloadIfRequired, which locks the visible list (as getViewAt does),
 * reloads options and data when they changed, and schedules the next check. Subclasses supply the
 * manager through makeEntryManagerL.
 */
package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Timer;
import java.util.TimerTask;

// An Adapter to give the Widget (ListView) all the Layouts it needs
// This is the "basic shell" which subclasses extend.

public abstract class CodyBonesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    static private String logtag = "codybones";

    private static final boolean DEF_Default_flag_usetimer = true;
    /**
     * Ten seconds in milliseconds, compared against the time since lastDataChangeCheckTime in
     * calc_hasLongEnoughPassedToDoDataChangeCheck.
     */
    private static final long DEF_MinIntervalBeforeRecheckDataChange = 10*1000;
    private static final long DEF_DefaultTimerInterval = 15*1000;  // or 15 seconds
    /**
     * One hour in milliseconds; calc_CheckTimerInterval uses it as the ceiling for a data-driven
     * interval and in place of a negative one.
     */
    private static final long DEF_MinNextCheckInterval = 1000*60*60;  // max out at an hour
    
    private Context mContext;

    private EntryManagerL emanager;
    private int mAppWidgetId;
    private EntryObjectArrayAdapter_RemoteViews eadapter;

    SectionObject current_section;
    /**
     * Set from the widget's root guid by loadWidgetOptions, then rewritten by
     * setCurrentSectionByGuid to the resolved guid, or to "" when no section is found.
     */
    String current_section_guidstr;
    String current_section_label;
    String current_section_tag;
    /**
     * The list the adapter serves, filled in place; it is also the lock that keeps getViewAt from
     * reading while a data check on the timer thread or the host thread rebuilds it.
     */
    private EntryObjectListA entryObjectList_visible;

    boolean flag_usetimer;
    /**
     * Timestamp of the last full load or change check, from EntryObject.calcCurrentTimestamp.
     */
    long lastDataChangeCheckTime;
    long timerinterval;
    /**
     * One Timer thread is kept and reused; checkTask holds the pending one-shot check so it can be
     * cancelled before a new one is scheduled.
     */
    Timer checkTimer;
    TimerTask checkTask;
    
    public CodyBonesRemoteViewsFactory(Context context, Intent intent, int _widgetID) {
    	mContext = context;
    	mAppWidgetId = _widgetID;            
        factoryDebug("in factory - in CodyBonesRemoteViewsFactory created with widget "+Integer.toString(mAppWidgetId));
        // get_prefhelperl reads through emanager, so the manager must exist before any options are
        // loaded.
        createEntryManagerAndAdapters();
        loadEntryManagerData();
        timerinterval = DEF_DefaultTimerInterval;
        // flag_usetimer must be set before setupTimerToCheckForUpdatedDatafile, which cancels
        // instead of scheduling when it is false.
        flag_usetimer = DEF_Default_flag_usetimer;
        loadWidgetOptions();
        // Needs current_section_guidstr set by loadWidgetOptions first, since
        // setCurrentSectionByGuid calls equals on its previous value.
        setCurrentSectionByGuid(current_section_guidstr);
        loadCurrentSectionIntoAdapter();
        setupTimerToCheckForUpdatedDatafile();
        sendInitialCustomAppNotifications();
    } 
		
    public Class get_WidgetProviderClass() { return CodyBonesWidgetProvider.class; }
    public Class get_intentTestClass() { return CodyBonesRemoteViewsFactory.class; }
    public Context get_context() { return mContext; }
    public int get_widgetId() { return mAppWidgetId; }
    public EntryManager get_emanager() { return emanager; }
    public EntryObjectArrayAdapter_RemoteViews get_eadapter() { return eadapter; }
    public SectionObject get_current_section() { return current_section; }
    public CodyBonesPreferenceHelperL get_prefhelperl() { return emanager.get_prefhelperl(); }

    abstract public EntryManagerL makeEntryManagerL();
    
    
    // Other events for app to send notifications on startup
    public void sendInitialCustomAppNotifications() {}
	
    public void createEntryManagerAndAdapters()
    {
    	// Fills later mutate this same object, so the adapter built below and the synchronized
    	// blocks keep pointing at the live list.
    	entryObjectList_visible = new EntryObjectListA();
    	emanager = makeEntryManagerL();
    	emanager.init(null,"CodyBonesRemoteViewsFactory",null, null, mContext, mContext.getResources().getString(R.string.program_datafilename),false);
    	// A file name derived from the widget id keeps each widget's options separate.
    	emanager.set_prefFileName(CbUtils.calc_WidgetPrefFileName(mAppWidgetId));   	
    	eadapter = new EntryObjectArrayAdapter_RemoteViews(mContext, 
                entryObjectList_visible,
                emanager);
    }

    public void loadEntryManagerData() // does full reload
    {
        emanager.simpleWidgetSetupLoadData(); 
        updateLastDataChangeCheckTime();
    }

    public void loadCurrentSectionIntoAdapter() 
    {
		// When slides mode is off the section is filled as it is; when on, the manager fills it in
		// its slides form.
		boolean flag_asyouare = !emanager.get_resources().getBoolean(R.bool.program_flag_use_widgetSlides);
        emanager.fillEntryListFromSection(current_section, entryObjectList_visible, flag_asyouare);
        // Sorting happens before notifyDataSetChanged so the adapter reports the final order.
        doSortItems();
        eadapter.notifyDataSetChanged();
    }

    public void doSortItems()
    {
        // Only the "showIndex" sort mode changes order, by shuffling the list in place; any other
        // mode keeps fill order.
        if (get_prefhelperl().get_option_sortmode().equals("showIndex")) { entryObjectList_visible.randomShuffle(); }
    }

    /**
     * Looks the guid up directly, and if that fails lets the manager fix up its own
     * current-section guid and uses whatever section that yields. On success the guid, label and
     * tag are stored and pushed to the manager; on failure label and guid become "" (the tag is
     * left as it was) and false is returned. Example: a stored guid whose section was deleted
     * resolves through the fallback to another section, and because the guid changed it is written
     * back to preferences.
     */
    public boolean setCurrentSectionByGuid(String guidstr_alt)
    {
        boolean flag_success = true; 

        // object preferred:
        current_section = emanager.findSectionObjectByGuidstring(guidstr_alt);
        if (current_section==null)
        {
            factoryDebug("in factory - setCurrentSectionByGuid guid not found, trying fallback.");
            emanager.set_currentSectionGuidstring(guidstr_alt);
            emanager.fixupCurrentSectionGuidstring();
            current_section = emanager.find_currentSectionObject(); 
            if (current_section != null) { guidstr_alt=current_section.get_guidstring(); }
        }
        String oldval = current_section_guidstr;
        if (current_section != null)
        {
            current_section_guidstr = guidstr_alt;
            current_section_label = current_section.get_displaylabel();
            current_section_tag = current_section.get_sectiontagstring();
            factoryDebug("in factory - setCurrentSectionByGuid stage 2 displaylabel = "+current_section_label);
            emanager.set_currentSectionGuidstring(guidstr_alt);
        }
        else
        {
            factoryDebug("in factory - setCurrentSectionByGuid guid not found, doing nothing.");
            current_section_label = "";
            current_section_guidstr = "";
            flag_success = false;
        }
        // Any change, including to "" on failure, is saved so the next load starts from the
        // resolved value.
        if (!oldval.equals(current_section_guidstr)) 
        {
            // section guid changed, so save it back out
            reSaveCurrentGuidstrPreference();
        }
        factoryDebug("in factory - setCurrentSectionByGuid with #"+Integer.toString(mAppWidgetId)+" and seclabel = "+current_section_label);
        return flag_success;
    }

    public void reSaveCurrentGuidstrPreference()
    {
        get_prefhelperl().saveToPreferences_CurrentSectionInfo(emanager);
    }

	// RemoteViewsFactory
	@Override public int getCount() 
	{ 
		return eadapter.getCount(); 
	}
	@Override public int getViewTypeCount() 
	{ 
		return eadapter.getViewTypeCount(); 
	}

    @Override public long getItemId(int position)
    {
        return eadapter.getItemId(position);
    }

	@Override public boolean hasStableIds() 
	{ 
		return eadapter.hasStableIds();
	}

	/**
	 * Runs under the list lock so a rebuild cannot change the list between the count check and the
	 * item read.
	 */
	@Override public RemoteViews getViewAt(int position) 
	{   
		synchronized (entryObjectList_visible)
		{
			// The host may still ask for positions from an older, longer list; null is returned
			// for those.
			if (position >= getCount())
			{
				factoryDebug("*** Attempting to getViewAt an item beyond our list; this can happen when changing # items shown. Ignoring request.");            
				return null;
			}
			RemoteViews rv = eadapter.getRemoteViewAt(position,mContext);    
			if (useWidgetSlidesMode())
			{
				// Scales the text from a 22-point base to the widget's font size option.
				CbUtils.scaleRemoteTextViewSize(rv, R.id.textView_textstring, 22.0f, get_prefhelperl().get_option_widget_fontsize());

				if (get_prefhelperl().get_option_widget_custom_foreground())
				{
					// if custom foreground then explicitly set the foreground to the desired color
					rv.setTextColor(R.id.textView_textstring, get_prefhelperl().get_option_widget_custom_foreground_colorval());
					rv.setTextColor(R.id.textView_footer, get_prefhelperl().get_option_widget_custom_foreground_colorval());				
				}
			}
		
			// Click extras are attached only after styling, to the same RemoteViews that is
			// returned.
			wireItemOnClickExtras(rv, position);
			return rv;
		}
	}
	
	
    @Override public RemoteViews getLoadingView()
    {
        return null; // null gives the default loading view
    }

    public void onCreate()
    {
    }

    /**
     * Passing false keeps this path from calling notifyOurWidgetToRefresh, which would make the
     * host call onDataSetChanged again.
     */
    @Override public void onDataSetChanged () 
    {
        factoryDebug("in factory - in remoteviewsfactory onDataSetChanged");
        checkForDatafileChangeAndReloadIfRequired(false);
    }

    @Override public void onDestroy()
    {
        // Clearing the flag first is what makes the following call cancel the timer instead of
        // rescheduling it; a task already running is not interrupted by Timer.cancel.
        flag_usetimer = false;
        setupTimerToCheckForUpdatedDatafile(); // cancels the check timer
    }
		
    /**
     * Sets fill-in intents that the host merges into the list's click template: the row gets
     * FooterClick=false, and in slides mode the footer gets its own intent with either
     * FooterClickOpensApp or FooterClick set to true. If the item cannot be fetched, the exception
     * is logged and no click is wired for that row.
     */
    public void wireItemOnClickExtras(RemoteViews rv, int position)
    {
		if (position >= getCount())
		{
			factoryDebug("Attempting to wireItemOnClickExtras an item beyond our list; this can happen when changing # items shown. Ignoring request.");            
			return;
		}
		EntryObject eo = null;
		try
		{ eo = eadapter.getItem(position);}
		catch (Exception ex)
		{ 
			EntryManagerL.logError("Exception in CodyBonesRemoteViewsFactory.wireItemOnClickExtras while trying to call getItem: "+ex.toString()); 
			eo = null;
		}
		if (eo == null) { return; }
		
        Intent clickIntent = makeBaseIntentForObjectClick(eo, position);
        clickIntent.putExtra(mContext.getString(R.string.widgetExtraVarname_FooterClick), false);
		
	    // The click target is the entry's own layout id when the flipper-click resource flag is
	    // on, otherwise the row's root layout.
	    rv.setOnClickFillInIntent(emanager.get_resources().getBoolean(R.bool.program_flag_use_widgetFlipperKludgeClick) ? 
		eo.get_layoutForRemoteViewWidgetFlipperKludgeClick() : R.id.layout_ListItemRoot, clickIntent);
	
		// slides mode: separate click handling for the footer
		if (useWidgetSlidesMode())
		{
		   Intent footerClickIntent = makeBaseIntentForObjectClick(eo, position);
		   footerClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		   if (get_prefhelperl().get_option_widget_slide_tapopensapp())
		   { 
		      footerClickIntent.putExtra(mContext.getString(R.string.widgetExtraVarname_FooterClickOpensApp), true); 
		   }
		   else
		   {
		      footerClickIntent.putExtra(mContext.getString(R.string.widgetExtraVarname_FooterClick), true); 
		   }
		   rv.setOnClickFillInIntent(R.id.textView_footer, footerClickIntent);
		}	    
    } 
	
	// Called from wireItemOnClickExtras for the item and footer click intents
	Intent makeBaseIntentForObjectClick(EntryObject eo, int position)
	{
		Intent intentObjClick = new Intent();
		intentObjClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		boolean wantsRemoteViewPopup = eo.get_wantsRemoteViewPopupOnClick();
		intentObjClick.putExtra(mContext.getString(R.string.widgetExtraVarname_wantsRemoteViewPopup), wantsRemoteViewPopup); 
		intentObjClick.putExtra(mContext.getString(R.string.widgetExtraVarname_EntryGuid), eo.get_guidstring());
		SectionObject secparent = emanager.findTrueSectionContainingEntryObject(current_section, eo, position); 
		if (secparent != null)
		{
			intentObjClick.putExtra(mContext.getString(R.string.widgetExtraVarname_SectionGuid), secparent.get_guidstring());
			intentObjClick.putExtra(mContext.getString(R.string.widgetExtraVarname_SectionLabel), secparent.get_displaylabel());
		}
		return intentObjClick;
	}
	
	
	/**
	 * Read from resources on each call rather than cached.
	 */
	boolean useWidgetSlidesMode() {return  emanager.get_resources().getBoolean(R.bool.program_flag_use_widgetSlides); }
	
	
    /**
     * Takes the list lock so checks from the timer thread and from the host never overlap each
     * other or getViewAt.
     */
    public void checkForDatafileChangeAndReloadIfRequired(boolean flag_triggeredbytimer)
    {
        synchronized(entryObjectList_visible)
        {
            checkForDatafileChangeAndReloadIfRequired_syncd(flag_triggeredbytimer);
        }
    }
    /**
     * A status of 2 from the manager means the data file changed and forces a full rebuild;
     * changed widget options alone only refresh cached preferences before the same rebuild. Any
     * nonzero status on a timer run asks the host to refresh, e.g. timer fires with status 1 gives
     * no rebuild but a notify, and the host's onDataSetChanged then runs another check.
     */
    public void checkForDatafileChangeAndReloadIfRequired_syncd(boolean flag_triggeredbytimer)
    { 
        // main method for covering both timer and ondatasetchanged
        factoryDebug("in factory "+this.toString()+" - checkForDatafileChangeAndReloadIfRequired flag_triggeredbytimer = "+Boolean.toString(flag_triggeredbytimer));
        boolean hasWidgetOptionsChangedNeedReload = reloadWidgetOptionsCheckIfNeedsReload();
        factoryDebug("in factory - hasWidgetOptionsChangedNeedReload = "+Boolean.toString(hasWidgetOptionsChangedNeedReload));
        int overallstatus = emanager.changeCheck_RefreshForWidgets_AndReloadChangedDataFile(); 
        updateLastDataChangeCheckTime();
        factoryDebug("in factory - IMPORTANT - called emanager change check, reply: "+Integer.toString(overallstatus));
        if (hasWidgetOptionsChangedNeedReload || overallstatus == 2)
        {
            if (overallstatus != 2)
            {
                factoryDebug("in factory - doesnt need section rebuld.");  
                // we dont need to reparse all sections. just update the core global items such as:
                emanager.cachePreferences(); 
            }
            // refresh list items
            factoryDebug("in factory "+this.toString()+"- checkForDatafileChangeAndReloadIfRequired - doing heavy rebuild.");
            rebuildEmanagerAfterHeavyChanges();
            // Re-resolves the section because loadWidgetOptions has just reset
            // current_section_guidstr to the stored root guid.
            setCurrentSectionByGuid(current_section_guidstr);
            loadCurrentSectionIntoAdapter();
        }

        if (flag_triggeredbytimer && overallstatus != 0)
        { 
            factoryDebug("in factory - notifying widgets to refresh now.");
            notifyOurWidgetToRefresh(); 
        }

        // Every check, from the timer or the host, arms the next one-shot check, which is how
        // periodic checking continues.
        updateDataCheckTimer();
    }

    public void rebuildEmanagerAfterHeavyChanges()
    {
        EntryManagerL.logError("Calling rebuild from remoteviews factory rebuildEmanagerAfterHeavyChanges.");
        emanager.nonVisibleRebuildAfterChanges();
    }

    public void notifyOurWidgetToRefresh()
    { 
        AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        factoryDebug("in factory "+this.toString()+" - in notifyWidgetToRefresh sending to widget "+Integer.toString(mAppWidgetId)+").");
        awm.notifyAppWidgetViewDataChanged(mAppWidgetId, CbUtils.getWidgetListViewResourceIdIfAppropriate(mContext));
    }

    public void loadWidgetOptions()
    {
        factoryDebug("In factory "+this.toString()+" with loadWidgetOptions for widget id = "+Integer.toString(mAppWidgetId));
        get_prefhelperl().loadFromPreferences();
        // Overwrites the current guid on each call, so later options reloads return the widget to
        // its configured root section.
        current_section_guidstr = get_prefhelperl().get_option_widget_root_guidstr();
    }

    boolean reloadWidgetOptionsCheckIfNeedsReload()
    {
        loadWidgetOptions();
        boolean flag_result =false;
        // True when the helper saw option values change during the load just done.
        if (get_prefhelperl().get_flag_optionsChangedDuringLoad_widget()) { flag_result = true; }
        return flag_result;
    }
	
    boolean calc_hasLongEnoughPassedToDoDataChangeCheck()
    {
        long nowtime = EntryObject.calcCurrentTimestamp();
        // Example: last check at t, now t+9000 gives false; t+10000 gives true.
        return ((nowtime - lastDataChangeCheckTime) >= (DEF_MinIntervalBeforeRecheckDataChange));
    }

    public void updateLastDataChangeCheckTime() { lastDataChangeCheckTime= EntryObject.calcCurrentTimestamp(); }


	/**
	 * Schedules a single delayed run, not a repeating one; when the flag is off or the interval is
	 * negative the timer thread is cancelled and dropped, and a later call creates a new one.
	 */
	public void setupTimerToCheckForUpdatedDatafile() 
	{
        if (!flag_usetimer) 
        {
            if (checkTimer != null) 
            {
                checkTimer.cancel();
                checkTimer = null;
            }
        }
        else 
        {
            long tint = calc_CheckTimerInterval();
            factoryDebug("in factory "+this.toString()+" - setting up timer at interval: "+Long.toString(tint));
            if (tint < 0) // negative interval means no timer
            {
                if (checkTimer!= null) { checkTimer.cancel(); checkTimer = null; }
            }
            else 
            {
                // A single Timer thread is reused. Each schedule call replaces the pending check task.
                if (checkTimer == null) { checkTimer = new Timer();  }
                // Cancelling the old task keeps at most one pending check.
                if (checkTask != null) { checkTask.cancel(); }
                checkTask = new TimerTask() 
                {
                    public void run() 
                    {
                        checkForDatafileChangeAndReloadIfRequired(true);
                    }
                };
                checkTimer.schedule(checkTask, tint);
            }
        }
	}
	
	public void updateDataCheckTimer()
	{	
		setupTimerToCheckForUpdatedDatafile();
	}
	
	/**
	 * Example with the rate unlocked: the manager proposes 7,200,000 ms, which is cut to
	 * 3,600,000; it proposes -1, which also becomes 3,600,000. With the rate locked, the
	 * granularity interval is used as is, so a negative value there stops the timer. Zero becomes
	 * 1 ms either way.
	 */
	long calc_CheckTimerInterval()
	{
        // uses the data driven rate unless the update rate is locked
		long datadrivenrate = emanager.get_current_graularity_timerinterval();
		if (!get_prefhelperl().get_option_widget_lock_update_rate())
		{
			datadrivenrate = emanager.calcNextWidgetShouldCheckIntervalForList(entryObjectList_visible);
            if (datadrivenrate > DEF_MinNextCheckInterval || datadrivenrate < 0) { datadrivenrate = DEF_MinNextCheckInterval; }
		}       
        if (datadrivenrate == 0) { datadrivenrate = 1; } // avoid a zero interval
		return datadrivenrate;
	}

	public void factoryDebug(String s)
	{
		EntryManagerL.logDebug(s);
	}

}
