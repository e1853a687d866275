/*
 * Gson target for one post's details: data holds the post's text, its creation time and a list of
 * image entries.
 */
package com.tencent.qcloud.matchvideo.zixun;

import java.util.List;

/**
 * api/article/get_post (and get_one_post): one post with its images.
 */
public class Details_Bean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private String create_time;
        /**
         * Each entry wraps a single image string in its own object, unlike the feed bean, whose
         * images are plain strings.
         */
        private List<ImageBean> image;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<ImageBean> getImage() {
            return image;
        }

        public static class ImageBean {
            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
