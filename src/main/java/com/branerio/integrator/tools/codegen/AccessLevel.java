package com.branerio.integrator.tools.codegen;

import java.io.IOException;
import java.io.Writer;

/**
 * The access level of a generated class, attribute or method; writes its Java keyword.
 */
public class AccessLevel {
    public static final int PACKAGE = 0;
    public static final int PUBLIC = 1;
    public static final int PROTECTED = 2;
    public static final int PRIVATE = 3;

    /** Indexed by level; package access has no keyword. */
    protected static final String[] KEYWORDS = { "", "public ", "protected ", "private " };

    protected int level;

public AccessLevel(int level) {
    if ((level < PACKAGE) || (level > PRIVATE)) {
        throw new IllegalArgumentException("Unknown access level: " + level);
    }
    this.level = level;
}

/**
 * Writes the keyword followed by a space, or nothing for package access.
 */
public void write(Writer out) throws IOException {
    out.write(KEYWORDS[level]);
}
}
