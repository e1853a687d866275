/*
 * Gson target for one page of feed posts; TCZ1Fragment binds each DataBean to a row and passes its
 * id on to the article screen.
 */
package com.tencent.qcloud.matchvideo.zixun;

import java.util.List;

/**
 * api/article/get_post (post_type=2): one page of the community feed. zan_status 1 means I liked
 * the post.
 */
public class Dongtai_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * The list is not trusted to match this count: TCZ1Fragment shows the smaller of the two,
         * capped at three, so image_num 5 with two URLs shows two.
         */
        private int image_num;
        private List<String> image;
        /**
         * Comment and read counts are strings and are shown as given, so nothing parses them as
         * numbers.
         */
        private String comment_num;
        private String read_num;
        private String auther_img;
        private String auther_name;
        private String content;
        private String create_time;
        /**
         * The only field with a setter, so a row's like state can be changed in place after
         * parsing.
         */
        private int zan_status;

        public String getId() {
            return id;
        }

        public int getImage_num() {
            return image_num;
        }

        public List<String> getImage() {
            return image;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getAuther_img() {
            return auther_img;
        }

        public String getAuther_name() {
            return auther_name;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getZan_status() {
            return zan_status;
        }

        public void setZan_status(int zan_status) {
            this.zan_status = zan_status;
        }
    }
}
