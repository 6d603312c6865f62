/*
 * Abstract application-wide Hilt component that combines the entry points used to build
 * activity-retained and service components, the fragment getContext fix flag, and SmsEntryPoint,
 * so code holding the component can reach those objects.
 */
package unnamed;

import com.renteto.app.NextaApplication;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class SingletonComponentBase implements GeneratedComponent, SingletonComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        SmsEntryPoint {
    /**
     * Fills the injected members of the application instance.
     */
    public abstract void inject(NextaApplication application);
}
