package core.factory;

public abstract class FactoryProvider {

    /**
     * Each call returns a new V2.b_2 instance; subclasses may override this.
     */
    public V2.c_2 defaultFactory() {
        return new V2.b_2();
    }
}
