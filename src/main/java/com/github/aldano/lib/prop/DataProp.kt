package com.github.aldano.lib.prop

/**
 * Holds a value in memory.
 */
class DataProp<T>(initial:T):Prop<Unit,T>()
{
    private var held = initial

    override fun doGet(context:Unit):T = held

    override fun doSet(context:Unit,value:T)
    {
        held = value
    }
}
