package com.tortanor.app.core.location;

/**
 * Id and name pair for one province, fixed at construction.
 */
public class Province {
    private String name;
    private String id;

    public Province(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
