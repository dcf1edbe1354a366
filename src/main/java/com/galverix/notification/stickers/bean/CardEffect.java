/*
 * Holds one effect card's settings in memory. CardEffectUtils fills it from, and mirrors it to,
 * per-card preferences, and the animations read the same stored values by card id.
 */
package com.galverix.notification.stickers.bean;

import android.view.View;

public class CardEffect {
    /**
     * The id is the name of the preference module that holds the card's settings.
     */
    private String id;
    private String name;
    private int quantity;
    private int size;
    private int color;
    /**
     * Measured in seconds; the animations multiply the stored value by 1000.
     */
    private int duration;
    /**
     * LeonidsAnimation derives its timer period as 100000 / speed ms, so a speed of 50 gives 2000
     * ms.
     */
    private int speed;
    private String tags;

    // animation style
    private String style;

    // card state
    private boolean state;
    /**
     * CardEffectUtils never persists this listener; it exists only in memory.
     */
    private View.OnClickListener clickListener;

    public String getId() {
        return id;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSpeed() {
        return speed;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTags() {
        return tags;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getColor() {
        return color;
    }

    public boolean isState() {
        return state;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }
}
