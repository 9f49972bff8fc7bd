/*
 * A single-line AWT label serving as the MessageBus.
 */
package unnamed;

import java.awt.Label;

public class AwtMessageBus extends Label implements MessageBus
{
}
