/*
 * Lets list code tell section entries from ordinary entries through isSection.
 */
package com.pririza;

public interface Item {
    public boolean isSection();
}
