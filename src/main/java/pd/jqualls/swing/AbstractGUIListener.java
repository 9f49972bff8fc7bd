/*
 * A daemon worker thread that runs GUI events off the event thread. actionPerformed, and the focus
 * handlers through it, queue events, and run takes them in order and passes each to doAction. The
 * queue is locked on commandList, and the sleep and wake-up use this object's monitor. start()
 * must be called before any queued event is handled.
 */
package pd.jqualls.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public abstract class AbstractGUIListener extends Thread
		 implements	ActionListener,
		 			FocusListener {
	/**
	 * FIFO of pending ActionEvents, shared between the caller threads and run, and always used
	 * while holding its own lock.
	 */
	private LinkedList commandList = new LinkedList();
	private boolean sleeping = false;
	private boolean active	= true;
	
	public AbstractGUIListener() {
		// A daemon thread, so a worker idling in wait() does not keep the JVM alive.
		setDaemon(true);
	}
	
	public void run() {		
		ActionEvent event = null;
		
		while (active) {
			synchronized (commandList) {
				try {
					event = (ActionEvent)commandList.removeFirst();
					sleeping = false;
				} catch (NoSuchElementException nse) {
					sleeping = true;
				}
			}
			if (!sleeping) {
				doAction(event);
			} else {
				synchronized (this) {
					try {
						// re-check so an event queued meanwhile is not missed
						boolean empty;
						synchronized (commandList) {
							empty = commandList.isEmpty();
						}
						// The queue is checked again while holding this monitor. actionPerformed
						// needs the same monitor to notify, so an event added after the first
						// check still wakes the thread or is seen here.
						if (empty) {
							wait();
						}
					} catch (InterruptedException ie) {
					}
				}
			}
		} 
	}
	
	/**
	 * May be called from any thread. The event is queued first and the worker is woken afterwards,
	 * so the worker finds it after waking.
	 */
	public void actionPerformed(ActionEvent event) {
		synchronized (commandList) {
			commandList.add(event);
		}
		synchronized (this) {
			notify();
		}
	}
	
	public void focusGained(FocusEvent event) {
		if (!event.isTemporary()) {
			// Permanent focus changes become ActionEvents with id 1 and a "Focus Gained" or "Focus
			// Lost" command; temporary ones are ignored.
			actionPerformed(new ActionEvent(event.getSource(), 1, "Focus Gained"));
		}
	}
	
	public void focusLost(FocusEvent event) {
		if (!event.isTemporary()) {
			actionPerformed(new ActionEvent(event.getSource(), 1, "Focus Lost"));
		}
	}
	
	protected abstract void doAction(ActionEvent event);
}
