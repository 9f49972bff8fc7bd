/*
 * Swing label serving as the installer's one-line message area.
 */
package unnamed;

import javax.swing.JLabel;

public class SwingMessageBus extends JLabel implements MessageBus
{
}
