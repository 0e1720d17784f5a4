package com.main;

/**
 * One tile of the dashboard grid: its title and the drawable shown above it.
 */
public class DashBoardModel {

    private String title;
    private int icon;

    public DashBoardModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
