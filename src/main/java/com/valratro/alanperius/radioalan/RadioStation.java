package com.valratro.alanperius.radioalan;

/**
 * One station of the list: the key handed to the player and matched against error keys, and the
 * name shown to the user.
 */
public class RadioStation {
    private final String key;
    private final String name;

    public RadioStation(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() { return key; }

    public String getName() { return name; }
}
