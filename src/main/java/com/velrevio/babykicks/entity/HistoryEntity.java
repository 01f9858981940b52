package com.velrevio.babykicks.entity;

/**
 * A week header of the history list: its week and whether the week is expanded. The constructor
 * takes the flag first, and nothing is validated.
 */
public class HistoryEntity {

    String week;
    boolean expanded;

    public HistoryEntity(boolean expanded, String week) {
        this.expanded = expanded;
        this.week = week;
    }

    public String getWeek() {
        return week;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
