package com.github.aldano.androidlib.alertdialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.aldano.androidlib.core.activity.ActivityIntent
import com.github.aldano.androidlib.core.activity.ContextCompanionWithStart
import java.io.Serializable

/**
 * A dialog-styled screen (theme [Params.styleRes]) with a title, a message and one button, which hands this activity
 * to [Params.callback] and finishes it. Params travel in the Intent, so the callback must be Serializable (a Kotlin
 * lambda is; an object must implement Serializable itself).
 */
class AlertDialogActivity:Activity()
{
    class Params(val styleRes:Int,val title:String,val message:String,val buttonText:String,val callback:(AlertDialogActivity)->Unit):Serializable

    companion object:ContextCompanionWithStart<AlertDialogActivity,Params>(ActivityIntent.FACTORY)
    {
        override fun getContextClass() = AlertDialogActivity::class.java
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        val params = fromIntent(intent)
        setTheme(params.styleRes)
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply()
        {
            orientation = LinearLayout.VERTICAL
            val padding = (24*resources.displayMetrics.density).toInt()
            setPadding(padding,padding,padding,padding)
            addView(TextView(context).apply {text = params.title; textSize = 20f})
            addView(TextView(context).apply {text = params.message})
            addView(Button(context).apply()
            {
                text = params.buttonText
                setOnClickListener {params.callback(this@AlertDialogActivity); finish()}
            })
        })
    }
}
