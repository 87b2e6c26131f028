/*
 * Immutable record of one player warp; withCategory and withPrice return copies with one field
 * changed, and key gives the lowercased name used to index the warp's statistics.
 */
package com.jp.teleport.model;

import java.util.Locale;
import java.util.UUID;

public record PlayerWarp(String name, UUID ownerId, String ownerName, String description, StoredLocation location, String category, double price) {

    /** The case-insensitive key used to find this warp. */
    public String key() {
        return name.toLowerCase(Locale.ROOT);
    }

    public PlayerWarp withCategory(String newCategory) {
        return new PlayerWarp(name, ownerId, ownerName, description, location, newCategory, price);
    }

    public PlayerWarp withPrice(double newPrice) {
        return new PlayerWarp(name, ownerId, ownerName, description, location, category, newPrice);
    }
}
