/*
 * Abstract icon source that yields both a Drawable and a platform Icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class IconSource {

    /**
     * The marker argument is ignored; this simply delegates to the no-argument constructor.
     */
    public IconSource(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public IconSource() {}

    public abstract Drawable getDrawable();

    public abstract android.graphics.drawable.Icon getIconDescriptor();

}
