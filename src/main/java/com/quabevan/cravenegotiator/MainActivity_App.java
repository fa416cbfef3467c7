/*
 * Main screen that connects the framework activity to this app's classes and drives the mode
 * sequence. A java.util.Timer ticks every DEF_appCheckTimerSpeedMs on its own thread and posts to
 * a Handler, so timerCheckApp runs on the UI thread. There, AppHelper decides whether the mode
 * advances, and the screen is then refreshed fully or lightly. Three triggers all end in
 * clickAppTriggerButton: the trigger button, a MODEADVANCECLICK broadcast, and the same action
 * passed as an intent extra. Timers are built in onResume and after preference changes and
 * cancelled in onPause; the receiver lives from onCreate to onDestroy.
 */
package com.quabevan.cravenegotiator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.quabevan.codybones.CodyBonesMainActivity;
import com.quabevan.codybones.EPageFragment;
import com.quabevan.codybones.ETimerManager;
import com.quabevan.codybones.EntryManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity_App extends CodyBonesMainActivity {

	/**
	 * Created in setupFastUIAndTimers on the calling thread, so the runnables posted from the
	 * timer thread run on that thread.
	 */
	Handler appCheckHandler =  null;
	
	Timer appTimer = null;

	Handler appClickHandler;
	
	Runnable appCheckRunnable = null;
	

	/**
	 * Tick period in milliseconds, used both as the timer's repeat interval and as its only timing
	 * source.
	 */
	int DEF_appCheckTimerSpeedMs = 1000;
	
	Runnable appClickRunnable;


	
	// ============================================================
	  /**
	 * @return the appHelper
	 */
	public AppHelper get_appHelper() {
		// The cast relies on makeEntryManager returning an EntryManager_App.
		return ((EntryManager_App)emanager).get_appHelper();
	}

	@Override
	  public Class get_PreferencesActivityClass() {
		  return PreferenceActivity_App.class;
	  }
	  
	  @Override
	  public Class get_WidgetProviderClass() {
		  return WidgetProvider_App.class;
	  }
	  
	  @Override
	  public EntryManager makeEntryManager() {
		  return new EntryManager_App();
	  }
	  
	  @Override
	  public EPageFragment makeEPageFragment() {
		  return new EPageFragment();
	  }
	  @Override
	  public PreferenceHelper_App get_prefhelper() {
		 // Taken from AppHelper, which EntryManager_App.postInit fills with the manager's
		 // preference helper.
		 return  get_appHelper().get_prefhelper();

	  }
	   /* CUSTOMIZE THIS */
		@Override
	  public Class get_AlarmReceiverClass() {
		  return EmAlarmReceiver_App.class;
	  }
	   	
	   	   
	  /* CUSTOMIZE THIS */
	  
		   @Override
		   public void hideShowMenuItems(Menu menu) {
		      super.hideShowMenuItems(menu);
	
		   }
		   
		   @Override
		   public boolean buildMainMenu(Menu menu) {
		       // Inflate the menu; this adds items to the action bar if it is present.
		 	  super.buildMainMenu(menu);
		      // The framework builds its menu items first, then the app's own items are inflated
		      // into the same menu.
		      getMenuInflater().inflate(R.menu.menu_main, menu);
		      return true;
		   }

		   /* CUSTOMIZE THIS */
		   @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		      int id = item.getItemId();
		      // Supercharge only shows a toast; every other item falls through to the framework.
		      if (id == R.id.action_supercharge) {
		    	  showToast("SUPERCHARGE!");
		    	  return true;
		      }
		      return super.onOptionsItemSelected(item);
		   }
		   
		   
		   
	
	
	 private AppBroadcastReceiver MyReceiver = null;
	 /********************************************************************************************************/ /********************************************************************************************************/
	 /********************************************************************************************************/

	 
	 
	
	 
		@Override
	   protected void onCreate(Bundle savedInstanceState) {
	    	 super.onCreate(savedInstanceState);
	    	 
	    	/* LOAD ALL PREFERENCES AND SETTINGS */
	    	  
	    	 get_appHelper().preferencesChange();
	   	   
	 	   // Preferences are pushed into AppHelper before the first draw. refreshAppUi simply
	 	   // returns if the fragment or its view is not ready yet.
	 	   refreshAppUi(true);
	    	  
	 	   // Same action string that processOnCreateIntentExtras checks, so a broadcast and an
	 	   // intent extra both advance the mode.
	 	   IntentFilter filter = new IntentFilter("com.quabevan.codybones.MODEADVANCECLICK");
	 	  MyReceiver = new AppBroadcastReceiver();
	 	  registerReceiver(MyReceiver,filter); 

		}

		 public class AppBroadcastReceiver extends BroadcastReceiver
		 {
		     @Override
		     public void onReceive(Context context, Intent intent) {
		         String action = intent.getAction();
		         EntryManager.logError("In main app RECEIVED broadcast");
		          // onReceive runs on the main thread for a receiver registered this way, so the
		          // click handler can touch views directly.
		          if (action.equals("com.quabevan.codybones.MODEADVANCECLICK")) {
		        	  
			             EntryManager.logError("In main app received broadcast for handleAdvanceMode");
		        	  clickAppTriggerButton();
		          }	
		     }
		 }
	   
	   
		   @Override
		public void onDestroy() {
			    // Nulling the field after unregistering stops a second unregister, which Android
			    // rejects with an IllegalArgumentException.
			    if (MyReceiver != null) {
			    	unregisterReceiver(MyReceiver);
			       MyReceiver = null;
			    }
			 super.onDestroy();
		}
	   
	   /********************************************************************************************************/ /********************************************************************************************************/
	   /********************************************************************************************************/
	   /* CUSTOMIZE THIS */
	   @Override
	public void refreshAfterPreferenceChange() {
	   	super.refreshAfterPreferenceChange();

	   	// Order matters: the timers and handlers are rebuilt, then AppHelper reloads its options,
	   	// then the screen is redrawn with them.
	   	setupFastUIAndTimers();
	   	 get_appHelper().preferencesChange();
	   	 
	   	 refreshAppUi(true);
	   }
	  
	   @Override
	public void rebuildAfterOptionChanges() {
	   	refreshAppUi(true);
	   	
	   }
	   
	   /********************************************************************************************************/ /********************************************************************************************************/
	   /********************************************************************************************************/
	   	   
	   @Override
	public void onResume() {
	   	super.onResume();
	   	
	   	setupFastUIAndTimers();
	   	  
	   	 	refreshAppUi(true);
	   }
	   
	   @Override
	public void onPause() {
	   	super.onPause();
	   	// Stops the ticking while the screen is paused. A runnable that was already posted may
	   	// still run once.
	   	killTimers();
	   }
	   
	   /********************************************************************************************************/ /********************************************************************************************************/
	   /********************************************************************************************************/
	   /*** START OF **** EXTERNAL ENTRY HOOKS **** optional startup communications areas
	    */
	   
	   public void killTimers() {
		      // Only the Timer is cancelled; the handlers and runnables remain for
		      // setupFastUIAndTimers to replace.
		      if (appTimer!=null) { appTimer.cancel();appTimer = null;  }
	   }
	   
	  
	   @Override
	public void processOnCreateIntentExtras(Intent intent, boolean firstStartThisInstance) {
	   	super.processOnCreateIntentExtras(intent, firstStartThisInstance);
	   	
	   	String incomingAction = "";
	   	// The extra is removed once read, so handling the same intent again will not repeat the
	   	// action.
	   	if (intent.hasExtra(getResources().getString(R.string.bundleVarname_cbAction))) {
	   		// this is a request from within the app to do something
	   		incomingAction = intent.getStringExtra(getResources().getString(R.string.bundleVarname_cbAction));
	   		 intent.removeExtra(getResources().getString(R.string.bundleVarname_cbAction));
	   	}
	   	
	   	boolean clickButtonTrigger = false;

			   	if (incomingAction.equals("com.quabevan.codybones.MODEADVANCECLICK")) clickButtonTrigger = true;
		   	
		   	if (clickButtonTrigger) {
		   		// user clicked the trigger button - will try to advance
		   		emanager.cachePreferences();
		   		get_appHelper().preferencesChange();
		   		get_appHelper().checkTimeAndAdvance(true);
		   	    clickAppTriggerButton();
		   			
		   	
		   	}
	   }
	   
	   @Override
	public void RebuildAfterDataChanges() {
	      rebuildAfterOptionChanges();
	   }
	   
	   /********************************************************************************************************/ /********************************************************************************************************/
	   /* CUSTOMIZE THIS */

	   public void setupFastUIAndTimers() {

			// Creation time used as a label for this set of runnables; timerCheckApp receives it
			// but does not read it.
			final String timesig = Long.toString(ETimerManager.get_nowtime());

		   	appCheckHandler = new Handler();
		   	
		   	appCheckRunnable = new Runnable() {
			       public void run() { timerCheckApp(timesig+"_RUNNABLE");
				   }
		   	};
		   	

		   	// Cancelling the previous timer keeps only one timer ticking, even when this is called
		   	// from both onResume and a preference change.
		   	if (appTimer!=null) { appTimer.cancel(); appTimer = null; }
		   	
			appTimer = new Timer(); //At this line a new Thread will be created
		  	// Delay 0 fires the first check at once, then every 1000 ms by default. Each tick only
		  	// posts, so the timer thread never touches views.
		  	appTimer.schedule(new TimerTask() {
	
	        @Override
	        public void run() {
	        	safeTimerCheckApp(timesig + "_TIMER");
	        	
	        }
	}, 0, DEF_appCheckTimerSpeedMs);

					appClickHandler = new Handler();
					
				   	appClickRunnable = new Runnable() {
					       public void run() { clickAppTriggerButton();
					    
			   }
			   	};
			   	
		   			// Assumes the page fragment's view already exists, since getView() is
		   			// dereferenced without a check.
		   			Button btn = (Button) get_pagefragment().getView().findViewById(R.id.button_trigger);
		   			btn.setOnClickListener(new View.OnClickListener() {
		   			    public void onClick(View v) {
		   			    	// The click is posted to appClickHandler rather than handled inline,
		   			    	// so it runs as a later message on the UI thread.
		   			    	safeClickAppTrigger();
		   			    }
		   			});
	   }
	   
		   // ---- SEQUENCER CHECKS -------------------------------------------------------------------------------------------
		   
				public void safeTimerCheckApp(String uniqueClickSig) {
					// runs on the timer thread; hand the check over to the UI thread
					appCheckHandler.post(appCheckRunnable);
				
				}
				
				
			 public void safeClickAppTrigger() {
				  // appClickHandler is null until setupFastUIAndTimers has run at least once.
				  appClickHandler.post(appClickRunnable);
			 }
		  
			 
			 public void clickAppTriggerButton() {
					
				 // Returns false when too little time has passed to change modes. In that case
				 // neither the interaction time nor the screen is updated.
				 boolean advanceSucceeded = get_appHelper().userClicksTriggerButton(true);
				 
				 if (!advanceSucceeded) {
					 EntryManager.logError("On advance click - not enough time has passed to change modes.");
				 } else {

						// Updated only after a successful advance. EntryManager_App compares this
						// time when deciding whether incoming saved state is newer.
						get_appHelper().updatelastInteractionTime();
				 
					 refreshAppUi(true);
				 }
			 }
			 
			 
			 public void refreshAppUi(boolean fullRefresh) {
					 if (get_pagefragment() == null) return;
					 if (get_pagefragment().getView() == null) return;
				 
					 get_appHelper().updateView_main(get_pagefragment().getView(), fullRefresh);
		   	 }
			 
			 
		 	public void timerCheckApp(String uniqueClickSig) {
		 		// A full refresh happens only on the tick where the mode changes; every other tick
		 		// gets the lighter refresh.
		 		if (get_appHelper().checkTimeAndAdvance(true)) {
		 			refreshAppUi(true);
		 		} else {
		 			refreshAppUi(false);
		 		}
		 		
			}
		 
}
