/*
 * Row type for VoicesAdapter; its only case wraps one VoiceItem.
 */
package com.tools.fakecall.core.ui.adapter

import model.VoiceItem

sealed class VoiceDataItem {
    data class SoundItem(val voice: VoiceItem) : VoiceDataItem()
}
