/*
 * Holds one song record's fields with an isChecked selection flag.
 */
package com.ralnenix.model;

public class JiePangMusicModel {

    /**
     * songId and userid are ints, while sizes and time are strings left unparsed.
     */
    public int songId;

    public int songtype;

    public String songname;

    public String artist;

    public String artistid;

    public String album;

    public String albumid;

    public String largesize;

    public String smallsize;

    public String mvsize;

    public String time;

    public String summary;

    public String username;

    public int userid;

    public boolean isChecked;

}
