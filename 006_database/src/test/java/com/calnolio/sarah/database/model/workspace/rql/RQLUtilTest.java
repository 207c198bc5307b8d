/*
 * Checks RQLUtil's brace removal on two names and its level count on a three-element parent chain
 * built from proxies.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.identifiable.database.model.search.SearchElement;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * Names given through RQL lose their braces; the level of an element counts its ancestors, one
 * more with the root.
 */
class RQLUtilTest
{
    private static SearchElement element(SearchElement parent)
    {
        // The proxy answers getParent with the given parent and every other method with null. For
        // a method with a primitive return type, that null makes the proxy throw
        // NullPointerException, so calculateLevel must reach no such method here.
        return (SearchElement) Proxy.newProxyInstance(RQLUtilTest.class.getClassLoader(),
            new Class<?>[] { SearchElement.class },
            (proxy, method, args) -> method.getName().equals("getParent") ? parent : null);
    }

    @Test
    void bracesAreDroppedAndLevelsCountAncestors()
    {
        // Each brace is dropped and the space kept: "{a}b {c}" gives "ab c".
        assertEquals("ab c", RQLUtil.enhanceName("{a}b {c}"));
        assertEquals("plain", RQLUtil.enhanceName("plain"));

        SearchElement root = element(null);
        // The chain is grandChild, then its parent, then root: two ancestors.
        SearchElement grandChild = element(element(root));
        assertEquals(0, RQLUtil.calculateLevel(root, false));
        // With the flag set, the root counts once more: root 0+1=1, grandChild 2+1=3.
        assertEquals(1, RQLUtil.calculateLevel(root, true));
        assertEquals(2, RQLUtil.calculateLevel(grandChild, false));
        assertEquals(3, RQLUtil.calculateLevel(grandChild, true));
    }
}
