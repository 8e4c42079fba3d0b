/*
 * Functional interface that maps three typed arguments to one result.
 */
package org.rentaza.swingbits.table.filter;

@FunctionalInterface
public interface TriFunction<A, B, C, R> {
    R apply(A a, B b, C c);
}
