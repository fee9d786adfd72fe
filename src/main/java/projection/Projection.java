package projection;

/**
 * The projection a BoundsAccumulator is made for; it declares no members.
 */
public class Projection {
}
