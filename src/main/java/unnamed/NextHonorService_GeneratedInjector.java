/*
 * Declares one method, injectNextHonorService, taking a NextHonorService and returning nothing.
 */
package unnamed;

import com.renteto.app.push.hor.NextHonorService;

public interface NextHonorService_GeneratedInjector {
    void injectNextHonorService(NextHonorService service);
}
