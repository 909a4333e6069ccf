package k7

import android.content.Context
import com.tencent.mmkv.MMKV

object ViewFinder {

    // No billing library is linked: an account is free until a purchase is stored in the store
    // BaseActivity.mmkv reads it from.
    fun isFreeAccount(context: Context): Boolean =
        MMKV.defaultMMKV().getString("last_purchased_sku", "").isNullOrEmpty()
}
