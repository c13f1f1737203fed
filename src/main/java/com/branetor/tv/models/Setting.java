/*
 * Gson fills it from the settings reply through the field names, which match the JSON keys. There
 * are no setters, so a key missing from the reply leaves 0 or null.
 */
package com.branetor.tv.models;

/**
 * The server's settings: the forced update dialog and the YouTube player key.
 */
public class Setting {

    private int force_update;
    private int force_version_code;
    private String force_title;
    private String force_message;
    private String force_yes_button;
    private String force_no_button;
    private String force_apk_link;
    private String youtube_dev_api;

    public int getForce_update() {
        return force_update;
    }

    /**
     * Stays 0 when the reply omits the key.
     */
    public int getForce_version_code() {
        return force_version_code;
    }

    public String getForce_title() {
        return force_title;
    }

    public String getForce_message() {
        return force_message;
    }

    public String getForce_yes_button() {
        return force_yes_button;
    }

    public String getForce_no_button() {
        return force_no_button;
    }

    public String getForce_apk_link() {
        return force_apk_link;
    }

    /**
     * Null until a reply carrying youtube_dev_api has been saved.
     */
    public String getYoutube_dev_api() {
        return youtube_dev_api;
    }
}
