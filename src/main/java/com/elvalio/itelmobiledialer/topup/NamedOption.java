package com.elvalio.itelmobiledialer.topup;

/**
 * One choice the top-up service offers: the name shown in a spinner and the value sent back.
 */
final class NamedOption {

    private final String name;
    private final String value;

    NamedOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }

    /** Spinners show the name. */
    @Override
    public String toString() {
        return name;
    }
}
