/*
 * Hands the fixed context and location string to MapNavigationHelper.openMapNavigation each time
 * it is invoked.
 */
package unnamed

import android.content.Context
import com.renteto.app.utils.MapNavigationHelper

internal class OpenMapAction(
    private val context: Context,
    private val location: String,
) {
    operator fun invoke() {
        MapNavigationHelper.openMapNavigation(context, location)
    }
}
