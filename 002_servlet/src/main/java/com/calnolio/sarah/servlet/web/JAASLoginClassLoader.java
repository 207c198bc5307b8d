/*
 * Class loader whose only search path is the single JAR URL given to its constructor.
 */
package com.calnolio.sarah.servlet.web;

import java.net.URL;
import java.net.URLClassLoader;

public class JAASLoginClassLoader extends URLClassLoader {

    public JAASLoginClassLoader(URL jarUrl) {
        super(new URL[]{jarUrl});
    }

}
