/*
 * Runs an Android accessibility service whose state is split into three layers, Created, Enabled
 * and Bound, each held by its own RaiiInstanceManager. Created is opened in onCreate and closed in
 * onDestroy; it owns the preferences, analytics and PendingIntents, and handles every command that
 * arrives through onStartCommand as a serialized Params value. Enabled and Bound are opened in
 * onServiceConnected, Enabled first because Bound is built from it, and closed in reverse order in
 * onUnbind. Bound turns the user's settings into a list of LifecycleStrategy objects and forwards
 * accessibility and key events to them. Created's window helpers walk the accessibility node tree
 * to detect a split-screen divider and to collect window data.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.androidlib.core.activity.ContextCompanionWithStart
import com.github.aldano.androidlib.core.activity.IntentLauncherActivity
import com.github.aldano.androidlib.core.activity.ServiceIntent
import com.github.aldano.androidlib.core.exhaustive
import com.github.aldano.androidlib.core.clipboardManager
import com.github.aldano.androidlib.core.notificationManager
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.core.postOnUiThread
import com.github.aldano.lib.closeablegroup.CloseableGroup
import com.github.aldano.lib.optional.Opt
import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.RaiiProp
import com.github.aldano.lib.prop.listen
import com.github.aldano.lib.prop.value
import com.github.aldano.multiwindow.app.android.AutoIncrementedInts
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.Urls
import com.github.aldano.multiwindow.app.android.WindowInfo
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.activity.SettingsFragment
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import com.google.firebase.analytics.FirebaseAnalytics

import io.fabric.sdk.android.Fabric

import java.io.Closeable
import java.io.Serializable
import java.util.Stack

/**
 * Each system callback is handed to whichever layer object is currently open; the safe calls mean
 * callbacks that arrive while a layer is absent are dropped.
 */
class AppService:AccessibilityService(),DoLog {

    /**
     * Holds the Created layer from onCreate until onDestroy.
     */
    private val createdRaiiManager =
        RaiiInstanceManager<Created>()

    /**
     * Holds the Bound layer while the system is connected; it is also reopened by a RestartService
     * command.
     */
    private val boundRaiiManager =
        RaiiInstanceManager<Bound>()

    /**
     * Holds the Enabled layer between onServiceConnected and onUnbind; RestartService uses its
     * presence to tell whether the service is connected.
     */
    private val enabledRaiiManager =
        RaiiInstanceManager<Enabled>()

    override fun onCreate() {
        super.onCreate()
        // Created must exist before any connection or command, because onServiceConnected
        // dereferences it with !!.
        createdRaiiManager.open {Created(this)}
    }

    override fun onDestroy() {
        createdRaiiManager.close()
        super.onDestroy()
    }

    override fun onStartCommand(intent:Intent, flags:Int, startId:Int):Int {
        // The whole command is handled synchronously inside Created.onStartCommand.
        createdRaiiManager.raiiObject?.onStartCommand(intent)
        // The command is fully handled by now, so the start request is released at once;
        // stopSelf(startId) only stops the started state if no newer start has arrived since.
        stopSelf(startId)
        return START_REDELIVER_INTENT or START_STICKY
    }

    override fun onServiceConnected() {
        // The system calls onCreate before connecting, so Created is already open here; the !!
        // throws only if that order is broken.
        val created = createdRaiiManager.raiiObject!!
        // Enabled is opened first because the Bound constructor takes it as its only argument.
        val enabled = enabledRaiiManager.open {Enabled(created,this)}
        boundRaiiManager.open {Bound(enabled)}
    }

    override fun onUnbind(intent:Intent?):Boolean {
        // Closes in the reverse of the opening order, so the strategies stop before Enabled
        // removes its listeners and the window-retrieval flag.
        boundRaiiManager.close()
        enabledRaiiManager.close()
        // Returning false means onRebind is not used; a later connection goes through
        // onServiceConnected again.
        return false
    }

    override fun onAccessibilityEvent(event:AccessibilityEvent) {
        boundRaiiManager.raiiObject?.onAccessibilityEvent(event)
    }

    override fun onKeyEvent(event:KeyEvent):Boolean {
        // With no Bound layer open the key is reported as not consumed, so the system handles it
        // normally.
        return boundRaiiManager.raiiObject?.onKeyEvent(event) ?: false
    }

    override fun onInterrupt() {
        // do nothing here...
    }

    /**
     * Implementations registered in the companion's accessibilityEventListener set receive every
     * event that Bound receives, after its strategies.
     */
    interface AccessiblityEventListener {
        fun onAccessibilityEvent(event:AccessibilityEvent)
    }

    /**
     * Every command the service accepts, carried as a Serializable inside an intent built by
     * toIntent and decoded by fromIntent; onStartCommand dispatches on the subclass.
     */
    sealed class Params:Serializable {
        /**
         * source which triggered the service to attempt to toggle into or out
         * of split screen mode.
         */
        class ToggleSplitScreenMode(val source:Source):Params() {
            /**
             * toString returns the simple class name, so a Shortcut source prints as "Shortcut".
             */
            sealed class Source:Serializable {
                override fun toString():String = this::class.simpleName!!
                /**
                 * toString puts the ware name before the class name: Back(Hard()) prints as
                 * "HardBack" and Home(Soft()) as "SoftHome".
                 */
                sealed class Navigation(val ware:Ware):Source() {
                    sealed class Ware:Serializable {
                        override fun toString():String = this::class.simpleName!!
                        class Soft:Ware()
                        class Hard:Ware()
                    }
                    override fun toString():String = ware.toString()+super.toString()

                    /**
                     * viewId is a plain constructor parameter, not a property, so it is not stored
                     * and is not part of toString.
                     */
                    class Custom(viewId:String, ware:Ware):Navigation(ware)
                    class Home(ware:Ware):Navigation(ware)
                    class Back(ware:Ware):Navigation(ware)
                    class Overview(ware:Ware):Navigation(ware)
                }
                /**
                 * Triggers that are not navigation buttons; each prints only its own class name.
                 */
                class Shortcut:Source()
                class FloatingButton:Source()
                class Accessibility:Source()
                class Notification:Source()
                class QuickSettingTile:Source()
            }
        }

        /**
         * sent after a delay to follow up on whether the request to toggle
         * split screen mode took effect.
         */
        class SplitScreenFollowUp(val source:ToggleSplitScreenMode.Source):Params()
        /**
         * Started by Created's custom-button listener so that Bound is rebuilt with the current
         * set of custom view ids.
         */
        class RestartService:Params()
        /**
         * Only ever writes false, and only when no Enabled layer is open.
         */
        class UpdateIsServiceEnabledByOs:Params()
        /**
         * Stores the troubleshooting-notification preference and can optionally chain a Dismiss.
         */
        class ShouldShowTroubleshootingFeatures(val dismissNotification:Dismiss?,val shouldShow:Boolean):Params()
        class OpenFaqPage(val dismissNotification:Dismiss?):Params()
        class OpenStoreListing(val dismissNotification:Dismiss?):Params()
        /**
         * Cancels the notification with this id through the notification manager.
         */
        class Dismiss(val notificationIdToCancel:Int):Params()
        class OpenQuickSettingTiles:Params()
        /**
         * Copies a dump of the current windows to the clipboard and shows it in a toast.
         */
        class SendWindowInfo:Params()
    }

    /**
     * Lives for the whole service lifetime; Enabled and Bound reach preferences, analytics and the
     * service itself through it.
     */
    class Created(
        internal val appService:AppService
    ):Closeable,DoLog {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(appService)
        val userPreferences = SettingsFragment.getPreferences(appService)
        /**
         * Read and written by Enabled and by onStartCommand; closed in close() together with
         * userPreferences.
         */
        val osPreferences = getMutablePreferences(appService)

        /**
         * number of successful split screen events before we ask the user for
         * a review of the app.
         */
        internal val successfulSplitScreenCountBeforeAskingForReview = 20

        /**
         * wait for [waitForSplitScreenToActivateTimeoutMillis] milliseconds
         * before attempting to perform a followup on whether the request to
         * split the screen was successful.
         */
        private val waitForSplitScreenToActivateTimeoutMillis = 1000L

        /**
         * Hands out a distinct request code for each PendingIntent kind. PendingIntents with equal
         * intents and equal request codes are treated as the same one, so distinct codes stop the
         * kinds from replacing each other's extras under FLAG_UPDATE_CURRENT.
         */
        private val autoIncrementedInts = AutoIncrementedInts()

        /**
         * The function-typed intents take the id of the notification to cancel. Their request code
         * is fixed per kind, so a later call with a different id updates the extras of the same
         * PendingIntent instead of creating a new one.
         */
        val openFaqsPi:(Int)->PendingIntent
        val disableTroubleshootingFeaturesPi:(Int)->PendingIntent
        val toggleSplitScreenPi:PendingIntent
        val openAppPi:PendingIntent
        val openStoreListingPi:(Int)->PendingIntent
        val dismissNotification:(Int)->PendingIntent

        val accessibilityServiceController:SplitScreenSessionHandler.AccessibilityServiceController

        /**
         * Whenever the persisted custom button view ids change, a RestartService command is sent
         * so that Bound rebuilds its CustomButtonShortcut strategies.
         */
        private val customButtonsListener =
            listen(listOf(ListeningCustomButtonViewIdsPersister)) {
                start(appService,Params.RestartService())
            }

        init {
            // The request code is taken once, outside the lambda, so every call reuses the same
            // code.
            val faqsRequestId = autoIncrementedInts.nextInt()
            // The service intent is wrapped in an IntentLauncherActivity intent; the ServiceIntent
            // block builds the real service intent from the context given to it when it runs.
            openFaqsPi = f@{ notificationIdToCancel:Int ->
                return@f IntentLauncherActivity.toIntent(IntentLauncherActivity.Params.of(ServiceIntent {context ->
                    toIntent(Params.OpenFaqPage(Params.Dismiss(notificationIdToCancel))).toIntent(context)
                })).toPendingIntent(appService,faqsRequestId,PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val disableRequestId = autoIncrementedInts.nextInt()
            // Targets the service directly and sets shouldShow to false while dismissing the given
            // notification.
            disableTroubleshootingFeaturesPi = f@{ notificationIdToCancel:Int ->
                return@f toIntent(Params.ShouldShowTroubleshootingFeatures(
                    dismissNotification = Params.Dismiss(notificationIdToCancel),
                    shouldShow = false
                )).toPendingIntent(appService,disableRequestId,PendingIntent.FLAG_UPDATE_CURRENT)
            }
            // The Notification source is recorded so the follow-up knows which trigger started the
            // split.
            toggleSplitScreenPi = toIntent(Params.ToggleSplitScreenMode(Params.ToggleSplitScreenMode.Source.Notification()))
                .toPendingIntent(appService,autoIncrementedInts.nextInt(),PendingIntent.FLAG_UPDATE_CURRENT)

            openAppPi = SettingsActivity.toIntent(SettingsActivity.Params.AppSettings())
                .toPendingIntent(appService,autoIncrementedInts.nextInt(),PendingIntent.FLAG_UPDATE_CURRENT)

            // Built the same way as openFaqsPi, but its command opens the store listing.
            val storeRequestId = autoIncrementedInts.nextInt()
            openStoreListingPi = f@{ notificationIdToCancel:Int ->
                return@f IntentLauncherActivity.toIntent(IntentLauncherActivity.Params.of(ServiceIntent {context ->
                    toIntent(Params.OpenStoreListing(Params.Dismiss(notificationIdToCancel))).toIntent(context)
                })).toPendingIntent(appService,storeRequestId,PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val dismissRequestId = autoIncrementedInts.nextInt()
            // Cancels only the notification whose id is passed in.
            dismissNotification = f@{ notificationIdToCancel:Int ->
                return@f toIntent(Params.Dismiss(notificationIdToCancel))
                    .toPendingIntent(appService,dismissRequestId,PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // Firebase/Crashlytics
            Fabric.with(appService, Crashlytics())

            // accessibility services
            this.accessibilityServiceController = AppServiceCreatedAccessibilityServiceController(this)
        }

        /**
         * The custom-button listener is closed first, so its callback cannot send RestartService
         * while the preferences are being closed.
         */
        override fun close() {
            customButtonsListener.close()
            osPreferences.close()
            userPreferences.close()
        }

        fun onStartCommand(intent:Intent) {
            // Decodes the Params that toIntent put into the intent.
            val params = fromIntent(intent)
            when (params) {
                is Params.ToggleSplitScreenMode -> { // request the split, and start a timer for followup
                    // If no Bound layer is open the split request is skipped, but the follow-up
                    // below is still scheduled and also does nothing when it arrives.
                    appService.boundRaiiManager.raiiObject
                        ?.splitScreenSessionHandler
                        ?.onSplitRequested(appService,accessibilityServiceController)

                    // After 1000 ms the follow-up is sent through start, so it comes back through
                    // onStartCommand carrying the original source.
                    postOnUiThread(waitForSplitScreenToActivateTimeoutMillis) {
                        start(appService,Params.SplitScreenFollowUp(params.source))
                    }
                }
                is Params.SplitScreenFollowUp -> {
                    appService.boundRaiiManager.raiiObject
                        ?.splitScreenSessionHandler
                        ?.onTimeout(accessibilityServiceController,params.source)
                }
                is Params.RestartService -> {
                    // Bound is only reopened while Enabled exists, that is while the system is
                    // connected; otherwise the command is ignored.
                    appService.enabledRaiiManager.raiiObject?.let {enabled ->
                        appService.boundRaiiManager.open {Bound(enabled)}
                    }
                }
                is Params.UpdateIsServiceEnabledByOs -> {
                    // Only a false value is written here; true is written by the Enabled init
                    // block.
                    if (appService.enabledRaiiManager.raiiObject == null) {
                        osPreferences.preference__is_service_enabled_by_os = false
                    } else {}
                }
                is Params.ShouldShowTroubleshootingFeatures -> {
                    osPreferences.preference__should_show_troubleshooting_notification = params.shouldShow
                    // The dismissal is sent as a separate start, so the notification is cancelled
                    // in a later onStartCommand.
                    params.dismissNotification?.let {start(appService,it)}
                }
                is Params.OpenFaqPage -> {
                    // The settings screen is opened first, then the FAQ page is opened in a new
                    // task.
                    SettingsActivity.start(appService,SettingsActivity.Params.AppSettings())
                    CannotOpenLinkActivity.tryOpenLink(
                        appService,
                        Urls.officialSite(Urls.OfficialSitePage.FAQ),
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                        defaultAppName = appService.getStringCompat(R.string.app__title),
                        errorHandler = {}
                    )
                    params.dismissNotification?.let {start(appService,it)}
                }
                is Params.OpenStoreListing -> {
                    CannotOpenLinkActivity.tryOpenLink(
                        appService,
                        Urls.playStore(appService),
                        Intent.FLAG_ACTIVITY_NEW_TASK,
                        defaultAppName = appService.getStringCompat(R.string.app__title),
                        errorHandler = {}
                    )
                    // The thank-you toast appears whether or not the link could be opened.
                    Toast.makeText(appService,R.string.notification__rate_app__action__rate_app__thanks,Toast.LENGTH_LONG).show()
                    params.dismissNotification?.let {start(appService,it)}
                }
                is Params.Dismiss -> {
                    appService.notificationManager.cancel(params.notificationIdToCancel)
                }
                is Params.OpenQuickSettingTiles -> { // open notification shade and quick settings tiles
                    appService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS)
                }
                is Params.SendWindowInfo -> {
                    // Windows are collected in two ways: the windows owned by every node reachable
                    // from each root, and the service's own window list.
                    val windows = appService.windows
                    val finalWindows = windows
                        .asSequence()
                        .mapNotNull f@{
                            // Each accessibility query is wrapped because it may throw; a failure
                            // is logged and the item is skipped.
                            return@f ignoreAndLogException(null) {
                                it.root // could be null
                            }
                        }
                        .flatMap f@{
                            return@f ignoreAndLogException(emptySequence()) {
                                it.descendants
                            }
                        }
                        .mapNotNull f@{ node ->
                            return@f ignoreAndLogException(null) {
                                node.window // could be null
                            }
                        }
                        .plus(appService.windows.filterNotNull()) // make sure to also add the original ones discovered by windows property just in case it found some the other way did not
                        .toSet()
                    // The first section lists the raw window list exactly as returned, before any
                    // filtering.
                    val windowsString = windows.joinToString("\n", prefix = "windows: \n")
                    val finalWindowsString = finalWindows.joinToString("\n",prefix = "final windows: \n")
                    val infoString = windowsString + "\n\n" + finalWindowsString
                    // Replaces whatever the clipboard held with the combined dump.
                    appService.clipboardManager.primaryClip = ClipData.newPlainText(
                        appService.getStringCompat(R.string.preference__version__clipboard_label),
                        infoString
                    )
                    // The whole dump is passed into the formatted toast text as well.
                    Toast.makeText(appService,appService.getStringCompat(R.string.preference__version__copied_to_clipboard,infoString),Toast.LENGTH_LONG).show()
                }
            }.exhaustive()
        }

        /**
         * returns true if the screen is split, false otherwise.
         */
        fun isScreenSplit():Boolean {
            // Walks every node under every window root and stops at the first node whose window is
            // a split-screen divider. An empty window list returns false, and a node whose check
            // throws counts as false.
            return appService
                .windows
                .asSequence()
                .mapNotNull f@{
                    return@f ignoreAndLogException(null) {
                        it.root
                    }
                }
                .flatMap f@{
                    return@f ignoreAndLogException(emptySequence()) {
                        it.descendants
                    }
                }
                .any f@{
                    return@f ignoreAndLogException(false) {
                        it.window?.type == AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER
                    }
                }
        }

        /**
         * Uses the same traversal as isScreenSplit but keeps each node's window. Nothing removes
         * repeats, so a window containing 5 nodes yields 5 WindowInfo entries.
         */
        fun getWindowInfo():List<WindowInfo> {
            return appService
                .windows
                .asSequence()
                .mapNotNull f@{
                    return@f ignoreAndLogException(null) {
                        it.root
                    }
                }
                .flatMap f@{
                    return@f ignoreAndLogException(emptySequence()) {
                        it.descendants
                    }
                }
                .mapNotNull f@{
                    return@f ignoreAndLogException(null) {
                        it.window
                    }
                }
                .map(AppServiceCreatedWindowInfoMapper)
                .toList()
        }

        /**
         * Catches every Throwable, including Errors, logs it without crashing, and returns
         * result in its place.
         */
        internal fun <R> ignoreAndLogException(result:R, block:()->R):R {
            // Throwable is caught, so Errors such as stack overflow from deep recursion become the
            // fallback value as well.
            return try { block() } catch (exception:Throwable) {
                logExceptionSilently(exception)
                result
            }
        }

        /**
         * Makes the private descendants extension available elsewhere in the module.
         */
        internal fun getDescendants(node:AccessibilityNodeInfo) = node.descendants

        /**
         * Pre-order walk: the node itself, then each child's descendants in order. For a root with
         * children A (which has child A1) and B, it yields root, A, A1, B. Deeper levels are only
         * visited as the sequence is consumed.
         */
        private val AccessibilityNodeInfo.descendants:Sequence<AccessibilityNodeInfo>
            get() = sequenceOf(this) + children.flatMap {it.descendants}

        /**
         * The direct children are fetched eagerly into a list; a child that is null or whose
         * getChild call throws is dropped without logging.
         */
        private val AccessibilityNodeInfo.children:Sequence<AccessibilityNodeInfo>
            get() = (0 until childCount)
                .mapNotNull {
                    try {
                        getChild(it)
                    } catch (exception:Throwable) {
                        null
                    }
                }
                .asSequence()
    }

    /**
     * Exists only while the system is connected; it sets the service flags and preferences and
     * owns the floating button.
     */
    class Enabled(
        val created:Created,
        val appService:AppService
    ):Closeable {
        /**
         * Without this flag the service's windows list is not populated, and every window helper
         * in Created would see no windows.
         */
        private val accessibilityFlags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        /**
         * Everything registered here is closed together, first thing in close().
         */
        val thingsToClose = CloseableGroup()

        init {
            // set service properties
            appService.serviceInfo = appService.serviceInfo.also {
                it.flags = it.flags or accessibilityFlags
            }
            // Bound requires this to be true, together with the user's toggle, before it adds any
            // strategy.
            created.osPreferences.preference__is_service_enabled_by_os = true
            if (created.userPreferences.preference__should_open_settings_app_on_next_service_enabled_by_os) {
                SettingsActivity.start(appService,SettingsActivity.Params.AppSettings(),Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // set firebase analytics
            created.firebaseAnalytics.logEvent(appService.getStringCompat(R.string.firebase_event__service_state__key),Bundle().apply {
                putString("value",appService.getStringCompat(R.string.firebase_event__service_state__enabled)) // preset value
            })

            // notify bound raii object of preference changes
            val onPreferencesChanged = DataProp(0)
            val notifyOnPreferencesChangedListener:()->Unit = {onPreferencesChanged.value += 1}
            created.osPreferences.listeners += notifyOnPreferencesChangedListener
            created.userPreferences.listeners += notifyOnPreferencesChangedListener
            // Undoes both registrations when the group is closed, so no listener outlives this
            // layer.
            thingsToClose += Closeable {
                created.osPreferences.listeners -= notifyOnPreferencesChangedListener
                created.userPreferences.listeners -= notifyOnPreferencesChangedListener
            }

            // manage floating button
            val floatingButton = RaiiProp(Opt.of<CloseableWithData>())
            thingsToClose += floatingButton
            // FloatingButtonUpdater rebuilds the button whenever the button settings or any
            // preference change and the mode it should show differs.
            thingsToClose += listen(listOf(FloatingButtonPersister,onPreferencesChanged),FloatingButtonUpdater(this,floatingButton))
        }

        /**
         * Listeners and the floating button are closed before the flag and the preference are
         * reset.
         */
        override fun close() {
            thingsToClose.close()
            created.osPreferences.preference__is_service_enabled_by_os = false
            appService.serviceInfo = appService.serviceInfo?.also {
                // The AND with the inverted flag clears only that one bit and keeps every other
                // flag as it was. The safe call skips this step if serviceInfo is null.
                it.flags = it.flags and accessibilityFlags.inv()
            }
            created.firebaseAnalytics.logEvent(appService.getStringCompat(R.string.firebase_event__service_state__key),Bundle().apply {
                putString("value",appService.getStringCompat(R.string.firebase_event__service_state__disabled)) // preset value
            })
        }
    }

    /**
     * manages the lifecycle of all the lifecycle strategies that the service
     * should have at any one time.
     */
    class Bound(
        val enabled:Enabled
    ):Closeable,LifecycleStrategy,DoLog {

        /**
         * close() pops and closes entries until the stack is empty.
         */
        private val thingsToClose = Stack<Closeable>()
        /**
         * Events reach the strategies in insertion order, and close() shuts them down in reverse
         * order.
         */
        private val lifecycleStrategies:MutableList<LifecycleStrategy> = ArrayList()
        /**
         * Created.onStartCommand reaches this handler through boundRaiiManager to request a split
         * and to check it after the timeout.
         */
        val splitScreenSessionHandler = SplitScreenSessionHandler()

        init {
            // declare local vals
            val essentialChecksPass =
                enabled.created.osPreferences.preference__is_service_enabled_by_os &&
                    enabled.created.userPreferences.preference__is_service_enabled_by_user

            // manage notification shortcut
            if (essentialChecksPass && enabled.created.userPreferences.preference__is_notification_shortcut_enabled) {
                lifecycleStrategies += NotificationShortcut(enabled)
            }

            // manage accessibility button shortcut
            if (essentialChecksPass && enabled.created.userPreferences.preference__is_accessibility_button_shortcut_enabled) {
                // The accessibility button shortcut is added only on Android O (API 26) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lifecycleStrategies += AccessibilityButtonShortcut(enabled)
                }
            }

            // manage overview button shortcut
            if (essentialChecksPass && enabled.created.userPreferences.preference__is_overview_button_shortcut_enabled) {
                // Each system button gets a hardware strategy, built from Enabled, and a software
                // strategy, built from the service.
                lifecycleStrategies += HardwareSystemButtonShortcut.OverviewButtonShortcut(enabled)
                lifecycleStrategies += SoftwareSystemButtonShortcut.OverviewButtonShortcut(enabled.appService)
            }

            // manage home button shortcut
            if (essentialChecksPass && enabled.created.userPreferences.preference__is_home_button_shortcut_enabled) {
                lifecycleStrategies += HardwareSystemButtonShortcut.HomeButtonShortcut(enabled)
                lifecycleStrategies += SoftwareSystemButtonShortcut.HomeButtonShortcut(enabled.appService)
            }

            // manage back button shortcut
            if (essentialChecksPass && enabled.created.userPreferences.preference__is_back_button_shortcut_enabled) {
                lifecycleStrategies += HardwareSystemButtonShortcut.BackButtonShortcut(enabled)
                lifecycleStrategies += SoftwareSystemButtonShortcut.BackButtonShortcut(enabled.appService)
            }

            // manage custom button shortcut
            run {
                if (essentialChecksPass) {
                    // One CustomButtonShortcut per persisted view id; an empty list adds none.
                    val buttonsToListenTo = ListeningCustomButtonViewIdsPersister
                        .get(enabled.appService)
                        .map {SoftwareSystemButtonShortcut.CustomButtonShortcut(enabled.appService,it)}
                    lifecycleStrategies += buttonsToListenTo
                }
            }

            // manage split screen
            run {
                if (essentialChecksPass) {
                    // Added last, so it sees each event after every shortcut.
                    lifecycleStrategies += DelegateToSplitScreenSessionHandler(splitScreenSessionHandler,enabled)
                }
            }
        }

        override fun close() {
            // The split-screen handler is closed before the strategies, even though its delegate
            // is the last strategy.
            splitScreenSessionHandler.close()
            lifecycleStrategies
                .asReversed()
                .forEach {it.close()}
            // The sequence ends when pop throws on an empty stack, because runCatching turns that
            // into null.
            generateSequence { runCatching {thingsToClose.pop()}.getOrNull() }
                .forEach {it.close()}
        }

        override fun onAccessibilityEvent(event:AccessibilityEvent) {
            // The strategies are called first, then the global listeners in the order they were
            // registered.
            lifecycleStrategies.forEach {it.onAccessibilityEvent(event)}
            accessibilityEventListener.forEach {it.onAccessibilityEvent(event)}
        }

        override fun onKeyEvent(event:KeyEvent):Boolean {
            // any stops at the first strategy that returns true, so later strategies never see a
            // key that has already been consumed.
            return lifecycleStrategies.any {it.onKeyEvent(event)}
        }
    }

    /**
     * Both callbacks default to no-ops, so a strategy overrides only what it needs, plus close.
     */
    interface LifecycleStrategy:Closeable {
        fun onAccessibilityEvent(event:AccessibilityEvent) = Unit
        fun onKeyEvent(event:KeyEvent):Boolean = false
    }

    companion object:ContextCompanionWithStart<AppService,Params>(ServiceIntent.FACTORY) {
        override fun getContextClass() = AppService::class.java

        /**
         * Shared by every service instance; the LinkedHashSet keeps registration order and ignores
         * duplicate registrations.
         */
        val accessibilityEventListener:MutableSet<AccessiblityEventListener> = LinkedHashSet()

        private fun getMutablePreferences(context:Context):OsPreferences.Mutable {
            // The file is named after this companion object's qualified class name, so every
            // caller reads the same preferences.
            val sharedPreferences = context.getSharedPreferences(this::class.qualifiedName,Context.MODE_PRIVATE)
            return OsPreferences.Mutable(context,sharedPreferences)
        }

        /**
         * Returns a new Mutable instance on each call, exposed only as the read-only OsPreferences
         * type.
         */
        fun getPreferences(context:Context):OsPreferences {
            return getMutablePreferences(context)
        }
    }
}
