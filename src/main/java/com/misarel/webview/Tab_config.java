package com.misarel.webview;

import java.io.Serializable;

/**
 * One tab of the community screen: its page and the drawables of its tab button (selected and
 * not) and of the top bar's text image.
 */
public class Tab_config implements Serializable {
    private String tab_url;
    private int selected_bgm;
    private int noselect_bgm;
    private int tab_top_bgm;

    public String getTab_url() {
        return tab_url;
    }

    public void setTab_url(String tab_url) {
        this.tab_url = tab_url;
    }

    public int getSelected_bgm() {
        return selected_bgm;
    }

    public void setSelected_bgm(int selected_bgm) {
        this.selected_bgm = selected_bgm;
    }

    public int getNoselect_bgm() {
        return noselect_bgm;
    }

    public void setNoselect_bgm(int noselect_bgm) {
        this.noselect_bgm = noselect_bgm;
    }

    public int getTab_top_bgm() {
        return tab_top_bgm;
    }
}
