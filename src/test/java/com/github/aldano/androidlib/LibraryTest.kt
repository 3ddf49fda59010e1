/*
 * Exercises the shared Android library the way the app uses it, under Robolectric: listening to
 * props, RaiiProp replacing and closing its value, pending intents and the intent launcher, the
 * cannot-open-link screen, the alert dialog activity, and BaseActivity's lifecycle. An intent that
 * crosses to another component goes through parceled() before it is read, so params only pass if
 * they survive being written and read back. texts() flattens a view tree into its strings in
 * layout order, and the screen assertions compare that list. Probe logs each value BaseActivity
 * makes and closes, so the lifecycle order can be checked as one list.
 */
package com.github.aldano.androidlib

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.aldano.androidlib.alertdialog.AlertDialogActivity
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.androidlib.core.activity.BaseActivity
import com.github.aldano.androidlib.core.activity.IntentLauncherActivity
import com.github.aldano.androidlib.core.activity.ServiceIntent
import com.github.aldano.lib.closeablegroup.CloseableGroup
import com.github.aldano.lib.optional.Opt
import com.github.aldano.lib.prop.*
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.Urls
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.activity.ShowAccessibilityGuide
import com.github.aldano.multiwindow.app.android.persister.HomePressOnSplitDelayPersister
import com.github.aldano.multiwindow.app.android.service.AppService
import org.joda.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable

@RunWith(RobolectricTestRunner::class)
class LibraryTest
{
    // The application Robolectric gives this test; persisters write through it, and shadowOf(app)
    // reports the activities and services it was asked to start.
    private val app = RuntimeEnvironment.getApplication()

    /** Copied through a Parcel as the system carries it, so its Serializable params are really written and read. */
    private fun Intent.parceled():Intent = Parcel.obtain().let {
        // The position is reset to 0 after writing so that createFromParcel reads from the start
        // of the data; the Parcel is recycled only once the copy exists.
        writeToParcel(it,0)
        it.setDataPosition(0)
        Intent.CREATOR.createFromParcel(it).also {_ -> it.recycle()}
    }

    // Depth-first: a ViewGroup gives its children's texts in child order, a TextView (Button
    // included) its text, and any other view nothing. A dialog laid out as title, message and
    // button therefore yields three strings in that order.
    private fun View.texts():List<String> = if (this is ViewGroup) (0 until childCount).flatMap {getChildAt(it).texts()}
        else listOfNotNull((this as? TextView)?.text?.toString())

    // Each make call logs and returns a Closeable that logs on close, so the log records when
    // BaseActivity makes and closes its created and resumed values.
    class Probe:BaseActivity<Closeable,Closeable>()
    {
        val log = mutableListOf<String>()
        override fun makeCreated(methodOverload:MethodOverload,contentView:ViewGroup):Closeable {log += "created"; return Closeable {log += "created closed"}}
        override fun makeResumed(methodOverload:MethodOverload,created:Closeable):Closeable {log += "resumed"; return Closeable {log += "resumed closed"}}
    }

    @Test
    fun listenRunsAtOnceThenAfterEachChangeUntilClosed()
    {
        // as Enabled listens to a persister and its own DataProp
        val onPreferencesChanged = DataProp(0)
        val seen = mutableListOf<ReadOnlyProp<*,*>?>()
        // The block runs once at once with null, then once with whichever prop changed. Trace:
        // null here, the persister at the set below, the DataProp at the increment, and nothing
        // after close, which gives the expected three entries.
        val listener = listen(listOf(HomePressOnSplitDelayPersister,onPreferencesChanged)) {seen += it}
        HomePressOnSplitDelayPersister.set(app,Duration.millis(300))
        onPreferencesChanged.value += 1
        listener.close()
        HomePressOnSplitDelayPersister.set(app,Duration.millis(500))
        onPreferencesChanged.value += 1
        assertEquals(listOf(null,HomePressOnSplitDelayPersister,onPreferencesChanged),seen)
    }

    @Test
    fun raiiPropClosesTheValueItReplacesAndOnClose()
    {
        // as SplitScreenSessionHandler and FloatingButtonUpdater replace theirs, and Enabled's group closes it
        val log = mutableListOf<String>()
        // Starts empty, so the first setValue has nothing to close.
        val prop = RaiiProp(Opt.of<Closeable>())
        val group = CloseableGroup()
        // The expected log puts "listener closed" before "close 3", so the group closes its
        // members last-added first.
        group += prop
        group += Closeable {log += "listener closed"}
        // Each assignment closes the current value before running the maker: "close 1" comes
        // before "make 2", and "close 2" before "make none".
        prop setValue {log += "make 1"; Opt.of(Closeable {log += "close 1"})}
        prop setValue {log += "make 2"; Opt.of(Closeable {log += "close 2"})}
        // A maker that returns null leaves the prop empty, so nothing is closed for it later.
        prop.mutableNullableValue = {log += "make none"; null}
        assertNull(prop.nullableValue)
        prop.mutableNullableValue = {Closeable {log += "close 3"}}
        group.close()
        assertEquals(listOf("make 1","close 1","make 2","close 2","make none","listener closed","close 3"),log)
        // After the group closes it, the prop holds nothing.
        assertNull(prop.getNullableValue())
    }

    @Test
    fun pendingIntentsCarryTheirParamsAndIntentLauncherStartsTheService()
    {
        val id = 7
        // Only FLAG_UPDATE_CURRENT is passed, yet the result is asserted immutable, so
        // toPendingIntent adds immutability itself.
        val dismiss = AppService.toIntent(AppService.Params.Dismiss(id)).toPendingIntent(app,1,PendingIntent.FLAG_UPDATE_CURRENT)
        assertTrue(dismiss.isImmutable && dismiss.isService)
        // savedIntent is the intent the PendingIntent wraps; it is parceled first so the Dismiss
        // id is read after a real round trip.
        assertEquals(id,(AppService.fromIntent(shadowOf(dismiss).savedIntent.parceled()) as AppService.Params.Dismiss).notificationIdToCancel)
        val openApp = SettingsActivity.toIntent(SettingsActivity.Params.AppSettings()).toPendingIntent(app,2,PendingIntent.FLAG_UPDATE_CURRENT)
        val openAppIntent = shadowOf(openApp).savedIntent.parceled()
        // CLEAR_TOP is tested as a bit of the flags, since other flags may be set alongside it.
        assertTrue(openApp.isImmutable && openAppIntent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(SettingsActivity.fromIntent(openAppIntent) is SettingsActivity.Params.AppSettings)
        // built as AppService's openFaqsPi: an activity that starts the service it carries
        val openFaq = IntentLauncherActivity.toIntent(IntentLauncherActivity.Params.of(ServiceIntent {context ->
            AppService.toIntent(AppService.Params.OpenFaqPage(AppService.Params.Dismiss(id))).toIntent(context)
        })).toPendingIntent(app,3,PendingIntent.FLAG_UPDATE_CURRENT)
        assertTrue(openFaq.isImmutable && openFaq.isActivity)
        // Creating the launcher is enough: it starts the service intent it carries and finishes at
        // once, without being resumed.
        val launcher = Robolectric.buildActivity(IntentLauncherActivity::class.java,shadowOf(openFaq).savedIntent.parceled()).create().get()
        assertTrue(launcher.isFinishing)
        // The started service's params keep the nested Dismiss, so the notification id passes
        // through two levels of params.
        val started = shadowOf(app).nextStartedService
        assertEquals(AppService::class.java.name,started.component!!.className)
        assertEquals(id,(AppService.fromIntent(started) as AppService.Params.OpenFaqPage).dismissNotification!!.notificationIdToCancel)
    }

    @Test
    fun tryOpenLinkOpensTheLinkOrShowsItInItsOwnScreen()
    {
        val url = Urls.officialSite(Urls.OfficialSitePage.FAQ)
        val errors = mutableListOf<Throwable>()
        // With checkActivities on, starting an intent that no activity resolves throws, which is
        // how the first tryOpenLink fails.
        shadowOf(app).checkActivities(true)
        // no app views links: its own screen shows the link, and the error handler is called
        CannotOpenLinkActivity.tryOpenLink(app,url,Intent.FLAG_ACTIVITY_NEW_TASK,defaultAppName = "Title",errorHandler = {errors += it})
        // Exactly one error: the failed view intent, and not the fallback screen's start.
        assertEquals(1,errors.size)
        val fallback = shadowOf(app).nextStartedActivity
        assertEquals(CannotOpenLinkActivity::class.java.name,fallback.component!!.className)
        // setup() runs create, start and resume so the content is laid out before its texts are
        // read; they are the title and then the url.
        val screen = Robolectric.buildActivity(CannotOpenLinkActivity::class.java,fallback.parceled()).setup().get()
        assertEquals(listOf("Title",url),screen.findViewById<View>(android.R.id.content).texts())
        // a browser views it: the link is opened, no error
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW,Uri.parse(url)),
            ResolveInfo().apply {activityInfo = ActivityInfo().apply {packageName = "browser"; name = "browser.Browser"}})
        // Called from the screen itself; the error count stays at 1 below because the view intent
        // now resolves to the registered browser.
        CannotOpenLinkActivity.tryOpenLink(screen,url,title = "Title",onError = {errors += it})
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url,opened.action to opened.dataString)
        assertEquals(1,errors.size)
    }

    @Test
    fun alertDialogButtonHandsTheActivityToItsCallback()
    {
        // as ServiceEnabledChangeListener starts it
        val texts = listOf(R.string.app__title,R.string.activity__guide_dialog__description,R.string.activity__guide_dialog__button_text).map {app.getString(it)}
        // Started from the application context; the started intent is read back and parceled, so
        // the callback object must survive a parcel.
        AlertDialogActivity.start(app,AlertDialogActivity.Params(styleRes = R.style.AppTheme_Dialog,title = texts[0],message = texts[1],
            buttonText = texts[2],callback = ShowAccessibilityGuide))
        // The texts read title, message and button text, which is why the button is the third
        // child of the first content child.
        val dialog = Robolectric.buildActivity(AlertDialogActivity::class.java,shadowOf(app).nextStartedActivity.parceled()).setup().get()
        val content = dialog.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(texts,content.texts())
        (content.getChildAt(0) as ViewGroup).getChildAt(2).let {it as Button}.performClick()
        // The click hands the activity to ShowAccessibilityGuide, which starts the accessibility
        // settings, and the dialog then finishes.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,shadowOf(app).nextStartedActivity.action)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun baseActivityClosesWhatItMade()
    {
        // Trace: setup makes "created" and "resumed"; the first pause closes the resumed value;
        // resume makes a new one; the second pause closes it; destroy closes the created value
        // last.
        val controller = Robolectric.buildActivity(Probe::class.java).setup().pause().resume().pause().stop().destroy()
        assertEquals(listOf("created","resumed","resumed closed","resumed","resumed closed","created closed"),controller.get().log)
    }
}
