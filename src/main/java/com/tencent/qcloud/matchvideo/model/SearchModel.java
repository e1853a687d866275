package com.tencent.qcloud.matchvideo.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One saved search text, a row of the search history kept in myseachlist_db.db.
 */
@Table(name = "search_history")
public class SearchModel {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "text")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
