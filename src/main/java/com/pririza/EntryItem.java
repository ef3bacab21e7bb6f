/*
 * A plain list entry that reports itself as not a section and holds a title, an icon value, and
 * selected and show-icon flags, all set by the constructor.
 */
package com.pririza;

public class EntryItem implements Item{
    public final String title;
    public  int imageicon;
    public boolean isSelcted;
    
    public boolean showIcon;
    public EntryItem(String title,boolean selected,boolean showicon,int icon) {
        this.title = title;
        this.imageicon = icon;
        this.isSelcted = selected;
        this.showIcon = showicon;
    }
 
    @Override
    public boolean isSection() {
        return false;
    }
}
