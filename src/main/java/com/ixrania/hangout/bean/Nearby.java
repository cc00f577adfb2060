package com.ixrania.hangout.bean;

/**
 * A user in the nearby list.
 */
public class Nearby extends User {
}
