package com.ixrania.hangout.bean;

/**
 * An entry of my match list.
 */
public class MatchUser extends User {
}
