package com.github.aldano.androidlib.screenmeasurer

import com.github.aldano.lib.xy.Xy

/**
 * the screen as it is now: its size in px as rotated, and its rotation from the natural
 * orientation (one of Surface.ROTATION_0, _90, _180, _270).
 */
data class OrientationChange(val screenSize:Xy,val rotation:Int)
