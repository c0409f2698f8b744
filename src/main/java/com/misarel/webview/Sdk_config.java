package com.misarel.webview;

import com.misarel.webview.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What EntryActivity shows: the tabs, the top bar and its buttons, and how pages load. The top
 * bar, back and close buttons and the tab bar are shown unless turned off; the top text image is
 * hidden. A drawable id of 0 means the default look.
 */
public class Sdk_config implements Serializable {
    private String lang;
    private ArrayList<Tab_config> tab_configs = new ArrayList<>();
    private boolean top_bar_show = true;
    private int top_bar_bg;
    private boolean top_textimg_show = false;
    private boolean back_btn_show = true;
    private int back_btn_id;
    private boolean close_btn_show = true;
    private int close_btn_id;
    private boolean tab_bar_show = true;
    private int tab_bar_bg;
    private boolean use_https;
    private boolean is_post;
    /** Loaded once, instead of the tab's page, while set. */
    private String bind_url;

    /** True when at least one tab has a page to load. */
    public boolean checkSelf() {
        for (Tab_config tab : tab_configs) {
            if (!Tools.isNullOrEmpty(tab.getTab_url())) {
                return true;
            }
        }
        return false;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public ArrayList<Tab_config> getTab_configs() {
        return tab_configs;
    }

    public void setTab_configs(ArrayList<Tab_config> tab_configs) {
        this.tab_configs = tab_configs;
    }

    public boolean isTop_bar_show() {
        return top_bar_show;
    }

    public int getTop_bar_bg() {
        return top_bar_bg;
    }

    public void setTop_bar_bg(int top_bar_bg) {
        this.top_bar_bg = top_bar_bg;
    }

    public boolean isTop_textimg_show() {
        return top_textimg_show;
    }

    public boolean isBack_btn_show() {
        return back_btn_show;
    }

    public int getBack_btn_id() {
        return back_btn_id;
    }

    public void setBack_btn_id(int back_btn_id) {
        this.back_btn_id = back_btn_id;
    }

    public boolean isClose_btn_show() {
        return close_btn_show;
    }

    public int getClose_btn_id() {
        return close_btn_id;
    }

    public void setClose_btn_id(int close_btn_id) {
        this.close_btn_id = close_btn_id;
    }

    public boolean isTab_bar_show() {
        return tab_bar_show;
    }

    public int getTab_bar_bg() {
        return tab_bar_bg;
    }

    public boolean isUse_https() {
        return use_https;
    }

    public void setUse_https(boolean use_https) {
        this.use_https = use_https;
    }

    public boolean is_post() {
        return is_post;
    }

    public void setIs_post(boolean is_post) {
        this.is_post = is_post;
    }

    public boolean is_bind() {
        return !Tools.isNullOrEmpty(bind_url);
    }

    public String getBind_url() {
        return bind_url;
    }

    public void setBind_url(String bind_url) {
        this.bind_url = bind_url;
    }
}
