/*
 * Ties the framework's entry manager to this app, and saves and restores the mode state that
 * AppHelper holds. postInit hands the preference helper and this manager to AppHelper, so
 * AppHelper can reach both. Saving writes six AppHelper values into a JSON settings object under
 * keys taken from string resources. Loading reads the same keys, using -1 or "" to mark a missing
 * value, and applies only the values that were present. When onlySyncIfNewerLocalData is set,
 * loading skips all of them if the local last interaction time is at least as recent as the
 * incoming one.
 */
package com.quabevan.cravenegotiator;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.EntryManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EntryManager_App extends EntryManager {
	 
	 /**
	  * Each manager instance owns its own AppHelper, so any state read or written here belongs to
	  * this instance only.
	  */
	 AppHelper appHelper = new AppHelper();
	
	   @Override
	public EntryManager makeEntryManager() {
		return new EntryManager_App();
	   }
	   
	   @Override
	public CodyBonesPreferenceHelper makePreferenceHelper() {
		return new PreferenceHelper_App();
	}
	   
		@Override
		public void postInit() {
	       super.postInit();
	       // Runs after super.postInit(). The cast only succeeds because makePreferenceHelper
	       // above returns a PreferenceHelper_App.
	       get_appHelper().set_prefhelper((PreferenceHelper_App)get_prefhelper());
	       get_appHelper().set_emanager(this);
		}

		/**
		 * @return the appHelper
		 */
		public AppHelper get_appHelper() {
			return appHelper;
		}
		
		
		
		
	    @Override
		public boolean saveDataToStream_syncd_AppAddToJson(JsonObject settings) throws Exception {
	    	// The superclass writes its own fields first, and the app's keys are added into the
	    	// same object.
	    	super.saveDataToStream_syncd_AppAddToJson(settings);
	    	
			// Keys come from string resources, so the load method must use the very same resource
			// ids or the values will not be found.
			settings.addProperty(get_rstring(R.string.serializeVarName_currentMode), appHelper.get_currentMode());
			settings.addProperty(get_rstring(R.string.serializeVarName_modeStartTime), appHelper.get_modeStartTime());
			settings.addProperty(get_rstring(R.string.serializeVarName_apparentStartTime), appHelper.get_apparentStartTime());
			
			settings.addProperty(get_rstring(R.string.serializeVarName_lastNormalModeStartTime), appHelper.get_lastNormalModeStartTime());
			settings.addProperty(get_rstring(R.string.serializeVarName_lastInteractionTime), appHelper.get_lastInteractionTime());
			
			settings.addProperty(get_rstring(R.string.serializeVarName_currentIntervalIndex), appHelper.get_currentIntervalIndex());
	
			
		
		return true;
		
		}
		
		
		
		 @Override
		public boolean loadDataFromStream_syncd_AppGetFromJson(JsonObject settings, Boolean onlySyncIfNewerLocalData) throws Exception {
			 super.loadDataFromStream_syncd_AppGetFromJson(settings, onlySyncIfNewerLocalData);
			
			// -1 means absent, so a stored value of -1 is treated the same as a missing key and
			// never applied.
			long lastmodeswitch = -1;
			// The apparent start time is stored in the lastmodeswitch local.
			JsonElement elastmodeswitch = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_apparentStartTime));
			if (elastmodeswitch!=null) lastmodeswitch = elastmodeswitch.getAsLong();

			String currentMode = "";
			JsonElement ecurrentMode = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_currentMode));
			if (ecurrentMode!=null) currentMode = ecurrentMode.getAsString();

			long modeStartTime = -1;
			JsonElement emodeStartTime = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_modeStartTime));
			if (emodeStartTime!=null) modeStartTime = emodeStartTime.getAsLong();

			long lastInteractionTime = -1;
			JsonElement elastInteractionTime = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_lastInteractionTime));
			if (elastInteractionTime!=null) lastInteractionTime = elastInteractionTime.getAsLong();

			int currentIntervalIndex = -1;
			JsonElement ecurrentIntervalIndex = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_currentIntervalIndex));
			if (ecurrentIntervalIndex!=null) currentIntervalIndex = ecurrentIntervalIndex.getAsInt();
		
			long lastNormalModeStartTime = -1;
			JsonElement elastNormalModeStartTime = settings.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_lastNormalModeStartTime));
			if (elastNormalModeStartTime!=null) lastNormalModeStartTime = elastNormalModeStartTime.getAsLong();
			
			
			
			// Example: local lastInteractionTime 5000, incoming 4000, flag true, so nothing is
			// applied. If the incoming key is missing it stays -1, and any local time of -1 or
			// more also keeps local state. The Boolean is unboxed here, so it must not be null.
			if ((onlySyncIfNewerLocalData)&&(appHelper.get_lastInteractionTime() >= lastInteractionTime)) {
					// keep local state: it has been updated at least as recently
			}  else {
				// normal load; it is newer or don't care
			
				if (lastmodeswitch != -1) appHelper.set_apparentStartTime(lastmodeswitch);
				// An empty mode string means the key was absent, so the current mode is left as it
				// is.
				if (!currentMode.equals("")) appHelper.setCurrentMode(currentMode);
				if (currentIntervalIndex != -1)  appHelper.set_currentIntervalindex(currentIntervalIndex);
				if (modeStartTime != -1) appHelper.setCurrentModeStartTime(modeStartTime);
				if (lastInteractionTime != -1) appHelper.set_lastInteractionTime(lastInteractionTime);
				if (lastNormalModeStartTime != -1) appHelper.set_lastNormalModeStartTime(lastNormalModeStartTime);

			}
			
			
			return true;
		}
		 
	
	   
	   
	   @Override
		 public void sendNotifyWidgetsToRefresh() {
        	 // Passes the widget provider class together with its canonical name, and forces an
        	 // update rather than an ordinary refresh.
        	 notifyWidgetsToRefreshForceUpdate(get_context(), get_WidgetProviderClass().getCanonicalName(),get_WidgetProviderClass());
	   }
	   
}
