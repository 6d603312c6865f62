/*
 * A DisposableEffectResult whose dispose does nothing, usable where an effect needs no cleanup.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

/**
 * 空 Disposable 实现
 */
class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
