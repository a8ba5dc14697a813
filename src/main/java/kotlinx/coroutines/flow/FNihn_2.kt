package kotlinx.coroutines.flow

// Collector that rethrows the stored exception on every emission
class FNihn_2(@JvmField var UiH: Throwable) : SUGR_2<Any?> {

    /**
     * Never returns normally. Because UiH is a var, reassigning it changes what later calls throw.
     */
    override suspend fun emit(value: Any?) {
        // The emitted value is ignored, and the same Throwable instance is thrown on every call.
        throw UiH
    }
}
