// Stand-in for the Bukkit API: an entity, such as a falling block, forms a block.
package org.bukkit.event.block;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityBlockFormEvent extends Event {
    private final Entity entity;
    private boolean cancelled;

    public EntityBlockFormEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
