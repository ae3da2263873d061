/*
 * Declares one boolean query, isSection, for implementing list entries to answer.
 */
package DataHolder;

public interface Item {
    public boolean isSection();
}
