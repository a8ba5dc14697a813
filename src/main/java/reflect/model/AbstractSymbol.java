/*
 * Abstract base that makes subclasses Kotlin JavaElement structure elements, adding no members.
 */
package reflect.model;

public abstract class AbstractSymbol implements kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement {
}
