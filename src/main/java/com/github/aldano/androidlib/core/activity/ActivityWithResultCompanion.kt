package com.github.aldano.androidlib.core.activity

import android.app.Activity
import android.content.Intent
import java.io.Serializable

/**
 * A [ContextCompanionWithStart] for an activity that is started for a result of type R.
 */
abstract class ActivityWithResultCompanion<C:Activity,P:Serializable,R:Serializable>:ContextCompanionWithStart<C,P>(ActivityIntent.FACTORY)
{
    fun startActivityForResult(activity:Activity,requestCode:Int,params:P) =
        activity.startActivityForResult(toIntent(params).toIntent(activity),requestCode)

    fun setOnActivityResult(activity:Activity,result:R) =
        activity.setResult(Activity.RESULT_OK,Intent().putExtra(EXTRA_RESULT,result))
}

private const val EXTRA_RESULT = "com.github.aldano.androidlib.core.activity.result"
