/*
 * Holds one list row's values: an icon, title, content, an extra text and a position, each with
 * its own setter and getter.
 */
package com.ixbeto.moviehistory;

import android.graphics.drawable.Drawable;

public class ListViewBtnItem
{
    private Drawable iconDrawable ;
    private String textStr;
    private String titleStr;
    private String contentStr;
    /**
     * Stays 0 unless setPos is called, which loadItems does not do.
     */
    private int position;

    public void setPos(int pos){
        position = pos;
    }

    public int getPos(){
        return position;
    }

    public void setIcon(Drawable icon) {
        iconDrawable = icon ;
    }

    public void setText(String str) {
        textStr = str;
    }

    public void setTitle(String str) {
        titleStr = str;
    }

    public void setContent(String str) {
        contentStr = str;
    }

    public Drawable getIcon() {
        return this.iconDrawable ;
    }

    public String getText() {
        return this.textStr ;
    }

    public String getTitle() {
        return this.titleStr ;
    }

    public String getContent() {
        return this.contentStr ;
    }
}
