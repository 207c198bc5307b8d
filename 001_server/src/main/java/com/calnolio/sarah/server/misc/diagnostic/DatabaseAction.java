/*
 * Declares diagnostic operations on persistent objects: scheduling reflective method or
 * constructor calls with given arguments, printing an object, and finding its usages. Each
 * operation takes a text area, and most are overloaded to accept either the object itself or an
 * integer identifier.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.widgets.LNTextArea;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.PersistentObject;

public interface DatabaseAction {
    void scheduleRunMethod(Object object, Method method, Object[] parameters, LNTextArea textArea);

    void scheduleRunMethod(int key, Method method, Object[] parameters, LNTextArea textArea);

    void scheduleRunConstructor(Constructor<?> constructor, Object[] parameters, LNTextArea textArea);

    void printObject(PersistentObject pObj, LNTextArea textArea);

    void printObject(int LNID, LNTextArea textArea);

    void findUsages(PersistentObject pObj, LNTextArea textArea);

    void findUsages(int LNID, LNTextArea textArea);

    void setModuleKey(ModuleKey key);

}
