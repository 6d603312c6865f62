/*
 * Empty abstract base type with no members; only subclasses can be instantiated.
 */
package unnamed;

public abstract class AbstractMarker {}
