/*
 * Holds one record as a mutable bean of four ints, one double and ten Strings, each with a getter
 * that returns it as stored and a setter that overwrites it. Only the implicit no-argument
 * constructor exists, so a new instance reads 0, 0.0 and null until set. Accessors are independent
 * of one another and perform no validation.
 */
package com.velrevio.babykicks.entity;

public class ZReminder {

    /**
     * Package-private fields, so classes in this package can bypass the setters and assign them
     * directly.
     */
    int Z_PK;
    int Z_ENT;
    int Z_OPT;
    /**
     * ZREMINDER is an int and ZTIMER a double; both start at 0 and 0.0 and accept any value,
     * negatives included.
     */
    int ZREMINDER;
    double ZTIMER;
    String ZATTRIBUTE;
    String ZATTRIBUTE1;
    String ZATTRIBUTE2;
    String ZATTRIBUTE3;
    String ZATTRIBUTE4;
    String ZATTRIBUTE5;
    String ZATTRIBUTE6;
    String ZATTRIBUTE7;
    String ZATTRIBUTE8;
    String ZATTRIBUTE9;

    public String getZATTRIBUTE() {
        return ZATTRIBUTE;
    }

    public String getZATTRIBUTE1() {
        return ZATTRIBUTE1;
    }

    public String getZATTRIBUTE2() {
        return ZATTRIBUTE2;
    }

    public String getZATTRIBUTE3() {
        return ZATTRIBUTE3;
    }

    public String getZATTRIBUTE4() {
        return ZATTRIBUTE4;
    }

    public String getZATTRIBUTE5() {
        return ZATTRIBUTE5;
    }

    public String getZATTRIBUTE6() {
        return ZATTRIBUTE6;
    }

    public String getZATTRIBUTE7() {
        return ZATTRIBUTE7;
    }

    public String getZATTRIBUTE8() {
        return ZATTRIBUTE8;
    }

    public String getZATTRIBUTE9() {
        return ZATTRIBUTE9;
    }

    /**
     * Returns the stored int, 0 when never set.
     */
    public int getZREMINDER() {
        return ZREMINDER;
    }

    public double getZTIMER() {
        return ZTIMER;
    }

    public int getZ_ENT() {
        return Z_ENT;
    }

    public int getZ_OPT() {
        return Z_OPT;
    }

    public int getZ_PK() {
        return Z_PK;
    }

    public void setZATTRIBUTE(String ZATTRIBUTE) {
        this.ZATTRIBUTE = ZATTRIBUTE;
    }

    public void setZATTRIBUTE1(String ZATTRIBUTE1) {
        this.ZATTRIBUTE1 = ZATTRIBUTE1;
    }

    public void setZATTRIBUTE2(String ZATTRIBUTE2) {
        this.ZATTRIBUTE2 = ZATTRIBUTE2;
    }

    public void setZATTRIBUTE3(String ZATTRIBUTE3) {
        this.ZATTRIBUTE3 = ZATTRIBUTE3;
    }

    public void setZATTRIBUTE4(String ZATTRIBUTE4) {
        this.ZATTRIBUTE4 = ZATTRIBUTE4;
    }

    public void setZATTRIBUTE5(String ZATTRIBUTE5) {
        this.ZATTRIBUTE5 = ZATTRIBUTE5;
    }

    public void setZATTRIBUTE6(String ZATTRIBUTE6) {
        this.ZATTRIBUTE6 = ZATTRIBUTE6;
    }

    public void setZATTRIBUTE7(String ZATTRIBUTE7) {
        this.ZATTRIBUTE7 = ZATTRIBUTE7;
    }

    public void setZATTRIBUTE8(String ZATTRIBUTE8) {
        this.ZATTRIBUTE8 = ZATTRIBUTE8;
    }

    public void setZATTRIBUTE9(String ZATTRIBUTE9) {
        this.ZATTRIBUTE9 = ZATTRIBUTE9;
    }

    public void setZREMINDER(int ZREMINDER) {
        this.ZREMINDER = ZREMINDER;
    }

    /**
     * setZTIMER stores the double exactly as passed; NaN and infinities are kept, not rejected.
     */
    public void setZTIMER(double ZTIMER) {
        this.ZTIMER = ZTIMER;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    /**
     * Z_PK is not final and can be overwritten at any time; this class keeps it neither unique nor
     * stable.
     */
    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }
}
