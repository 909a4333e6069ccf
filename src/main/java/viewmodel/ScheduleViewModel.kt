package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ScheduleViewModel : ViewModel() {
    // A help link for the report row; while it is empty the row offers an error report.
    val urlLiveData = MutableLiveData<String?>(null)
}
