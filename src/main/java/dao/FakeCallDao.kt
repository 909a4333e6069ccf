package dao

import androidx.paging.PagingSource
import model.CallInfo

/** Calls of the FakeCall table; all blocking, call from a background thread. */
interface FakeCallDao {
    fun insert(call: CallInfo): Long

    fun findById(id: Long): FakeCallWithTheme?

    fun pagingSource(): PagingSource<Int, CallInfo>

    fun delete(call: CallInfo)

    fun deleteAll()
}
