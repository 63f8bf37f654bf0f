/*
 * A three-state machine fed with phone-state events. Each event first runs the current state's
 * handler and then moves along the transition table. States are indexed 0 Start, 1 Waiting, 2
 * Trigger, and the table columns are 0 idle, 1 ringing, 2 offHook. All rows are equal, so the next
 * state depends only on the event: idle leads to Waiting, and ringing or offHook leads to Trigger.
 * Idle while in Start or Trigger marks a call-log update from the network as required, but only if
 * a user is logged in.
 */
package se.talrimex.one.utils.time;

import android.util.Log;

import se.talrimex.one.OneApplication;

public class TriggerUpdateCallLogFSM {

	protected static final String TAG = "TriggerUpdateCallLogFSM";
   private final OneApplication application;

    /**
     * The handlers are no-ops by default; each subclass overrides them only to log and, on idle,
     * to mark the update.
     */
    abstract class State {
		public void ringing() { };
		public void offHook() { };
		public void idle() { };
	}

	private State[] states = { new Start(), new Waiting(), new Trigger() };
	
	private int[][] transition = {
	      { 1, 2, 2 },
			{ 1, 2, 2 },
			{ 1, 2, 2 } };
	
	/**
	 * Starts at Start (index 0). Because no transition leads back to 0, Start handles only the
	 * first event.
	 */
	private int current = 0;
	
	public TriggerUpdateCallLogFSM(OneApplication application) {
	   this.application = application;
	}

	/**
	 * what must be 0, 1 or 2; any other value goes out of the table's bounds.
	 */
	private void next(int what) {
		current = transition[current][what];
	}

	/**
	 * The handler runs before the move, so it sees the state the event arrived in. For example,
	 * ringing, offHook, idle runs Start.ringing, then Trigger.offHook, then Trigger.idle, which
	 * marks the update and moves to Waiting.
	 */
	public void onIdle() {
		states[current].idle();
		next(0);
	}
	
	public void onRinging() { 
		states[current].ringing();
		next(1);
	}
	
	public void onOffHook() {
		states[current].offHook();
		next(2);
	}
	
	class Start extends State {
		
		@Override
		public void ringing() {
			Log.d(TAG, "START + ringing = WAITING");
		}
		@Override
		public void offHook() {
			Log.d(TAG, "START + offHook = TRIGGER");
		}
		@Override
		public void idle() {
			Log.d(TAG, "START + idle = WAITING");
         Log.d(TAG, "TRIGGERING SETTING UPDATE CALLLOG TRUE");
         // The flag is set only for a logged-in user; otherwise the event is logged and nothing
         // else happens.
         if (application.isUserLoggedIn()) {
            application.setUpdateCallLogFromNetworkRequired();
         }
		}
	}
	
	class Waiting extends State {
		@Override
		public void ringing() {
			Log.d(TAG, "WAITING + ringing = TRIGGER");
		}
		@Override
		public void offHook() {
			Log.d(TAG, "WAITING + offHook = TRIGGER");
		}
		@Override
		public void idle() {
			// A second idle in a row arrives here and does not mark another update.
			Log.d(TAG, "WAITING + idle = WAITING");
		}
	}
	
	class Trigger extends State {
		@Override
		public void ringing() {
			Log.d(TAG, "TRIGGER + ringing = TRIGGER");
		}
		@Override
		public void offHook() {
			Log.d(TAG, "TRIGGER + offHook = TRIGGER");
		}
		@Override
		public void idle() {
			Log.d(TAG, "TRIGGER + idle = WAITING");
			Log.d(TAG, "TRIGGERING SETTING UPDATE CALLLOG TRUE");
         if (application.isUserLoggedIn()) {
            application.setUpdateCallLogFromNetworkRequired();
         }
		}
	}
}
