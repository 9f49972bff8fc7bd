package unnamed;

/**
 * A one-line area that shows the installer's messages.
 */
public interface MessageBus
{
}
