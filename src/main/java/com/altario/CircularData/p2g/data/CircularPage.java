package com.altario.CircularData.p2g.data;

/**
 * Page metadata with getters only for id, image URL and zoom. getZoom always returns 1, since nothing
 * in this class reassigns zoom.
 */
public class CircularPage {

    private long pageId;
    private String imageUrl;
    private int width;
    private int height;
    private int sortIndex;
    private String title;
    private float zoom = 1f;

    public void setPageId (long pageId) {
        this.pageId = pageId;
    }

    public void setImageUrl (String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPageId() {
        return this.pageId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public float getZoom() {
        return this.zoom;
    }
}
