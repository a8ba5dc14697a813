/*
 * Declares an internal collector, visible only within its module, that accepts emitted values of
 * type T.
 */
package kotlinx.coroutines.flow

internal class Bnawa_2<T> : FlowCollector<T>
