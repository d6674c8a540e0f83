/*
 * Gives three SQL column kinds fixed integer codes, 1 to 3, and maps those codes back to the
 * kinds.
 */
package com.zenronix.common.constant;

public enum SQLType {
    NUMBER(1), DATETIME(2), VARCHAR(3);

    private final int value;

    SQLType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String) by parameter type. For example, 2 gives DATETIME,
     * while any code other than 1, 2 or 3 returns null instead of throwing, so callers must check
     * the result.
     */
    public static SQLType valueOf(int value) {
        switch (value) {
            case 1:
                return NUMBER;
            case 2:
                return DATETIME;
            case 3:
                return VARCHAR;
            default:
                return null;
        }
    }
}
