/*
 * Shares an observable selected theme and a plain, unobserved CallInfo field among the users of
 * one instance.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.CallInfo
import model.DeviceTheme

class SharedViewModel : ViewModel() {
    val selectedTheme = MutableLiveData<DeviceTheme?>()
    var callInfo: CallInfo? = null

    fun hasCallInfo(): Boolean = callInfo != null
}
