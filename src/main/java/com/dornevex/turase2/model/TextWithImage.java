package com.dornevex.turase2.model;

/**
 * A row of the navigation drawer: its text, its icon's drawable resource id and whether it is the
 * selected row.
 */
public class TextWithImage {
    /**
     * The drawer index; selectItem marks this row selected when it equals the clicked position.
     */
    private int id;
    private String text;
    private int resId;
    private boolean selected;

    public TextWithImage(int id, String text, int resId, boolean selected) {
        this.id = id;
        this.text = text;
        this.resId = resId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
