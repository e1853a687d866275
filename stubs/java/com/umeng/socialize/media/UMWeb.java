// Stand-in for Umeng share (not served by any registry here): a web page to share; sharing always fails, so nothing reads what is set.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
