package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.CommentEntity;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;
import mappen.android.juxtalab.com.mappen.models.Comment;

/**
 * Reads and writes comments through the provider. The resolver is set in onAndroidContextChange.
 */
public class CommentManagerImpl extends MappenContextWrapper implements CommentManager {

    private ContentResolver mContentResolver;

    public CommentManagerImpl(MappenContext context) {
        super(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mContentResolver = getAndroidContext().getContentResolver();
    }

    @Override
    public void insertComment(Comment comment) {
        mContentResolver.insert(MappenProvider.URI_COMMENTS, CommentEntity._toContentValue(comment));
    }

    @Override
    public void insertComments(Comment[] comments) {
        ContentValues[] cvs = new ContentValues[comments.length];
        for (int i = 0; i < cvs.length; i++) {
            cvs[i] = CommentEntity._toContentValue(comments[i]);
        }
        mContentResolver.bulkInsert(MappenProvider.URI_COMMENTS, cvs);
    }

    /**
     * Returns null when no comment has that id.
     */
    @Override
    public Comment getComment(String commentId) {
        Comment comment = null;
        Cursor c = mContentResolver.query(MappenProvider.URI_COMMENTS, null,
                "comment_id", new String[]{commentId}, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            comment = CommentEntity.fromCursor(c);
        }
        if (c != null) {
            c.close();
        }
        return comment;
    }

    /**
     * The event's comments, oldest first.
     */
    @Override
    public List<Comment> getComments(String eventId) {
        List<Comment> list = new ArrayList<>();
        Cursor c = mContentResolver.query(MappenProvider.URI_COMMENTS, null,
                null, new String[]{eventId}, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(CommentEntity.fromCursor(c));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public void removeComment(String commentId) {
        mContentResolver.delete(MappenProvider.URI_COMMENTS, "comment_id", new String[]{commentId});
    }
}
