package gub.event;

/**
 * GenericMessageListener is an interface which receives events concerning generic messages coming from different sources. In this case "generic" means that
 * neither the meaning nor the type of a message is determined.
 * 
 */
public interface GenericMessageListener
{
    /**
     * The method that is called if a generic message event occurs.
     * 
     * @param evt
     *            the GenericMessageEvent
     */
    public void genericMessageEvent(GenericMessageEvent evt);
}
