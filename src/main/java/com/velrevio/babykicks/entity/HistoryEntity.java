package com.velrevio.babykicks.entity;

/**
 * Pairs a text with a flag. The constructor takes the flag first, and nothing is validated.
 */
public class HistoryEntity {

    String text;
    boolean flag;

    public HistoryEntity(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public String getWeek() {
        return text;
    }

    public boolean isExpanded() {
        return flag;
    }

    public void setWeek(String text) {
        this.text = text;
    }

    public void setExpanded(boolean flag) {
        this.flag = flag;
    }
}
