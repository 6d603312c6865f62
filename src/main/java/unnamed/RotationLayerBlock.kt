/*
 * Graphics-layer block that sets rotationZ from the rotation state each time the layer is updated.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class RotationLayerBlock(
    private val rotation: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.rotationZ = rotation.value
    }
}
