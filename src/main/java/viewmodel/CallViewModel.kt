/*
 * Exposes the stored fake calls as paged data, 20 rows per page from the DAO's paging source, and
 * deletes one call or all calls on Dispatchers.IO in viewModelScope. insertSeparators is offered
 * each neighbouring pair and the edges. Only the trailing edge, with a call before and nothing
 * after, gets a row with CallsAdapter.REPORT_ROW_ID, so an empty table produces no report row.
 * cachedIn keeps the transformed pages in viewModelScope, so new collectors reuse them.
 */
package viewmodel

import adapter.CallsAdapter
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import com.tools.fakecall.core.database.FakeCallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.CallInfo

class CallViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = FakeCallDatabase.getDatabase(application).fakeCallDao()

    // The stored calls, followed by the report row once there is at least one call.
    val pagingFlow: Flow<PagingData<CallInfo>> =
        Pager(PagingConfig(pageSize = 20)) { dao.pagingSource() }.flow
            .map { data ->
                data.insertSeparators { before: CallInfo?, after: CallInfo? ->
                    if (before != null && after == null) CallInfo(id = CallsAdapter.REPORT_ROW_ID) else null
                }
            }
            .cachedIn(viewModelScope)

    fun deleteAllCalls() {
        viewModelScope.launch(Dispatchers.IO) { dao.deleteAll() }
    }

    fun deleteCall(callInfo: CallInfo) {
        viewModelScope.launch(Dispatchers.IO) { dao.delete(callInfo) }
    }
}
