/*
 * One-method test that reports whether a condition currently holds.
 */
package state;

public interface Condition {
   boolean check();
}
