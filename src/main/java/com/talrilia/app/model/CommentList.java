/*
 * A plain reply object filled from the server: a count and a list of nested comment entries, each
 * with nickname, content and time.
 */
package com.talrilia.app.model;

import java.util.List;

/**
 * The comments of one article.
 */
public class CommentList {
    public int total;
    public List<Comment> comments;

    public static class Comment {
        public String nickname;
        public String content;
        public long time;
    }
}
