// Stand-in for the Paper 1.21 API interface org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
