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
