/*
 * Stores DubResult records in the dub_result table through Room and reads them back as new
 * DubResult objects. Inserts, updates, error-count capping and deletes each run in their own
 * transaction on the RoomDatabase passed to the constructor; queryResults reads without a
 * transaction. The statement holders are built once in the constructor and reused by every call.
 * countResults and queryResults both act on the ec column: the first caps a user's counts at 5,
 * and the second returns only rows with ec at most 6. Every method first asserts that it is not
 * running inside a suspending transaction.
 */
package com.evneren.flash.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evneren.flash.model.emojidub.DubResult;

import java.util.ArrayList;
import java.util.List;

public final class DubResultDaoImpl implements DubResultDao {
    /**
     * Every statement holder below is created against this database, and every transaction is
     * opened on it.
     */
    private final RoomDatabase __db;

    /**
     * Writes one DubResult into ten columns by position, replacing any row whose key conflicts.
     */
    private final EntityInsertionAdapter<DubResult> __insertionAdapterOfDubResult;

    /**
     * Rewrites the row whose roomId equals the entity's own roomId, using eleven bind positions.
     */
    private final  EntityDeletionOrUpdateAdapter<DubResult> __updateAdapterOfDubResult;

    /**
     * Sets ec to a bound value for one uid where ec is above a bound threshold; countResults uses
     * it.
     */
    private final SharedSQLiteStatement __updateErrorCountStatement;

    private final SharedSQLiteStatement __deleteStatement;

    public DubResultDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDubResult = new EntityInsertionAdapter<DubResult>(__db) {
            @Override
            public final String createQuery() {
                // On a unique or key conflict the existing row is removed and this one inserted,
                // so insertResult() also overwrites. Bind positions 1 to 10 follow this column order and
                // must change with it.
                return "INSERT OR REPLACE INTO `dub_result`(`roomId`,`uid`,`audios`,`videoFile`,`videoUrl`,`contentId`,`thumb`,`w`,`h`,`ec`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Columns 1 to 7 bind NULL when the getter returns null, because a
            // SupportSQLiteStatement's bindString does not accept null.
            @Override
            public final void bind(SupportSQLiteStatement stmt,DubResult value) {
                if (value.getRoomId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRoomId());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                if (value.getAudios() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAudios());
                }
                if (value.getVideoFile() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoFile());
                }
                if (value.getVideoUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVideoUrl());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getContentId());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThumb());
                }
                // Positions 8 to 10 fill w, h and ec and are widened to long for binding.
                stmt.bindLong(8, value.getWidth());
                stmt.bindLong(9, value.getHeight());
                stmt.bindLong(10, value.getErrorCount());
            }
        };
        this.__updateAdapterOfDubResult = new  EntityDeletionOrUpdateAdapter<DubResult>(__db) {
            @Override
            public final String createQuery() {
                // The OR REPLACE clause makes a key collision on the new values replace the other
                // row instead of failing. When no row has this roomId, nothing changes, and a null
                // roomId matches nothing.
                return "UPDATE OR REPLACE `dub_result` SET `roomId` = ?,`uid` = ?,`audios` = ?,`videoFile` = ?,`videoUrl` = ?,`contentId` = ?,`thumb` = ?,`w` = ?,`h` = ?,`ec` = ? WHERE `roomId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt,DubResult value) {
                if (value.getRoomId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRoomId());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                if (value.getAudios() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAudios());
                }
                if (value.getVideoFile() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoFile());
                }
                if (value.getVideoUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVideoUrl());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getContentId());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThumb());
                }
                stmt.bindLong(8, value.getWidth());
                stmt.bindLong(9, value.getHeight());
                stmt.bindLong(10, value.getErrorCount());
                // Position 11 feeds the WHERE clause with the same roomId as position 1, so this
                // update never moves a row to another key.
                if (value.getRoomId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRoomId());
                }
            }
        };
        this.__updateErrorCountStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // The three placeholders are the new ec, the uid and the threshold, and
                // countResults binds 5 to both the first and the last.
                final String _query = "UPDATE dub_result set ec=? where uid=? AND ec>?";
                return _query;
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // A null roomId binds NULL and matches no row, so deleteResults(null) removes nothing and
                // returns 0.
                final String _query = "DELETE FROM dub_result WHERE roomId=?";
                return _query;
            }
        };
    }

    @Override
    public void insertResult(final DubResult dubResult) {
        // Room's guard fails fast when this blocking call is made from inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter acquires, binds, runs and releases its shared statement. Because of OR
            // REPLACE, a row with the same key is overwritten and no exception is thrown.
            __insertionAdapterOfDubResult.insert(dubResult);
            // If insert throws, this line is skipped, so endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateResult(final DubResult dubResult) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The number of rows updated is discarded here, so a missing row goes unnoticed by the
            // caller.
            __updateAdapterOfDubResult.handle(dubResult);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows whose ec was lowered. For example, a user with rows at ec 2, 5, 8
     * and 9 ends with 2, 5, 5 and 5, and the call returns 2; the row at 5 is untouched because the
     * test is strictly greater. A null uid binds NULL, matches no row and returns 0.
     */
    @Override
    public int countResults(String uid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateErrorCountStatement.acquire();
        // Lowers every error count above 5 for this user down to 5
        _stmt.bindLong(1, 5);
        if (uid == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, uid);
        }
        // This threshold equals the value bound at position 1, so only counts above the cap are
        // rewritten.
        _stmt.bindLong(3, 5);
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports how many rows the UPDATE changed.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released in finally, after the transaction ends, so a failed call
            // still frees the shared statement for the next caller.
            __updateErrorCountStatement.release(_stmt);
        }
    }

    /**
     * Returns the number of rows removed for this roomId, or 0 when none match.
     */
    @Override
    public int deleteResults(String roomId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        if (roomId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, roomId);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<DubResult> queryResults(String uid, int limit) {
        // Rows with ec up to 6 are returned, so a row capped to 5 by countResults becomes
        // eligible again, while ec 7 or more is skipped. In SQLite a negative limit returns every
        // matching row and 0 returns none.
        final String _sql = "SELECT * FROM dub_result WHERE uid=? AND ec <= ? LIMIT ?";
        // A pooled query sized for three bind arguments; it goes back to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (uid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uid);
        }
        // 6 is the ec ceiling. It sits one above the cap that countResults writes, so capped rows
        // are always eligible.
        _statement.bindLong(2, 6);
        // The caller's limit is bound unchanged and is not checked here.
        _statement.bindLong(3, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws, which surfaces a schema mismatch.
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfAudios = CursorUtil.getColumnIndexOrThrow(_cursor, "audios");
            final int _cursorIndexOfVideoFile = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFile");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "w");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "h");
            final int _cursorIndexOfErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ec");
            // Pre-sized to the cursor's row count, which is already bounded by the LIMIT.
            final List<DubResult> _result = new ArrayList<DubResult>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DubResult _item;
                final String _tmpRoomId;
                _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpAudios;
                _tmpAudios = _cursor.getString(_cursorIndexOfAudios);
                final String _tmpVideoFile;
                _tmpVideoFile = _cursor.getString(_cursorIndexOfVideoFile);
                final String _tmpVideoUrl;
                _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                final String _tmpContentId;
                _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpErrorCount;
                _tmpErrorCount = _cursor.getInt(_cursorIndexOfErrorCount);
                // The constructor arguments follow the same field order as the bind positions in
                // the adapters.
                _item = new DubResult(_tmpRoomId,_tmpUid,_tmpAudios,_tmpVideoFile,_tmpVideoUrl,_tmpContentId,_tmpThumb,_tmpWidth,_tmpHeight,_tmpErrorCount);
                _result.add(_item);
            }
            // When no row matches, the result is an empty list rather than null.
            return _result;
        } finally {
            // The cursor is closed before the query returns to the pool, so the pooled object is
            // not reused while rows are still being read.
            _cursor.close();
            _statement.release();
        }
    }
}
