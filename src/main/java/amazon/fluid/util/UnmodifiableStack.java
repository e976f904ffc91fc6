/*
 * Copies a stack once at creation and then refuses changes. Each mutator override first calls
 * checkSealed, which throws once the copy is sealed, so a refused call leaves the elements as they
 * were. Read methods are inherited unchanged.
 */
package amazon.fluid.util;

import java.util.Collection;
import java.util.Stack;

/**
 * A read-only copy of a stack, handed to code that may look at a navigation stack but must not
 * change it: every change throws {@link UnsupportedOperationException}.
 */
public final class UnmodifiableStack<T> extends Stack<T> {
    /**
     * False only while the constructor is filling the copy; it is set right after and never
     * changes again.
     */
    private final boolean mSealed;

    private UnmodifiableStack(Collection<? extends T> items) {
        // Copies the source bottom to top, so peek and iteration order match the source; later
        // changes to the source do not show in this copy.
        super.addAll(items);
        mSealed = true;
    }

    /**
     * The copy is typed to T, so a stack of a subtype can be handed out as a stack of its
     * supertype.
     */
    public static <T> UnmodifiableStack<T> createUnmodifiableStack(Stack<? extends T> stack) {
        return new UnmodifiableStack<T>(stack);
    }

    /**
     * Must come first in each override, so the exception is thrown before the underlying Vector is
     * touched.
     */
    private void checkSealed() {
        if (mSealed) {
            throw new UnsupportedOperationException("the stack can't be changed");
        }
    }

    @Override
    public T push(T item) {
        checkSealed();
        return super.push(item);
    }

    @Override
    public synchronized T pop() {
        checkSealed();
        return super.pop();
    }

    @Override
    public synchronized boolean add(T t) {
        checkSealed();
        return super.add(t);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> c) {
        checkSealed();
        return super.addAll(c);
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> c) {
        checkSealed();
        return super.addAll(index, c);
    }

    @Override
    public synchronized void setSize(int newSize) {
        checkSealed();
        super.setSize(newSize);
    }

    @Override
    public synchronized void addElement(T obj) {
        checkSealed();
        super.addElement(obj);
    }

    @Override
    public synchronized void insertElementAt(T obj, int index) {
        checkSealed();
        super.insertElementAt(obj, index);
    }

    @Override
    public synchronized T set(int index, T element) {
        checkSealed();
        return super.set(index, element);
    }

    @Override
    public synchronized void setElementAt(T obj, int index) {
        checkSealed();
        super.setElementAt(obj, index);
    }

    @Override
    public synchronized T remove(int index) {
        checkSealed();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        checkSealed();
        return super.remove(o);
    }

    @Override
    public synchronized void removeElementAt(int index) {
        checkSealed();
        super.removeElementAt(index);
    }

    @Override
    public synchronized void removeAllElements() {
        checkSealed();
        super.removeAllElements();
    }

    @Override
    public void clear() {
        checkSealed();
        super.clear();
    }
}
