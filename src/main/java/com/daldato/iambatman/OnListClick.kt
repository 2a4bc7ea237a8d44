/*
 * Callbacks a list adapter raises for row taps, long-presses and rating.
 */
package com.daldato.iambatman

import android.view.View

interface OnListClick {
    fun onClick(v: View, position: Int)
    fun onRingTone(selectedItem: Int)
    fun onShare(selectedItem: Int)
    fun onRate()
}
