// Stand-in for the outside dialog-editor library's com.cim.util.swing.DlgUtils, which no Maven
// registry serves.
package com.cim.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DlgUtils {
	private DlgUtils() {
	}

	/**
	 * Calls the public no-argument method of target named "on" plus the name of the component
	 * that sent the event, e.g. onok() for a button named "ok". A missing handler throws
	 * IllegalArgumentException; an exception thrown by the handler is passed on.
	 */
	public static void invokeHandler(Object target, ActionEvent e) {
		String name = "on" + ((Component) e.getSource()).getName();
		Method m;
		try {
			m = target.getClass().getMethod(name);
		} catch (NoSuchMethodException ex) {
			throw new IllegalArgumentException("no handler " + name + "() in " + target.getClass().getName());
		}
		// The target's class may be an anonymous or package-private subclass.
		m.setAccessible(true);
		try {
			m.invoke(target);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
