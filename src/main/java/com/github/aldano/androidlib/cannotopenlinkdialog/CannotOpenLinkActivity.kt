package com.github.aldano.androidlib.cannotopenlinkdialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.github.aldano.androidlib.core.activity.ActivityIntent
import com.github.aldano.androidlib.core.activity.ContextCompanionWithStart
import java.io.Serializable

/**
 * Shows a link that no app could open, under a title.
 */
class CannotOpenLinkActivity:Activity()
{
    class Params(val title:String,val url:String):Serializable

    companion object:ContextCompanionWithStart<CannotOpenLinkActivity,Params>(ActivityIntent.FACTORY)
    {
        override fun getContextClass() = CannotOpenLinkActivity::class.java

        /**
         * Opens [url] in an app that can view it. When none can, shows the link in this activity titled
         * [defaultAppName] and hands the exception to [errorHandler]. [flags] are added to the Intents.
         */
        fun tryOpenLink(context:Context,url:String,flags:Int,defaultAppName:String,errorHandler:(Throwable)->Unit)
        {
            try
            {
                context.startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(url)).addFlags(flags))
            }
            catch (e:ActivityNotFoundException)
            {
                start(context,Params(defaultAppName,url),flags)
                errorHandler(e)
            }
        }

        fun tryOpenLink(context:Context,url:String,title:String,onError:(Throwable)->Unit) = tryOpenLink(context,url,0,title,onError)
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        val params = fromIntent(intent)
        setContentView(LinearLayout(this).apply()
        {
            orientation = LinearLayout.VERTICAL
            val padding = (24*resources.displayMetrics.density).toInt()
            setPadding(padding,padding,padding,padding)
            addView(TextView(context).apply {text = params.title; textSize = 20f})
            addView(TextView(context).apply {text = params.url})
        })
    }
}
