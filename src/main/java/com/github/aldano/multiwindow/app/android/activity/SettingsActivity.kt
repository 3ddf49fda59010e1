/*
 * Hosts one settings fragment, chosen by the Params subclass that the companion passes to the
 * activity. makeCreated builds a Created, which reads Params back from the intent and inflates the
 * layout for its toolbar strategy. Created then makes that layout's toolbar the action bar and
 * starts MobileAds. It also sets the content view, title and up button, and puts the fragment into
 * fragment_holder. makeResumed then builds a Resumed from that Created, which reports the screen
 * title to Firebase Analytics.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.core.activity.ActivityIntent
import com.github.aldano.androidlib.core.activity.BaseActivity
import com.github.aldano.androidlib.core.activity.ContextCompanionWithStart
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.multiwindow.app.android.R
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.extensions.LayoutContainer
import java.io.Closeable
import java.io.Serializable

class SettingsActivity:BaseActivity<SettingsActivity.Created,SettingsActivity.Resumed>()
{
    /**
     * Each subclass fixes a title, an up-button flag and a toolbar strategy. fragmentFactory
     * builds a new fragment on every call. Params is Serializable so an instance can be carried in
     * an Intent.
     */
    sealed class Params(val titleResId:Int,val shouldDisplayUpButton:Boolean,val toolbarStrategy:ToolbarStrategy):Serializable
    {
        // AppSettings is the only subclass with no up button; all the others pass true.
        class AppSettings:Params(R.string.app__title,false,ToolbarStrategy.COLLAPSING)
        {
            override fun fragmentFactory():SettingsFragment = SettingsFragment()
        }

        class MoreSettings:Params(R.string.preference__more_settings__title,true,ToolbarStrategy.COLLAPSING)
        {
            override fun fragmentFactory():MoreSettingsFragment
            {
                return MoreSettingsFragment()
            }
        }

        class LongPressOnKeyShortcutSettings:Params(R.string.preference__long_press_on_keys__title,true,ToolbarStrategy.REGULAR)
        {
            override fun fragmentFactory():LongPressOnKeySettingsFragment
            {
                return LongPressOnKeySettingsFragment()
            }
        }

        class AccessibilityButtonShortcutSettings:Params(R.string.preference__is_accessibility_button_shortcut_enabled__title,true,ToolbarStrategy.REGULAR)
        {
            override fun fragmentFactory():AccessibilityButtonShortcutSettingsFragment
            {
                return AccessibilityButtonShortcutSettingsFragment()
            }
        }

        class FloatingButtonShortcutSettings:Params(R.string.preference__is_floating_button_shortcut_enabled__title,true,ToolbarStrategy.COLLAPSING)
        {
            override fun fragmentFactory():FloatingButtonShortcutSettingsFragment
            {
                return FloatingButtonShortcutSettingsFragment()
            }
        }

        class NotificationShortcutSettings:Params(R.string.preference__is_notification_shortcut_enabled__title,true,ToolbarStrategy.REGULAR)
        {
            override fun fragmentFactory():NotificationShortcutSettingsFragment
            {
                return NotificationShortcutSettingsFragment()
            }
        }

        abstract fun fragmentFactory():Fragment

        // Layout uses this value to pick which layout resource to inflate.
        enum class ToolbarStrategy
        {
            COLLAPSING,
            REGULAR,
        }
    }

    companion object:ContextCompanionWithStart<SettingsActivity,Params>(ActivityIntent.FACTORY)
    {
        override fun getContextClass() = SettingsActivity::class.java

        /**
         * The when is an exhaustive expression over the sealed class, so adding a Params subclass
         * requires a branch here. AppSettings gets FLAG_ACTIVITY_CLEAR_TOP, so an instance already
         * in the task is reused and the activities above it are finished. Every other subclass
         * returns a set holding only 0, which sets no flag bit.
         */
        override fun getFlagsForIntent(params:Params):Set<Int>
        {
            return when (params)
            {
                is Params.AppSettings -> setOf(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                is Params.MoreSettings -> setOf(0)
                is Params.LongPressOnKeyShortcutSettings -> setOf(0)
                is Params.AccessibilityButtonShortcutSettings -> setOf(0)
                is Params.FloatingButtonShortcutSettings -> setOf(0)
                is Params.NotificationShortcutSettings -> setOf(0)
            }
        }
    }

    override fun makeCreated(methodOverload:MethodOverload,contentView:ViewGroup):Created
    {
        return Created(this,contentView)
    }

    override fun makeResumed(methodOverload:MethodOverload,created:Created):Resumed
    {
        return Resumed(created)
    }

    /**
     * Property initializers and init blocks run in declaration order. So params and layout,
     * including the toolbar set as action bar, exist before either init block runs.
     */
    class Created(val activity:SettingsActivity,val contentView:ViewGroup):Closeable
    {
        // analytics
        val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

        // parse intent
        val params = fromIntent(activity.intent)

        // set the layout
        val layout = Layout(contentView,params.toolbarStrategy).apply()
        {
            // This must run before the second init block, whose supportActionBar!! would throw if
            // no toolbar had been set.
            activity.setSupportActionBar(containerView.findViewById<Toolbar>(R.id.detail_toolbar))
        }

        // admob
        init
        {
            MobileAds.initialize(activity,activity.getStringCompat(R.string.admob_id__app))
            // The layout is inflated without being attached, so it only becomes visible here.
            activity.setContentView(layout.containerView)
        }

        // display the settings fragment in fragment_holder
        init
        {
            // configure buttons in action bar
            activity.setTitle(params.titleResId)
            // The up arrow appears only for screens opened from another settings screen, where
            // shouldDisplayUpButton is true.
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(params.shouldDisplayUpButton)

            // add settings fragment to the activity's container
            activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_holder,params.fragmentFactory()).commit()

            // force the FrameLayout holding the fragment to invalidate because sometimes the
            // CollapsingToolbarLayout only scrolls the content upwards behind the toolbar and never
            // makes room for the content without forcing it to invalidate
            layout.containerView.findViewById<FrameLayout>(R.id.fragment_holder).invalidate()
        }

        override fun close()
        {
        }
    }

    class Resumed(created:Created):Closeable
    {
        // send analytics event with current screen
        init
        {
            // The screen name is the localized title string, so the reported name follows the
            // device language. null keeps the default screen class.
            created.firebaseAnalytics.setCurrentScreen(created.activity,created.activity.getStringCompat(created.params.titleResId),null)
        }

        override fun close()
        {
        }
    }

    /**
     * The view is inflated against parent so it gets parent's layout params, but attachToRoot is
     * false. Created adds it later through setContentView.
     */
    class Layout(val parent:ViewGroup,toolbarStrategy:Params.ToolbarStrategy):LayoutContainer
    {
        override val containerView:View = parent.context.layoutInflater.inflate(when (toolbarStrategy)
        {
            Params.ToolbarStrategy.COLLAPSING -> R.layout.activity__settings__collapsing_toolbar
            Params.ToolbarStrategy.REGULAR -> R.layout.activity__settings__regular_toolbar
        },parent,false)
    }
}
