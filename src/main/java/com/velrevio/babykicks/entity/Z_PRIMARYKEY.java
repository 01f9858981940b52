package com.velrevio.babykicks.entity;

/**
 * This shows the details of Z_PRIMARYKEY DB table
 */

public class Z_PRIMARYKEY {

    /**
     * Boxed types, so unset fields are null, and unboxing one throws NullPointerException.
     */
    public Integer Z_ENT;
    public String Z_NAME;
    public Integer Z_SUPER;
    public Long Z_MAX;
}
