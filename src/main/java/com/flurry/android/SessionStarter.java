/*
 * Runnable that replays one session step for a FlurryAgent with the context and flag fixed at
 * construction, starting the session first only when the agent reports none started yet.
 */
package com.flurry.android;

import android.content.Context;

final class SessionStarter implements Runnable {
   private FlurryAgent agent;
   private Context context;
   private boolean flag;

   // starts the session first if needed, then hands the context and flag to the agent
   @Override
   public final void run() {
      // Read when run executes, not when the task is built.
      if (!this.agent.sessionStarted) {
         FlurryAgent.startSession(this.agent, this.context);
      }

      // Always runs, whether or not the session call before it was needed.
      FlurryAgent.resumeSession(this.agent, this.context, this.flag);
   }

   SessionStarter(FlurryAgent agent, Context context, boolean flag) {
      this.agent = agent;
      this.context = context;
      this.flag = flag;
   }
}
