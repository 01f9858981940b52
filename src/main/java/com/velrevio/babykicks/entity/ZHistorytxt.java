/*
 * Holds one record as a plain mutable bean: four int fields and twelve String fields, each with a
 * getter that returns the stored value unchanged and a setter that overwrites it. Only Java's
 * default constructor exists, so a new instance starts with every int at 0 and every String at
 * null until setters run. Nothing is validated, copied or derived, and no accessor depends on
 * another, so setters may be called in any order and any number of times.
 */
package com.velrevio.babykicks.entity;

public class ZHistorytxt {

    /**
     * The fields are package-private, so code in the same package can read and write them directly
     * without the getters and setters below; either route changes the same state.
     */
    int Z_PK;
    int Z_ENT;
    int Z_OPT;
    int ZSEGSELECTINDEX;
    /**
     * There are eleven numbered String slots here, ZATTRIBUTE through ZATTRIBUTE10, one more than
     * the other entity classes in this package, which stop at ZATTRIBUTE9.
     */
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
    String ZATTRIBUTE10;
    String ZCUSTOMTXT;

    public String getZATTRIBUTE() {
        return ZATTRIBUTE;
    }

    public String getZATTRIBUTE1() {
        return ZATTRIBUTE1;
    }

    /**
     * Getters are ordered by name as text, which is why getZATTRIBUTE10 sits between
     * getZATTRIBUTE1 and getZATTRIBUTE2; the setters follow the same order.
     */
    public String getZATTRIBUTE10() {
        return ZATTRIBUTE10;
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

    public String getZCUSTOMTXT() {
        return ZCUSTOMTXT;
    }

    /**
     * Returns the int as stored; a record never set returns 0, which a caller cannot tell apart
     * from an explicit 0.
     */
    public int getZSEGSELECTINDEX() {
        return ZSEGSELECTINDEX;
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

    /**
     * String setters accept null and empty strings alike and keep exactly the reference passed in.
     */
    public void setZATTRIBUTE(String ZATTRIBUTE) {
        this.ZATTRIBUTE = ZATTRIBUTE;
    }

    public void setZATTRIBUTE1(String ZATTRIBUTE1) {
        this.ZATTRIBUTE1 = ZATTRIBUTE1;
    }

    public void setZATTRIBUTE10(String ZATTRIBUTE10) {
        this.ZATTRIBUTE10 = ZATTRIBUTE10;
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

    public void setZCUSTOMTXT(String ZCUSTOMTXT) {
        this.ZCUSTOMTXT = ZCUSTOMTXT;
    }

    public void setZSEGSELECTINDEX(int ZSEGSELECTINDEX) {
        this.ZSEGSELECTINDEX = ZSEGSELECTINDEX;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    /**
     * Z_PK is an ordinary non-final int here; nothing in this class keeps it unique or fixed once
     * assigned.
     */
    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }
}
