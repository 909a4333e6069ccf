package k7

import ab.BundleArgument
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBindings
import com.tencent.mmkv.MMKV

object ViewFinder {

    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById<View>(view, id)

    fun findChildView(view: View, id: Int): View? = findChildViewById(view, id)

    // No billing library is linked: an account is free until a purchase is stored in the store
    // BaseActivity.mmkv reads it from.
    fun isFreeAccount(context: Context): Boolean =
        MMKV.defaultMMKV().getString("last_purchased_sku", "").isNullOrEmpty()

    fun bundleOf(vararg args: BundleArgument): Bundle =
        androidx.core.os.bundleOf(*args.map { it.key to it.value }.toTypedArray())
}
