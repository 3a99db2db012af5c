package com.talrilia.app.model;

import java.util.List;

/**
 * One earn-money ad: its title and images, the urls to request when it is shown (imp) and tapped
 * (click), and its action: event_key 1 opens click_url, 2 downloads it.
 */
public class AdSpaceItem {
    public String title;
    public List<String> image;
    public String icon;
    public List<String> imp;
    public List<String> click;
    public String click_url;
    /**
     * A value other than 1 or 2 has no action set out here.
     */
    public int event_key;
}
