package unnamed

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class RotationLayerBlock(
    private val rotation: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(p1: GraphicsLayerScope) {
        // Read inside the layer block, so rotation changes redraw without recomposing.
        p1.rotationZ = rotation.value
    }
}
