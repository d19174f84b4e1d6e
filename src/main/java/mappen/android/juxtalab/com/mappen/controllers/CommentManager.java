package mappen.android.juxtalab.com.mappen.controllers;

import java.util.List;

import mappen.android.juxtalab.com.mappen.models.Comment;

/**
 * Local store for plan comments, keyed by the comment guid.
 */
public interface CommentManager extends MappenContext {
    void insertComment(Comment comment);
    void insertComments(Comment[] comments);
    Comment getComment(String commentId);
    List<Comment> getComments(String eventId);
    void removeComment(String commentId);
}
