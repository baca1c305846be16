/*
 * Declares an abstract, empty subclass of FactoryProvider that adds no members.
 */
package app.base;

import core.factory.FactoryProvider;

public abstract class AdLoaderFactory extends FactoryProvider {
}
