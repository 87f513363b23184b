package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
   private FlurryAgent c;
   private Context a;
   private boolean b;

   // starts the session first if needed, then hands the context and flag to the agent
   @Override
   public final void run() {
      if (!this.c.u_3) {
         FlurryAgent.access$1400(this.c, this.a);
      }

      // Always runs, whether or not the session call before it was needed.
      FlurryAgent.access$1500(this.c, this.a, this.b);
   }

   d(FlurryAgent agent, Context context, boolean flag) {
      this.c = agent;
      this.a = context;
      this.b = flag;
   }
}
