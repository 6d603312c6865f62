/*
 * Abstract Hilt service component that also takes on the NextHonorService injector interface.
 */
package unnamed;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponentBase implements GeneratedComponent, ServiceComponent,
        NextHonorService_GeneratedInjector {
}
