package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

/**
 * Reads go through current, which prefers an explicitly provided owner and otherwise looks one up
 * from the hosting view. With compositionLocalOf, only composables that read the value recompose
 * when a provider changes it.
 */
object ViewModelStoreOwnerLocal {

    /**
     * CompositionLocal that provides a [ViewModelStoreOwner].
     *
     * Its default value is `null`; [current] then falls back to the owner found from [LocalView].
     */
    @JvmField
    val LocalViewModelStoreOwner: ProvidableCompositionLocal<ViewModelStoreOwner?> =
        compositionLocalOf { null }

    /**
     * The provided [ViewModelStoreOwner], or the one found from [LocalView] when none is provided.
     *
     * You can override the current value for this local by using [provideViewModelStoreOwner].
     */
    @get:Composable
    val current: ViewModelStoreOwner?
        get() = LocalViewModelStoreOwner.current ?: LocalView.current.findViewTreeViewModelStoreOwner()

    /**
     * Associates a [LocalViewModelStoreOwner] key to a value in a call to
     * [CompositionLocalProvider].
     */
    fun provideViewModelStoreOwner(
            viewModelStoreOwner: ViewModelStoreOwner
    ): ProvidedValue<ViewModelStoreOwner?> = LocalViewModelStoreOwner provides viewModelStoreOwner
}
