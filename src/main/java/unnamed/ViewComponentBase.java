/*
 * Abstract Hilt component for injecting views, with no extra entry points.
 */
package unnamed;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewComponentBase implements GeneratedComponent, ViewComponent {
}
