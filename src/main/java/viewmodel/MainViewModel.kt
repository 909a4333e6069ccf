/*
 * Holds toast event codes and the guide link; the link is read from Firebase Remote Config once,
 * when the view model is created.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class MainViewModel : ViewModel() {

    // 1 = permission refused, 2 = invalid URI.
    val toastEvent = MutableLiveData<Int>()

    val guideLink = MutableLiveData<String?>(FirebaseRemoteConfig.getInstance().getString("guide_link"))
}
