/*
 * Keeps one record as a mutable bean of six ints, two doubles and ten Strings, where each getter
 * returns its field unchanged and each setter replaces it. There is no constructor beyond Java's
 * default, so a fresh instance holds 0, 0.0 and null until callers fill it. No field is checked
 * against or derived from another, so the values can be set in any order.
 */
package com.velrevio.babykicks.entity;

public class ZProfile {


    /**
     * Package-private fields, open to direct reads and writes from any class in this package.
     */
    int Z_PK;
    int Z_ENT;
    int Z_OPT;
    /**
     * ZUNTILDATE is an int while ZDUEDATE below is a double; moving a value between them needs a
     * cast, and a double such as 3,000,000,000.0 cast to int clamps to 2,147,483,647 rather than
     * wrapping.
     */
    int ZUNTILDATE;
    int ZCYCLE;
    /**
     * ZWEEKDAY is an int here, unlike the String field of the same name in ZLogs.
     */
    int ZWEEKDAY	;
    /**
     * ZPERIOD and ZDUEDATE start at 0.0 on a new instance and keep any fractional part they are
     * given.
     */
    double ZPERIOD;
    double ZDUEDATE;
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

    public int getZCYCLE() {
        return ZCYCLE;
    }

    public double getZDUEDATE() {
        return ZDUEDATE;
    }

    public double getZPERIOD() {
        return ZPERIOD;
    }

    public int getZUNTILDATE() {
        return ZUNTILDATE;
    }

    /**
     * Returns 0 on an instance whose ZWEEKDAY was never set, the same as an explicit 0.
     */
    public int getZWEEKDAY() {
        return ZWEEKDAY;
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

    /**
     * No range check: setZCYCLE stores zero and negatives as readily as positive values.
     */
    public void setZCYCLE(int ZCYCLE) {
        this.ZCYCLE = ZCYCLE;
    }

    public void setZDUEDATE(double ZDUEDATE) {
        this.ZDUEDATE = ZDUEDATE;
    }

    public void setZPERIOD(double ZPERIOD) {
        this.ZPERIOD = ZPERIOD;
    }

    public void setZUNTILDATE(int ZUNTILDATE) {
        this.ZUNTILDATE = ZUNTILDATE;
    }

    /**
     * Takes an int, so a weekday String from ZLogs must be parsed before it can be passed here.
     */
    public void setZWEEKDAY(int ZWEEKDAY) {
        this.ZWEEKDAY = ZWEEKDAY;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }
}
