/*
 * Runs a wrapped query page by page, adding a table observer on the first load and removing it
 * once the source is invalidated. Subclasses supply only convertRows.
 */
package com.tools.fakecall.core.database

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pages a query with LIMIT/OFFSET; keys are row offsets. Invalidates itself when one of the
 * tables changes, so the pager loads a fresh source.
 */
abstract class LimitOffsetPagingSource<T : Any>(
    private val db: RoomDatabase,
    private val sql: String,
    vararg tables: String,
) : PagingSource<Int, T>() {

    /**
     * Makes sure only the first load adds the observer.
     */
    private val registered = AtomicBoolean(false)

    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) {
            invalidate()
        }
    }

    init {
        // Drops the observer once the source is invalid, so a dead source stops listening.
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    protected abstract fun convertRows(cursor: Cursor): List<T>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = withContext(Dispatchers.IO) {
        if (registered.compareAndSet(false, true)) {
            db.invalidationTracker.addObserver(observer)
        }
        val key = params.key ?: 0
        // A prepend stops at offset 0; for example, key 10 with loadSize 30 loads 10 rows from
        // offset 0.
        val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
        val offset = if (params is LoadParams.Prepend) key - limit else key
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ( $sql ) LIMIT ? OFFSET ?", 2)
        query.bindLong(1, limit.toLong())
        query.bindLong(2, offset.toLong())
        val rows = try {
            db.query(query, null).use { convertRows(it) }
        } finally {
            query.release()
        }
        // Checked after the query, so a table change during the load discards these rows.
        if (invalid) {
            LoadResult.Invalid()
        } else {
            LoadResult.Page(
                data = rows,
                prevKey = if (offset > 0) offset else null,
                nextKey = if (rows.size < limit) null else offset + rows.size,
            )
        }
    }

    /**
     * prevKey is the nearest page's own start offset, or null for the first page, which load reads
     * as 0.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.prevKey }
}
