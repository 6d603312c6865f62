/*
 * Stateless final class offering one eagerly created shared instance through INSTANCE.
 */
package unnamed;

public final class SharedInstance {

    public static final SharedInstance INSTANCE = new SharedInstance();

}
