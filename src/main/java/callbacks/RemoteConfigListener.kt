/*
 * When the Remote Config fetch completes, copies the popup image URL, title and link into
 * SplashActivity's SplashConfig. It then opens MainActivity and closes the splash screen. This
 * runs whether or not the task succeeded, so the values are whatever Remote Config holds at that
 * moment, defaults included.
 */
package callbacks

import android.content.Intent

import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.beldafen.fakecall.prankfriend.ui.activity.SplashActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigListener(
    private val remoteConfig: FirebaseRemoteConfig,
    private val activity: SplashActivity
) : OnCompleteListener<Boolean> {

    override fun onComplete(task: Task<Boolean>) {
        SplashActivity.SplashConfig.popupImageUrl = remoteConfig.getString("popup_image_url")
        SplashActivity.SplashConfig.popupTitle = remoteConfig.getString("popup_title")
        SplashActivity.SplashConfig.link = remoteConfig.getString("popup_link")
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
