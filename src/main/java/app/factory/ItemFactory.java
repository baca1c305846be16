/*
 * Declares a factory that turns a FactoryInput into a ChainedItemFactory, which is itself another
 * ItemFactory.
 */
package app.factory;

public interface ItemFactory {

    public interface FactoryInput {

    }

    public interface ChainedItemFactory extends ItemFactory {

    }

    ChainedItemFactory create(FactoryInput itemBuilder);
}
