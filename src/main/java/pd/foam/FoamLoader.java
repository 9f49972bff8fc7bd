/*
 * Loads a dialog resource from a path and builds it into a Swing JPanel.
 */
package pd.foam;

import com.cim.dlgedit.loader.DialogResource;

import javax.swing.JPanel;

import pd.pfranz.util.StreamUtil;

public class FoamLoader {
    public static JPanel loadResource(String path) {
        return DialogResource.load(StreamUtil.getResourceStream(path));
    }
}
