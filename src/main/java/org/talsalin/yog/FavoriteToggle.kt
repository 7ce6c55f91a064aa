package org.talsalin.yog

import androidx.compose.runtime.MutableState

class FavoriteToggle(
    private val checked: Boolean,
    private val store: Store,
    private val app: AppInfo,
    private val tab: MutableState<String>,
) :
    Function0<Unit> {
    override fun invoke() {
        if (tab.value == "home") {
            // On the home tab a favorite is added only below eight; unchecking always passes.
            if (checked || store.favorites.size < 8) store.toggleFavorite(app.pkg)
        } else {
            store.togglePaused(app.pkg)
        }
    }
}

/** Moves the favourite one place up in the home order. */
class MoveUpAction(private val store: Store, private val app: AppInfo) : Function0<Unit> {
    override fun invoke() = store.moveFavorite(app.pkg, -1)
}

/** Moves the favourite one place down in the home order. */
class MoveDownAction(private val store: Store, private val app: AppInfo) : Function0<Unit> {
    override fun invoke() = store.moveFavorite(app.pkg, 1)
}

/** Takes the app off the home screen. */
class RemoveAction(private val store: Store, private val app: AppInfo) : Function0<Unit> {
    override fun invoke() {
        if (app.pkg in store.favorites) store.toggleFavorite(app.pkg)
    }
}
