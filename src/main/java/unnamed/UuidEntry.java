/*
 * Declares a registry entry that holds a UUID, EntrySettings and a label, each set separately.
 */
package unnamed;

import com.zerog.registry.UUID;

public interface UuidEntry extends RegistryEntry
{
    void setUuid(UUID uuid);

    UUID getUuid();

    EntrySettings getSettings();

    void setSettings(EntrySettings settings);

    EntrySettings withSettings(EntrySettings settings);

    void setLabel(String s);
}
