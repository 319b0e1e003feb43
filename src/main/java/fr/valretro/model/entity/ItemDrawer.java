/*
 * Describes one entry of a navigation drawer: the class to open, the titles for the drawer and the
 * action bar, and integer references for an icon, a colour, an arrow and a content description.
 */
package fr.valretro.model.entity;

public class ItemDrawer {

    /**
     * Raw Class type, so any class can be stored; nothing here checks what it is.
     */
    private Class fragmentClass;
    private int refIcon, refColor, refArrow, contentDescription;
    private String titleDrawer, titleActionBar;


    public ItemDrawer(Class fragmentClass, String titleDrawer, String titleActionBar, int refIcon, int refColor, int refArrow, int contentDescription) {

        // Delegates first because the six-argument constructor resets contentDescription to 0;
        // assigning it afterwards is what keeps the passed value.
        this(fragmentClass, titleDrawer, titleActionBar, refIcon, refColor, refArrow);
        this.contentDescription = contentDescription;
    }

    public ItemDrawer(Class fragmentClass, String titleDrawer, String titleActionBar, int refIcon, int refColor, int refArrow) {

        this.fragmentClass = fragmentClass;
        this.titleDrawer = titleDrawer;
        this.titleActionBar = titleActionBar;
        this.refIcon = refIcon;
        this.refColor = refColor;
        this.refArrow = refArrow;
        // 0 marks that no content description was given; there is no setter for it or for
        // fragmentClass, so both stay fixed after construction.
        this.contentDescription = 0;
    }

    public String getTitleDrawer() {
        return titleDrawer;
    }

    public void setTitleDrawer(String titleDrawer) {
        this.titleDrawer = titleDrawer;
    }

    public String getTitleActionBar() {
        return titleActionBar;
    }

    public void setTitleActionBar(String titleActionBar) {
        this.titleActionBar = titleActionBar;
    }

    public int getRefIcon() {
        return refIcon;
    }

    public void setRefIcon(int refIcon) {
        this.refIcon = refIcon;
    }

    public int getRefColor() {
        return refColor;
    }

    public void setRefColor(int refColor) {
        this.refColor = refColor;
    }

    public int getRefArrow() {
        return refArrow;
    }

    public void setRefArrow(int refArrow) {
        this.refArrow = refArrow;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getContentDescription() {
        return contentDescription;
    }
}
