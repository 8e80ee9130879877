/*
 * Loop, run on the shared executor, that starts an AdFetchTask whenever the network is connected.
 * It keeps going until FetchCallback clears running after a successful fetch, which ends the loop
 * at its next check. The running flag is written from another executor thread and read here.
 */
package com.dorlaza.interv;

final class PollingTask
  implements Runnable
{
  boolean running;
  boolean waiting;
  final AdListLoader loader;
  
  PollingTask(AdListLoader paramAdListLoader)
  {
    loader = paramAdListLoader;
    running = true;
    waiting = false;
  }
  
    // Fetches while online and then waits 15 s; otherwise checks again every 2 s
    public final void run()
    {
        while(running)
        {
            if(NetManager.isNetworkConnected())
            {
                FetchCallback localFetchCallback = new FetchCallback(this);
                if(!Cpmethod.getExecutor().isShutdown())
                {
                    Cpmethod.getExecutor().execute(new AdFetchTask(loader, localFetchCallback));
                }
                // waiting is set even when the executor is shut down and no fetch was submitted,
                // so the 15 s pause still follows.
                waiting = true;
            }
            try
            {
                if(waiting)
                {
                    Thread.sleep(15000L);
                    waiting = false;
                    // continue skips the 2 s sleep, so while running stays true a failing fetch is
                    // retried about every 15 s.
                    continue;
                }
                Thread.sleep(2000L);
            }
            catch(InterruptedException localInterruptedException)
            {
                // An interrupt is only printed, and the loop keeps going while running is true.
                localInterruptedException.printStackTrace();
            }
        }
    }
}
