/*
 * Immutable pair of a country id and its display name, both strings.
 */
package com.tortanor.app.core.location;

public class Country {
    private String id;
    private String name;

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
