package pd.jqualls.swing;

import javax.swing.JComponent;

/**
 * This is a dummy component that can be used to insert a newline into the
 * component list for use by the FormLayout layout manager. See the
 * documentation for FormLayout for more information and an example of how
 * to use the component.
 */


public class NewLineComponent extends JComponent {


    /**
    * Constructor - set the component to invisible
    */

    public NewLineComponent() {
	// FormLayout recognises this component by its type, so its visibility never decides where a
	// new row starts.
	setVisible( false );
    }


    /**
    * Set visibility. Any change of visibility is ignored.
    *
    * @param visible New visibility of the component - ignored
    */

    public void setVisible( boolean visible ) {
	// Ignore visibility setting
    }
}
