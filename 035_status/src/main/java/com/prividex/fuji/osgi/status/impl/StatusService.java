/*
 * Fans status updates out to the registered listeners, holding one lock on the listener list, and
 * most setters log at info level instead when no listener is registered. Transient status is not
 * sent straight away: setTransientStatus queues it, and a timer task started in the constructor
 * runs every 500 ms, sends only the newest queued message, and later clears the display with an
 * empty string. Listeners are added and removed at any time through set and unset, and deactivate
 * cancels the timer.
 */
package com.prividex.fuji.osgi.status.impl;

import com.prividex.fuji.osgi.status.api.IStatusListener;
import com.prividex.fuji.osgi.status.api.IStatusService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class StatusService implements IStatusService {

  final protected static Logger logs = LoggerFactory.getLogger(StatusService.class);

  /**
   * Also serves as the lock for the message queue and the timer task, so it must be held for every
   * read or write of either collection.
   */
  private final Collection<IStatusListener> statusListeners = new ArrayList<>();

  /**
   * ArrayDeque is not thread-safe by itself and is shared with the timer thread, so it is only
   * touched while holding the statusListeners lock.
   */
  private final Deque<String> messages = new ArrayDeque<>();

  private final Timer displayTimer = new Timer();

  public StatusService() {
    // transient messages are shown every 500 ms by this timer task
    displayTimer.scheduleAtFixedRate(new TimerTask() {

      // a displayed message is cleared after 2 seconds:
      private static final long Timeout_sec = 2;
      // Sentinel meaning nothing is shown: now minus Long.MAX_VALUE is hugely negative, so the
      // timeout test below can never pass while this is set.
      private final Date infinity = new Date(Long.MAX_VALUE);
      private Date lastDisplayed = infinity;

      @Override
      public void run() {
        synchronized (statusListeners) {
          final Date now = new Date();
          // Integer division makes the clear happen at 3000 ms or more, not at 2 s: shown at t,
          // the tick at t+2500 gives 2, which is not greater than 2, and the tick at t+3000 gives
          // 3, which clears it.
          boolean previousMessageTimedOut = (now.getTime() - lastDisplayed.getTime()) / 1000 > Timeout_sec;
          boolean newMessageAvailable = !messages.isEmpty();
          
          if ((newMessageAvailable)) {
            // add appends at the tail and pop takes from the head, so after the loop message holds
            // the last status queued since the previous tick.
            String message = messages.pop(); // flush away all but the most recent messages:
            while(!messages.isEmpty()) {message = messages.pop();}
            final String displayMessage = message;
            // Listener callbacks run on the timer thread while the lock is held, so a slow
            // listener also blocks every setter.
            statusListeners.forEach(listener -> listener.updateTransientStatus(displayMessage));
            // A new message restarts the timeout even if an earlier one is still on screen.
            lastDisplayed = now;  // start the timeout
          } else if (previousMessageTimedOut) {
            // flush message:
            statusListeners.forEach(listener -> listener.updateTransientStatus(""));
            // Resetting to the sentinel stops the empty string from being sent again on every
            // later tick.
            lastDisplayed = infinity;  // no message displayed
          }
        }
      }
    }, 0, 500);
  }

  @Deactivate
  private void deactivate() {
    // Stops further runs and ends the timer thread; without this the thread created by new Timer()
    // would keep running after the component is gone.
    displayTimer.cancel();
  }

  /**
   * A dynamic reference with multiple cardinality can be bound at any time, from another thread,
   * hence the lock; the contains check keeps an equal listener from being added twice.
   */
  @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
  public void set(IStatusListener listener) {
    synchronized (statusListeners) {
      if (!statusListeners.contains(listener)) {
        logs.debug("adding new status listener");
        statusListeners.add(listener);
      }
    }
  }

  public void unset(IStatusListener listener) {
    synchronized (statusListeners) {
      logs.debug("removing new status listener");
      statusListeners.remove(listener);
    }
  }

  @Override
  public void setMainProgress(double percentage) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        // The fraction is scaled for display, so 0.25 is logged as 25.000000.
        logs.info(String.format("main progress set to %f but no one is interested", percentage * 100));
      } else {

        statusListeners.forEach(listener -> listener.updateMainProgress(percentage));
      }
    }
  }

  @Override
  public void setProgress(double percentage) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info(String.format("progress set to %f but no one is interested", percentage * 100));
      } else {

      statusListeners.forEach(listener -> listener.updateProgress(percentage));
      }
    }
  }

  @Override
  public void setPermanentStatus(String status) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("status " + status);
      } else {

      statusListeners.forEach(listener -> listener.updatePermanentStatus(status));
      }
    }
  }

  @Override
  public void setAccessLevel(String accessLevel) {
    synchronized (statusListeners) {
      // A null access level is instead passed to each listener's addError; with no listeners
      // nothing is logged.
      if (accessLevel != null) {
        if (statusListeners.isEmpty()) {
          logs.info("Access level" + accessLevel);
        } else {
          statusListeners.forEach(listener -> listener.updateAccessLevel(accessLevel));
        }
      } else {
        statusListeners.forEach(listener -> listener.addError(accessLevel));
      }
    }
  }

  @Override
  public void setNotification(String message) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("notification " + message);
      } else {
      statusListeners.forEach(listener -> listener.addNotification(message));
      }
    }
  }

  @Override
  public void setTransientStatus(String status) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("status " + status);
      } else {
      
        // When there are no listeners the message is only logged and never queued, so listeners
        // added later do not receive it.
        messages.add(status); // queued for the timer task above, which shows only the most recent one
      }
    }
  }

  @Override
  public void setCurrentTaskName(String taskName) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("status " + taskName);
      } else {
      statusListeners.forEach(listener -> listener.updateCurrentTaskName(taskName));
      }
    }
  }

  @Override
  public void setWarning(String message) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("warning " + message);
      } else {
      statusListeners.forEach(listener -> listener.addWarning(message));
      }
    }
  }

  @Override
  public void setError(String message) {
    synchronized (statusListeners) {
      if (statusListeners.isEmpty()) {
        logs.info("error " + message);
      } else {
      statusListeners.forEach(listener -> listener.addError(message));
      }
    }
  }

}
