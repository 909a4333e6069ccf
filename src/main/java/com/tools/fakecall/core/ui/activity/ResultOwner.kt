package com.tools.fakecall.core.ui.activity

/** Hands out the id of the next recorded voice. */
object ResultOwner {
    private var index = System.currentTimeMillis() / 1000 % 1_000_000

    @Synchronized
    fun getIncrementedIndex(): Long = ++index
}
