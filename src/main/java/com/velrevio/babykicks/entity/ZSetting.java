/*
 * Holds one record as the widest bean in this package: nine ints, one long and fourteen Strings,
 * each with a plain getter and setter. Getters hand back the stored value and setters replace it
 * with no checks, parsing or copying, so the instance reflects only its last writes. The implicit
 * constructor leaves ints and the long at 0 and Strings at null, and no field depends on another,
 * so setters may run in any order.
 */
package com.velrevio.babykicks.entity;

public class ZSetting {

    /**
     * Package-private fields: same-package code can read or assign them directly, skipping the
     * accessors.
     */
    int Z_PK;
    int Z_ENT;
    int Z_OPT;
    /**
     * The six int fields from ZKICKSESSION to ZVIBRATE have no declared range; any int, not only 0
     * or 1, is stored and returned.
     */
    int ZKICKSESSION;
    int ZAUTOLOCK;
    int ZBADGE;
    int ZENABLEREMINDER;
    int ZNOTEKICK;
    int ZVIBRATE;
    /**
     * ZREMINDERTIME is the only primitive long in these entity classes, so a value such as
     * 3,000,000,000 fits here; forced into an int with a cast it would wrap to -1,294,967,296. The
     * second semicolon is an empty declaration with no effect.
     */
    long ZREMINDERTIME;;
    /**
     * ZHOURSSERT and ZTIMESSERT are Strings with no parsing or format check here; what is set is
     * exactly what is returned.
     */
    String ZHOURSSERT;
    String ZTIMESSERT;
    /**
     * ZPROFILE is a String and holds no reference to a ZProfile object; nothing in this class
     * links the two.
     */
    String  ZPROFILE;
    /**
     * ZPASSWORD keeps the exact String passed to its setter, with no transformation in this class.
     */
    String ZPASSWORD;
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

    public int getZAUTOLOCK() {
        return ZAUTOLOCK;
    }

    public int getZBADGE() {
        return ZBADGE;
    }

    public int getZENABLEREMINDER() {
        return ZENABLEREMINDER;
    }

    /**
     * Returns null when ZHOURSSERT was never set, so callers must handle that before using the
     * text.
     */
    public String getZHOURSSERT() {
        return ZHOURSSERT;
    }

    public int getZKICKSESSION() {
        return ZKICKSESSION;
    }

    public int getZNOTEKICK() {
        return ZNOTEKICK;
    }

    public String getZPASSWORD() {
        return ZPASSWORD;
    }

    public String getZPROFILE() {
        return ZPROFILE;
    }

    public long getZREMINDERTIME() {
        return ZREMINDERTIME;
    }

    public String getZTIMESSERT() {
        return ZTIMESSERT;
    }

    public int getZVIBRATE() {
        return ZVIBRATE;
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

    public void setZAUTOLOCK(int ZAUTOLOCK) {
        this.ZAUTOLOCK = ZAUTOLOCK;
    }

    public void setZBADGE(int ZBADGE) {
        this.ZBADGE = ZBADGE;
    }

    public void setZENABLEREMINDER(int ZENABLEREMINDER) {
        this.ZENABLEREMINDER = ZENABLEREMINDER;
    }

    public void setZHOURSSERT(String ZHOURSSERT) {
        this.ZHOURSSERT = ZHOURSSERT;
    }

    public void setZKICKSESSION(int ZKICKSESSION) {
        this.ZKICKSESSION = ZKICKSESSION;
    }

    public void setZNOTEKICK(int ZNOTEKICK) {
        this.ZNOTEKICK = ZNOTEKICK;
    }

    /**
     * Stores the reference as given, null included; getZPASSWORD then returns that same String.
     */
    public void setZPASSWORD(String ZPASSWORD) {
        this.ZPASSWORD = ZPASSWORD;
    }

    public void setZPROFILE(String ZPROFILE) {
        this.ZPROFILE = ZPROFILE;
    }

    /**
     * Takes a long, so an int argument widens to it without loss.
     */
    public void setZREMINDERTIME(long ZREMINDERTIME) {
        this.ZREMINDERTIME = ZREMINDERTIME;
    }

    public void setZTIMESSERT(String ZTIMESSERT) {
        this.ZTIMESSERT = ZTIMESSERT;
    }

    public void setZVIBRATE(int ZVIBRATE) {
        this.ZVIBRATE = ZVIBRATE;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    /**
     * Z_PK, like the other fields, is non-final and can be reassigned at any time.
     */
    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }
}
