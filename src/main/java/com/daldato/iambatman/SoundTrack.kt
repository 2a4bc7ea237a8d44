/*
 * Pairs a display name with an integer sound id for one list entry.
 */
package com.daldato.iambatman

class SoundTrack(var name: String?, var soundId: Int)
