/*
 * Routes macOS application-menu events to the main UI. About opens the about box, Preferences
 * opens the preferences and Quit asks the UI to exit. The open-application, open-file, print and
 * reopen events are ignored.
 */
package gub;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import javax.swing.SwingUtilities;

/**
   Default implementation of ApplicationListener interface.
*/
public class AppleAppHandler implements ApplicationListener {
    public void handleAbout(ApplicationEvent applicationEvent) {
        // The event is marked handled right away, and the about box is opened later on the Swing
        // event thread.
        applicationEvent.setHandled(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GUB.getGUB().getUI().aboutApp();
            }
        });
    }
    public void handleOpenApplication(ApplicationEvent applicationEvent) {}
    public void handleOpenFile(ApplicationEvent applicationEvent) {}
    public void handlePreferences(ApplicationEvent applicationEvent) { GUB.getGUB().getUI().preferencesApp(); }
    public void handlePrintFile(ApplicationEvent applicationEvent) {}
    public void handleQuit(ApplicationEvent applicationEvent) { 
           System.out.println("Quit Handler");
           // The handled flag takes exitApp's result, which the platform reads to decide whether
           // quitting goes ahead.
           applicationEvent.setHandled( GUB.getGUB().getUI().exitApp() ); 
    }
    public void handleReOpenApplication(ApplicationEvent applicationEvent) {}
}
