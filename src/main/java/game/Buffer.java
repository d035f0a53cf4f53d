package game;

/**
 * Holds a size, an index array and a weight table; LEVELS and TYPES are fixed counts.
 */
final class Buffer {

    static final int LEVELS = 5;

    static final int TYPES = 4;

    int size;

    int[] indices;

    float[][] weights;

    /** Reference to track */
    private Track track;

    // Fields are left at their defaults; the owning track fills them in.
    Buffer(Track t) {
    }
}
