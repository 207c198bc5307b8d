package com.calnolio.sarah.client;

/**
 * <h1>Testing a class...</h1>
 * <p>
 * Test content for checking which nested class names survive obfuscation
 *
 */
public class DummyObfuscationCheck {
    /**
     * Test content
     */
    private class PlaceholderNestedClass {

    }
    
    /**
     * Test content
     */
    public class IShouldBeFoundEvenInObfuscatedCode {

    }
}
