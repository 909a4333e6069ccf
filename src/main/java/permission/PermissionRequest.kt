package permission

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Runs onPermission when every given permission is granted, onDenied otherwise. */
fun registerPermissionRequest(
    caller: ActivityResultCaller,
    onPermission: () -> Unit,
    onDenied: () -> Unit,
    vararg permission: String
): ActivityResultLauncher<Array<String>> =
    caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (permission.all { result[it] == true }) onPermission() else onDenied()
    }
