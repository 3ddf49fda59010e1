package com.github.aldano.androidlib.core.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import java.io.Closeable

/**
 * Makes C in onCreate (closed in onDestroy) and R in onResume (closed in onPause).
 */
abstract class BaseActivity<C:Closeable,R:Closeable>:AppCompatActivity()
{
    /**
     * Marks the methods a subclass overrides to make its C and R.
     */
    object MethodOverload

    private var created:C? = null
    private var resumed:R? = null

    /**
     * [contentView] is the window's content frame (android.R.id.content).
     */
    protected abstract fun makeCreated(methodOverload:MethodOverload,contentView:ViewGroup):C

    protected abstract fun makeResumed(methodOverload:MethodOverload,created:C):R

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        created = makeCreated(MethodOverload,findViewById(android.R.id.content)!!)
    }

    override fun onResume()
    {
        super.onResume()
        resumed = makeResumed(MethodOverload,created!!)
    }

    override fun onPause()
    {
        resumed?.close()
        resumed = null
        super.onPause()
    }

    override fun onDestroy()
    {
        created?.close()
        created = null
        super.onDestroy()
    }
}
