/*
 * Declares a public generic collector whose emit receives each value of type T from a flow.
 */
package kotlinx.coroutines.flow

class Osnqp_2<T> : FlowCollector<T>
