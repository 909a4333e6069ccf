/*
 * Exception with a message and an optional cause, for ringtone playback failures.
 */
package com.tools.fakecall.core.exception

class PlayRingtoneException(
    message: String,
    e: Throwable?
) : Exception(message, e)
