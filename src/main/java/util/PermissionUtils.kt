/*
 * Tells whether a runtime permission is granted, given either a Context or, as an extension, a
 * Fragment; requireContext throws if that fragment is detached.
 */
package util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

fun Fragment.hasPermission(permission: String): Boolean = hasPermission(requireContext(), permission)
