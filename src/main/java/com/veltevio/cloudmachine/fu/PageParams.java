package com.veltevio.cloudmachine.fu;

/**
 * What PageLauncher opens: the page's url, and for a news page its title and picture.
 */
public class PageParams {
    private String url;
    private String imageUrl;
    private String title;

    public PageParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public PageParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PageParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
