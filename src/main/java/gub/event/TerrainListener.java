package gub.event;

/**
 * TerrainListener is an interface which receives events concerning terrain pieces.
 * 
 */
public interface TerrainListener
{
    /**
     * The method that is called if an event occurs.
     * 
     * @param evt
     *            the TerrainEvent
     */
    public void terrainEvent(TerrainEvent evt);
}
