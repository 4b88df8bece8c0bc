/*
 * Returns the same configured name for every timestamp. Because usesDate returns false, the file
 * sink asks for the name only while no file is open.
 */
package com.alvanex.core.sink.file.naming;

public final class FixedNameStrategy implements NameStrategy {

    private final String name;

    public FixedNameStrategy(String name) {
        this.name = name;
    }

    @Override
    public final String nameFor(long timestamp) {
        return name;
    }

    @Override
    public final boolean usesDate() {
        return false;
    }
}
