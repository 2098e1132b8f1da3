package com.manageengine.sdpod.v3api.entity;

/**
 * A module of the request API, by name.
 */
public class Entity {
    private final String name;

    private Entity(String name) {
        this.name = name;
    }

    public static Entity getByName(String name) {
        return new Entity(name);
    }

    public String getName() {
        return name;
    }
}
