/*
 * Declares an empty class holding one private and one public inner class.
 */
package com.calnolio.sarah.admin;

public class DummyObfuscationCheck {

    @SuppressWarnings("unused")
    private class HiddenMarker {}

    public class IShouldBeFoundEvenInObfuscatedCode {}
}
