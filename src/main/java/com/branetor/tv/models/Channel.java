package com.branetor.tv.models;

/**
 * The channel as the server sends it; the _two fields belong to the second link.
 */
public class Channel {

    /**
     * Field names are the JSON keys Gson matches, so renaming one drops that value.
     */
    public String channel_name;
    public String channel_image;
    public String channel_description;
    public String channel_type;
    public String channel_type_1;
    public String channel_type_2;
    public String channel_url;
    public String channel_url_two;
    public String channel_video_id;
    public String channel_video_id_two;
    public String link1_label;
    public String link2_label;
    public int total_count;
}
