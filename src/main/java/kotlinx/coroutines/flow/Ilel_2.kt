/*
 * Declares a public collector type that accepts values of type T emitted into it.
 */
package kotlinx.coroutines.flow

class Ilel_2<T> : FlowCollector<T>
