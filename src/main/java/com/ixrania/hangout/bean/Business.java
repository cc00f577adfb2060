package com.ixrania.hangout.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, and BusinessDetails inherits this, so all fields must stay serializable.
 */
public class Business implements Serializable {

    public static final int STATE_AUDITING = 11;
    public static final int STATE_OK = 12;

    /**
     * id : 0
     * userId : 0
     * image : string
     * nickname : string
     * mobile : string
     * category : string
     * provide : ["美食","电影"]
     * avgPrice : 0
     * describe : string
     * star : 0.0
     * is : true
     * lat : 0.0
     * lnt : 0.0
     * location : string
     * doorPhoto : string
     * logo : string
     * commentCount : 0
     */

    public long id;
    public long userId;
    public String image;
    public String nickname;
    public String mobile;
    public String category;
    /**
     * A list here, while BusinessInfo.provide is a single comma-separated string.
     */
    public List<String> provide;
    public float avgPrice;
    public String describe;
    public float star;
    public boolean is;
    public double lat;
    public double lnt;
    public String location;
    public String doorPhoto;
    public String logo;
    public int commentCount;
}
