package android.support.v7.app;

/**
 * Stand-in for the support library's other activity base; it is the same as f.
 */
public class b extends f {
}
