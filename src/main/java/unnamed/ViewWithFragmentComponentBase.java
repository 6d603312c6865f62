/*
 * Abstract Hilt component for views inside fragments, with no extra entry points.
 */
package unnamed;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewWithFragmentComponentBase implements GeneratedComponent, ViewWithFragmentComponent {
}
