package com.github.aldano.androidlib.core.activity

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * Base of a companion object that starts its activity or service ([factory]: ActivityIntent.FACTORY or
 * ServiceIntent.FACTORY) with Serializable params carried in the Intent, which [fromIntent] reads back.
 */
abstract class ContextCompanionWithStart<C:Context,P:Serializable>(private val factory:((Context)->Intent)->ContextIntent)
{
    abstract fun getContextClass():Class<C>

    /**
     * Flags added to the Intent built for [params].
     */
    open fun getFlagsForIntent(params:P):Set<Int> = emptySet()

    fun toIntent(params:P):ContextIntent = factory {context ->
        Intent(context,getContextClass()).putExtra(EXTRA_PARAMS,params).addFlags(getFlagsForIntent(params).fold(0,Int::or))
    }

    fun start(context:Context,params:P,flags:Int = 0) = toIntent(params).start(context,flags)

    @Suppress("UNCHECKED_CAST")
    fun fromIntent(intent:Intent):P = intent.getSerializableExtra(EXTRA_PARAMS) as P
}

private const val EXTRA_PARAMS = "com.github.aldano.androidlib.core.activity.params"
