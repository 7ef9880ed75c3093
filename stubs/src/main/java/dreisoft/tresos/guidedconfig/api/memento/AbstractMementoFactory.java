// Stand-in for the host tool's API (the host is not part of this project): makes the mementos of a
// memento tree.
package dreisoft.tresos.guidedconfig.api.memento;

public abstract class AbstractMementoFactory {

    /**
     * Makes a new memento that is meant to become a child of parent; it is not attached yet.
     *
     * @param parent the memento the new one is made for, null for a root
     * @param name the name of the new memento, null for a generated one
     */
    public abstract Memento getMemento(Memento parent, String name);
}
