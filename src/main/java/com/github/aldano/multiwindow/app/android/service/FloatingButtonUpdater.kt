/*
 * Rebuilds or removes the floating button whenever it is invoked, so it can serve as a listener on
 * any property. It first works out the desired mode from the service and preference state, and
 * returns early if the stored button already has that mode. Otherwise it stores a new value in
 * previousFloatingButton. For OFF that value is AppServiceEnabledNullLambda. For either toggle
 * mode it is a freshly inflated button wired to size, orientation, color and position listeners
 * and to a touch handler, with all of them gathered in one CloseableGroup returned together with
 * the mode.
 */
package com.github.aldano.multiwindow.app.android.service

import android.widget.ImageView
import com.github.aldano.androidlib.core.getDrawableCompat
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.androidlib.screenmeasurer.ScreenMeasurer
import com.github.aldano.androidlib.touchlisteners.AbstractTouchListener
import com.github.aldano.androidlib.touchlisteners.DefaultTouchSessionFactory
import com.github.aldano.androidlib.touchlisteners.PrimaryPointerFilterTouchListener
import com.github.aldano.androidlib.touchlisteners.TouchHandler
import com.github.aldano.lib.closeablegroup.CloseableGroup
import com.github.aldano.lib.optional.Opt
import com.github.aldano.lib.prop.RaiiProp
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.listen
import com.github.aldano.lib.prop.mutableNullableValue
import com.github.aldano.lib.prop.nullableValue
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonBackgroundColorPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonForegroundColorPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPositionPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonSizePersister

class FloatingButtonUpdater(
    val enabled:AppService.Enabled,
    private val previousFloatingButton:RaiiProp<CloseableWithData>)
    :(ReadOnlyProp<*,*>?) -> Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        val newValue = getNewValue()
        // Comparing with the stored data avoids tearing down and recreating an identical button,
        // for example when a preference change leaves the mode at TAP_TO_TOGGLE.
        if (previousFloatingButton.nullableValue?.data == newValue) return
        previousFloatingButton.mutableNullableValue =
            when (newValue)
            {
                FloatingButtonPersister.Value.OFF -> AppServiceEnabledNullLambda
                FloatingButtonPersister.Value.TAP_TO_TOGGLE,
                FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE ->
                {
                    // this and every listener below are registered in thingsToClose, which the value
                    // returned from this branch closes with the button when the mode changes.
                    val thingsToClose = CloseableGroup()
                    // Each button gets its own ScreenMeasurer, and the orientation listener
                    // registered below watches that measurer's orientation property.
                    val screenMeasurer = ScreenMeasurer(enabled.appService)
                        .also {thingsToClose += it}
                    // The size listener and the orientation listener below both receive this
                    // strategy, which is also the one the FloatingButton is built with.
                    val floatingButtonStrategy = AppServiceEnabledFloatingButtonStrategy(screenMeasurer)

                    // listen for size changes
                    thingsToClose += listOf(FloatingButtonSizePersister).listen(AppServiceEnabledFloatingButtonSizeListener(this,floatingButtonStrategy))

                    // listen for orientation changes
                    thingsToClose += listOf(screenMeasurer.orientation).listen(
                        AppServiceEnabledScreenDimensionsListener(floatingButtonStrategy,screenMeasurer))

                    // inflate button view and listen for color changes
                    val layout = enabled.appService.layoutInflater.inflate(R.layout.layout__floating_button,null) as ImageView
                    layout.setImageDrawable(enabled.appService.getDrawableCompat(R.drawable.ic_app_inset_2))
                    // Foreground and background colors are applied to the same ImageView by two
                    // separate listeners, one for each color persister.
                    thingsToClose += listOf(FloatingButtonForegroundColorPersister).listen(AppServiceEnabledForegroundColorListener(this,layout))
                    thingsToClose += listOf(FloatingButtonBackgroundColorPersister).listen(AppServiceEnabledBackgroundColorListener(this,layout))

                    // create button
                    val floatingButton = FloatingButton(
                        layout,
                        floatingButtonStrategy,
                        FloatingButtonPositionPersister.get(enabled.appService))

                    // listen for position changes
                    thingsToClose += listOf(floatingButton.portraitModePositionAsScalar).listen(AppServiceEnabledPositionListener(this,floatingButton))

                    // create touch handler
                    val toggleSplitScreenModeAction = AppServiceEnabledToggleSplitScreenModeAction(this)
                    // Both modes put this noop drag action in the fourth slot and dragToMoveButton
                    // in the sixth.
                    val noopDragAction = AppServiceEnabledNoopDragAction()
                    // The two modes differ only in where the toggle action sits: the first slot
                    // for TAP_TO_TOGGLE and the third for LONG_PRESS_TO_TOGGLE. All the other
                    // slots match.
                    val actions = when (newValue)
                    {
                        FloatingButtonPersister.Value.TAP_TO_TOGGLE ->
                            TouchHandler.Actions(
                            Opt.of(toggleSplitScreenModeAction),
                            Opt.of(),
                            Opt.of(),
                            Opt.of(noopDragAction),
                            Opt.of(),
                            Opt.of(floatingButton.dragToMoveButton))
                        FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE ->
                            TouchHandler.Actions(
                            Opt.of(),
                            Opt.of(),
                            Opt.of(toggleSplitScreenModeAction),
                            Opt.of(noopDragAction),
                            Opt.of(),
                            Opt.of(floatingButton.dragToMoveButton))
                        // The outer when already handled OFF, so this branch only makes the when
                        // expression exhaustive and is never taken.
                        FloatingButtonPersister.Value.OFF -> return
                    }
                    // Touches pass through a primary-pointer filter before reaching the
                    // TouchHandler. Its sessions use the OS timeouts and the actions chosen above.
                    floatingButton.rootView.setOnTouchListener(AbstractTouchListener(PrimaryPointerFilterTouchListener(
                        TouchHandler(
                            DefaultTouchSessionFactory(actions,DefaultTouchSessionFactory.OsTimeouts())
                    ))))

                    // return a disposable
                    AppServiceEnabledCloseableWithDataFactory(newValue,floatingButton,thingsToClose)
                }
            }
    }

    /**
     * gets floating button ui state during this application's runtime.
     */
    private fun getNewValue():FloatingButtonPersister.Value
    {
        // The checks run in order, and the first one that fails forces OFF. The persisted mode is
        // used only when all three pass; for example, a service enabled by the OS but disabled by
        // the user yields OFF even if TAP_TO_TOGGLE is stored.
        return when
        {
            !AppServiceEnabledIsServiceEnabled() -> FloatingButtonPersister.Value.OFF
            !enabled.created.osPreferences.preference__is_service_enabled_by_os -> FloatingButtonPersister.Value.OFF
            !enabled.created.userPreferences.preference__is_service_enabled_by_user -> FloatingButtonPersister.Value.OFF
            else -> FloatingButtonPersister.get(enabled.appService)
        }
    }
}
