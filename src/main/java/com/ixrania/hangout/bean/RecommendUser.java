package com.ixrania.hangout.bean;

import java.util.List;

/**
 * A user card in the match deck; images are the profile photos.
 */
public class RecommendUser extends User {
    public List<String> images;
}
