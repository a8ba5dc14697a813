package kotlinx.coroutines.flow

// Collector that rethrows the stored exception on every emission
class ThrowingCollector(@JvmField var e: Throwable) : FlowCollector<Any?> {

    /**
     * Never returns normally. Because e is a var, reassigning it changes what later calls throw.
     */
    override suspend fun emit(value: Any?) {
        // The emitted value is ignored, and the same Throwable instance is thrown on every call.
        throw e
    }
}
