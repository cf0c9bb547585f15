/*
 * Holds one menu entry as handed to the menu adapters: identifiers, a path and a URL, three
 * drawable resource IDs, a display name, a sequence number, the main-menu flag and a badge flag.
 * The constructor sets every field, and only the badge and the main-menu flag can change
 * afterwards.
 */
package com.dalnorex.sunjincnsfa.menu;

/**
 * 메뉴 데이터 클래스
 * 
 */
public class MenuData {
    private String      mMenuId;
    private String      mMenuPath;
    /**
     * Drawable resource ID used by HomeMenuAdapter; the two below are used by MenuAdapter for the
     * normal and pressed images.
     */
    private int         mHomeMenuIcon;
    private int         mMenuNormalIcon;
    private int         mMenuClickIcon;
    private String      mMenuName;
    private int         mMenuSeq;
    private String      mMenuUrl;
    /**
     * MenuAdapter treats the exact value "Y" as the highlighted style and anything else as the
     * normal style.
     */
    private String      mMainMenu; //홈화면 메뉴와 연결 되어있음
    private boolean     mBadge;

    public MenuData(String mMenuId, String mMenuPath, int mHomeMenuIcon, int mMenuNormalIcon, int mMenuClickIcon,
                    String mMenuName, int mMenuSeq, String mMenuUrl, String mMainMenu, boolean mBadge) {
        this.mMenuId = mMenuId;
        this.mMenuPath = mMenuPath;
        this.mHomeMenuIcon = mHomeMenuIcon;
        this.mMenuNormalIcon = mMenuNormalIcon;
        this.mMenuClickIcon = mMenuClickIcon;
        this.mMenuName = mMenuName;
        this.mMenuSeq = mMenuSeq;
        this.mMenuUrl = mMenuUrl;
        this.mMainMenu = mMainMenu;
        this.mBadge = mBadge;
    }

    public boolean getBadge() {
        return mBadge;
    }

    public void setBadge(boolean badge) {
        mBadge = badge;
    }

    public String getMenuId() {
        return mMenuId;
    }

    public String getMenuPath() {
        return mMenuPath;
    }

    public int getHomeMenuIcon() {
        return mHomeMenuIcon;
    }

    public int getMenuNormalIcon() {
        return mMenuNormalIcon;
    }

    public int getMenuClickIcon() {
        return mMenuClickIcon;
    }

    public String getMenuName() {
        return mMenuName;
    }

    public int getMenuSeq() {
        return mMenuSeq;
    }

    public String getMenuUrl() {
        return mMenuUrl;
    }

    public String getMainMenu() {
        return mMainMenu;
    }

    /**
     * The new value changes MenuAdapter's styling the next time this entry's cell is bound.
     */
    public void setMainMenu(String mainMenu) {
        this.mMainMenu = mainMenu;
    }

    @Override
    public String toString() {
        // The text leaves out the home icon ID and the badge flag.
        return "MenuData [mMenuId=" + mMenuId + ", mMenuPath=" + mMenuPath + ", mMenuNormalIcon=" + mMenuNormalIcon
               + ", mMenuClickIcon=" + mMenuClickIcon + ", mMenuName=" + mMenuName + ", mMenuSeq="
               + mMenuSeq + ", mMenuUrl=" + mMenuUrl + ", mMainMenu=" + mMainMenu + "]";
    }


}
