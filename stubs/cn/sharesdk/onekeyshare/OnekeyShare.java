// Stand-in for ShareSDK's OnekeyShare (not the real library): keeps what it is given; show() records it as the
// last shown share instead of opening the share panel.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        lastShown = this;
    }

    /** What the setter of that name stored, e.g. get("text"); "disableSSO" is true after disableSSOWhenAuthorize. */
    public Object get(String key) {
        return params.get(key);
    }

    /** The share last passed to show(), or null. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }
}
