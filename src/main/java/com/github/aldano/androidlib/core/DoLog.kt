package com.github.aldano.androidlib.core

/**
 * Marks a class whose work may be logged. It declares nothing: no class calls anything on it.
 */
interface DoLog
