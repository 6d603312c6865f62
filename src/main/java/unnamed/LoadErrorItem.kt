/*
 * Lazy list item shown when loading events fails. It displays the error message from errorState
 * and a retry button that calls loadEvents on the view model. Invoking the item delegates to a
 * LazyItemScope extension, so the content is built inside that scope. The error state is read
 * during composition, so a new LoadError value recomposes the item.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.renteto.app.event.EventViewModel
import com.renteto.app.event.LoadError

class LoadErrorItem(
    private val errorState: State<LoadError>,
    private val viewModel: EventViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = scope.loadErrorContent()

    @Composable
    fun LazyItemScope.loadErrorContent() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "加载失败: ${errorState.value.errorMessage}",
                modifier = Modifier.padding(16.dp),
                color = Color.Gray
            )
            Button(
                onClick = { viewModel.loadEvents() },
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = ColorRes.buttonBackground)),
                content = EventListComposableSingletons.retryButtonLambda
            )
        }
    }
}
