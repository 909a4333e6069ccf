package settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/** Opens the system settings screen named by the action, for this app's package. */
class SettingsContract(val requestCode: Int) : ActivityResultContract<String, Int>() {

    override fun createIntent(context: Context, input: String): Intent =
        Intent(input, Uri.parse("package:" + context.packageName))

    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
