/*
 * Activity-result contract that opens ChooseTimeActivity with the call in the "fake_call_info"
 * extra and returns the raw result code. requestCode is only stored as a property, and neither
 * method reads it.
 */
package contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.tools.fakecall.core.ui.activity.ChooseTimeActivity

import model.CallInfo

class CallInfoContract(val requestCode: Int) : ActivityResultContract<CallInfo, Int>() {

    override fun createIntent(context: Context, input: CallInfo): Intent =
        Intent(context, ChooseTimeActivity::class.java).putExtra("fake_call_info", input)

    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
