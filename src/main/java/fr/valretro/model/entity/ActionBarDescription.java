/*
 * Pairs a title string with a withBack flag. The constructor sets both, and the setters replace
 * either afterwards without checks, so title may be null.
 */
package fr.valretro.model.entity;

public class ActionBarDescription {

    private String title;
    private boolean withBack;

    public ActionBarDescription(String title, boolean withBack) {
        this.title = title;
        this.withBack = withBack;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isWithBack() {
        return withBack;
    }

    public void setWithBack(boolean withBack) {
        this.withBack = withBack;
    }
}
