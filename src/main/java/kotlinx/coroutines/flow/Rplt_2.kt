/*
 * Declares a flow that sends values of any type, including null, to its collectors.
 */
package kotlinx.coroutines.flow

class Rplt_2 : Flow<Any?>
