package unnamed;

import android.graphics.drawable.Drawable;

public abstract class IconSource {

    /**
     * Delegates to the no-argument constructor and ignores the marker.
     */
    public IconSource(DefaultArgsMarker marker) {
        this();
    }

    public IconSource() {}

    public abstract Drawable getDrawable();

    public abstract IconDescriptor getIconDescriptor();

}
