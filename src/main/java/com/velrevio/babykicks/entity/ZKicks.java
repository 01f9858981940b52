/*
 * Carries one record of ints, doubles and Strings as a mutable bean, with a getter and a setter
 * per field and no other behaviour. A new instance, made through Java's default constructor, reads
 * back 0 for the five ints, 0.0 for the two doubles and null for the eleven Strings. Each accessor
 * touches only its own field, so there is no required call order and no state shared beyond the
 * instance itself.
 */
package com.velrevio.babykicks.entity;

public class ZKicks {

    /**
     * Package-private fields: other classes in this package may assign them directly, skipping the
     * setters.
     */
    int Z_PK;
    int Z_ENT;
    int Z_OPT;
    int ZNUMBER;
    int ZLOGS;
    /**
     * ZKICKTIME and ZSESSIONTIME are doubles, so fractions survive a round trip:
     * setZKICKTIME(12.5) followed by getZKICKTIME() gives 12.5, while the int fields above hold
     * whole numbers only.
     */
    double ZKICKTIME;
    double ZSESSIONTIME;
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
    /**
     * ZPHOTO is a plain String with no format check; whatever text is set, null included, is what
     * getZPHOTO returns.
     */
    String ZPHOTO;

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

    public double getZKICKTIME() {
        return ZKICKTIME;
    }

    /**
     * No check ties ZLOGS or ZNUMBER to any other value; whatever int is given, negatives
     * included, is stored and returned.
     */
    public int getZLOGS() {
        return ZLOGS;
    }

    public int getZNUMBER() {
        return ZNUMBER;
    }

    public String getZPHOTO() {
        return ZPHOTO;
    }

    public double getZSESSIONTIME() {
        return ZSESSIONTIME;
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
     * The double setters do not reject NaN or infinity; those values are stored and returned as
     * given.
     */
    public void setZKICKTIME(double ZKICKTIME) {
        this.ZKICKTIME = ZKICKTIME;
    }

    public void setZLOGS(int ZLOGS) {
        this.ZLOGS = ZLOGS;
    }

    public void setZNUMBER(int ZNUMBER) {
        this.ZNUMBER = ZNUMBER;
    }

    public void setZPHOTO(String ZPHOTO) {
        this.ZPHOTO = ZPHOTO;
    }

    public void setZSESSIONTIME(double ZSESSIONTIME) {
        this.ZSESSIONTIME = ZSESSIONTIME;
    }

    public void setZ_ENT(int Z_ENT) {
        this.Z_ENT = Z_ENT;
    }

    public void setZ_OPT(int Z_OPT) {
        this.Z_OPT = Z_OPT;
    }

    /**
     * Z_PK, like every field here, can be reassigned at any time; this class does not keep it
     * unique or stable.
     */
    public void setZ_PK(int Z_PK) {
        this.Z_PK = Z_PK;
    }
}
