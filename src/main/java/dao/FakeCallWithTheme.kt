package dao

import model.CallInfo
import model.DeviceTheme

/** A FakeCall row with the DeviceTheme its deviceThemeId names. */
data class FakeCallWithTheme(
    val callInfo: CallInfo,
    val theme: DeviceTheme?,
)
