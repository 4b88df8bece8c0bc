/*
 * Implements EmojiDao by hand against a RoomDatabase, with the SQL and cursor mapping written out.
 * Writes go through two EntityInsertionAdapter objects that use INSERT OR REPLACE, so a row with
 * an existing key overwrites the stored one, and each insert method wraps its adapter call in
 * dbWrapper. Reads acquire a pooled RoomSQLiteQuery, bind arguments and map cursor columns by name
 * into model objects. Each read closes its cursor and releases its query in finally. The column
 * names used here must match the migrated schema, including size, is_dynamic and emoji_url.
 */
package com.evneren.flash.data.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.evneren.flash.model.EmojiIcon
import com.evneren.flash.model.EmojiPackage

class EmojiDaoImpl(private val db: RoomDatabase) : EmojiDao {

    /**
     * Runs block inside a transaction. endTransaction in finally commits only when
     * setTransactionSuccessful was reached, so an exception from block rolls back and then
     * propagates.
     */
    private fun dbWrapper(block: () -> Unit) {
        // Rejects a call made inside a suspending Room transaction before any work starts.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            block()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun insertPackages(vararg packages: EmojiPackage) {
        dbWrapper {
            packageInsertionAdapter.insert(packages)
        }
    }

    override fun insertIcons(vararg icons: EmojiIcon) {
        dbWrapper {
            iconInsertionAdapter.insert(icons)
        }
    }

    /**
     * Opens an outer transaction, so the transactions that insertPackages and insertIcons open
     * each time nest inside it. Nothing commits until the outer endTransaction, and a failure for
     * any package rolls back every package.
     */
    override fun insertPackagesWithIcons(vararg pkgs: EmojiPackage) {
        db.beginTransaction()
        try {
            pkgs.forEach {
                insertPackages(it)
                // Icons take the package's size and isDynamic here, overwriting whatever the icon
                // objects held.
                it.emojiList.forEach { icon ->
                    icon.size = it.size
                    icon.isDynamic = it.isDynamic
                }
                insertIcons(*it.emojiList.toTypedArray())
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun getPackages(): List<EmojiPackage> {
        val sql = "SELECT * FROM emoji_package WHERE status=1 ORDER BY sort DESC"
        // No arguments are bound. The acquired query comes from Room's shared pool and must be
        // released, which the finally block does after closing the cursor.
        val page = RoomSQLiteQuery.acquire(sql, 0)
        db.assertNotSuspendingTransaction()
        val query = db.query(page)
        try {
            // Indexes are resolved once by name before the loop. getColumnIndexOrThrow throws if a
            // column is missing, for example when the table lacks size or is_dynamic.
            val columnId = CursorUtil.getColumnIndexOrThrow(query, "id")
            val columnImage = CursorUtil.getColumnIndexOrThrow(query, "image")
            val columnStatus = CursorUtil.getColumnIndexOrThrow(query, "status")
            val columnUpdateTime = CursorUtil.getColumnIndexOrThrow(query, "updateTime")
            val columnSort = CursorUtil.getColumnIndexOrThrow(query, "sort")
            val columnSize = CursorUtil.getColumnIndexOrThrow(query, "size")
            val columnIsDynamic = CursorUtil.getColumnIndexOrThrow(query, "is_dynamic")

            // The list is sized to the row count beforehand, and no matching rows give an empty
            // list rather than null.
            val result = ArrayList<EmojiPackage>(query.count)
            while (query.moveToNext()) {
                val id = query.getInt(columnId)
                // image can be null, since getString returns null for a NULL column.
                val image = query.getString(columnImage)
                val status = query.getInt(columnStatus)
                val updateTime = query.getInt(columnUpdateTime)
                val sort = query.getInt(columnSort)
                val size = query.getInt(columnSize)
                val isDynamic = query.getInt(columnIsDynamic)
                result.add(EmojiPackage(id, image, status, updateTime, sort, size, isDynamic))
            }
            return result
        } finally {
            query.close()
            page.release()
        }
    }

    override fun getIcons(pid: Int, statuses: IntArray): List<EmojiIcon> {
        // Builds the IN list with one placeholder per status. With statuses [1, 2] the SQL ends
        // "status in (?,?) ORDER BY sort DESC" and the query takes 3 arguments: pid goes to index
        // 1 and the statuses to 2 and 3.
        val builder = StringUtil.newStringBuilder()
        builder.append("SELECT * FROM emoji_icon WHERE pid=")
        builder.append("?")
        builder.append(" AND status in (")
        val inputSize = statuses.size
        StringUtil.appendPlaceholders(builder, inputSize)
        builder.append(") ORDER BY sort DESC")
        val sql = builder.toString()
        val page = RoomSQLiteQuery.acquire(sql, 1 + inputSize)
        page.bindLong(1, pid.toLong())

        // bind status
        var index = 2
        // Status binding starts at 2 because index 1 holds pid, and SQLite argument indexes are
        // 1-based.
        for (status in statuses) {
            page.bindLong(index, status.toLong())
            index++
        }
        db.assertNotSuspendingTransaction()
        val query = db.query(page)
        try {
            val columnId = CursorUtil.getColumnIndexOrThrow(query, "id")
            val columnImage = CursorUtil.getColumnIndexOrThrow(query, "image")
            val columnPid = CursorUtil.getColumnIndexOrThrow(query, "pid")
            val columnStatus = CursorUtil.getColumnIndexOrThrow(query, "status")
            val columnUpdateTime = CursorUtil.getColumnIndexOrThrow(query, "updateTime")
            val columnSort = CursorUtil.getColumnIndexOrThrow(query, "sort")
            val columnSize = CursorUtil.getColumnIndexOrThrow(query, "size")
            val columnIsDynamic = CursorUtil.getColumnIndexOrThrow(query, "is_dynamic")
            val columnEmojiUrl = CursorUtil.getColumnIndexOrThrow(query, "emoji_url")

            val result = ArrayList<EmojiIcon>(query.count)
            while (query.moveToNext()) {
                val id = query.getInt(columnId)
                val image = query.getString(columnImage)
                val packageId = query.getInt(columnPid)
                val status = query.getInt(columnStatus)
                val updateTime = query.getInt(columnUpdateTime)
                val sort = query.getInt(columnSort)
                val size = query.getInt(columnSize)
                val isDynamic = query.getInt(columnIsDynamic)
                // emojiUrl is null for rows that existed before emoji_url was added, since that
                // column was added without a default.
                val emojiUrl = query.getString(columnEmojiUrl)
                result.add(EmojiIcon(id, image, packageId, status, updateTime, sort, size, isDynamic, emojiUrl))
            }
            return result
        } finally {
            query.close()
            page.release()
        }
    }

    override fun getIcon(id: Int): EmojiIcon? {
        val sql = "SELECT * FROM emoji_icon WHERE id=?"
        val page = RoomSQLiteQuery.acquire(sql, 1)
        page.bindLong(1, id.toLong())

        db.assertNotSuspendingTransaction()
        val query = db.query(page)
        try {
            val columnId = CursorUtil.getColumnIndexOrThrow(query, "id")
            val columnImage = CursorUtil.getColumnIndexOrThrow(query, "image")
            val columnPid = CursorUtil.getColumnIndexOrThrow(query, "pid")
            val columnStatus = CursorUtil.getColumnIndexOrThrow(query, "status")
            val columnUpdateTime = CursorUtil.getColumnIndexOrThrow(query, "updateTime")
            val columnSort = CursorUtil.getColumnIndexOrThrow(query, "sort")
            val columnSize = CursorUtil.getColumnIndexOrThrow(query, "size")
            val columnIsDynamic = CursorUtil.getColumnIndexOrThrow(query, "is_dynamic")
            val columnEmojiUrl = CursorUtil.getColumnIndexOrThrow(query, "emoji_url")

            var result: EmojiIcon? = null

            // Only the first row is read, and with no match the method returns null.
            if (query.moveToFirst()) {
                val iconId = query.getInt(columnId)
                val image = query.getString(columnImage)
                val packageId = query.getInt(columnPid)
                val status = query.getInt(columnStatus)
                val updateTime = query.getInt(columnUpdateTime)
                val sort = query.getInt(columnSort)
                val size = query.getInt(columnSize)
                val isDynamic = query.getInt(columnIsDynamic)
                val emojiUrl = query.getString(columnEmojiUrl)
                result = EmojiIcon(iconId, image, packageId, status, updateTime, sort, size, isDynamic, emojiUrl)
            }
            return result
        } finally {
            query.close()
            page.release()
        }
    }

    /**
     * The adapter compiles this INSERT OR REPLACE statement, and bind fills it for each entity.
     * The indexes in bind must follow the column order listed in createQuery.
     */
    private val packageInsertionAdapter = object : EntityInsertionAdapter<EmojiPackage>(db) {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `emoji_package`(`id`,`image`,`status`,`updateTime`,`sort`,`size`,`is_dynamic`) VALUES (?,?,?,?,?,?,?)"
        }

        override fun bind(statement: SupportSQLiteStatement, value: EmojiPackage) {
            statement.bindLong(1, value.id.toLong())
            // A null image is bound as SQL NULL, because bindString does not accept null.
            if (value.image == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, value.image)
            }
            statement.bindLong(3, value.status.toLong())
            statement.bindLong(4, value.updateTime.toLong())
            statement.bindLong(5, value.sort.toLong())
            statement.bindLong(6, value.size.toLong())
            statement.bindLong(7, value.isDynamic.toLong())
        }
    }

    /**
     * Follows the same pattern for icons with nine columns. packageId is written to the pid
     * column, which getIcons filters on.
     */
    private val iconInsertionAdapter = object : EntityInsertionAdapter<EmojiIcon>(db) {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `emoji_icon`(`id`,`image`,`pid`,`status`,`updateTime`,`sort`,`size`,`is_dynamic`,`emoji_url`) VALUES (?,?,?,?,?,?,?,?,?)"
        }

        override fun bind(statement: SupportSQLiteStatement, value: EmojiIcon) {
            statement.bindLong(1, value.id.toLong())
            if (value.image == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, value.image)
            }
            statement.bindLong(3, value.packageId.toLong())
            statement.bindLong(4, value.status.toLong())
            statement.bindLong(5, value.updateTime.toLong())
            statement.bindLong(6, value.sort.toLong())
            statement.bindLong(7, value.size.toLong())
            statement.bindLong(8, value.isDynamic.toLong())
            // emojiUrl is nullable in the same way as image.
            if (value.emojiUrl == null) {
                statement.bindNull(9)
            } else {
                statement.bindString(9, value.emojiUrl)
            }
        }
    }
}
