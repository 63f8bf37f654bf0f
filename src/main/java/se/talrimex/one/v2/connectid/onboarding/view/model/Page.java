/*
 * Immutable holder of five Android resource ids that describe one onboarding page: a layout, an
 * icon, an image, a title and a description. The constructor sets all five, and the getters only
 * read them, so nothing here changes a page after it is built.
 */
package se.talrimex.one.v2.connectid.onboarding.view.model;

public class Page {

    private int layoutResId;
    private int iconResId;
    private int imageResId;
    private int titleResId;
    private int descriptionResId;

    public Page(int layoutResId, int iconResId, int imageResId, int titleResId, int descriptionResId) {
        this.layoutResId = layoutResId;
        this.iconResId = iconResId;
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
