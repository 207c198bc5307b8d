package com.calnolio.sarah.server.misc.diagnostic;

import java.text.Collator;

import ln.xml.LNElement;

/**
 * This class provide a few static methods which a useful for a GUIAccessible. These help mostly to convert
 * input entered in the GUI into objects of the required type.
 */
public abstract class GUIAccessible implements Comparable {

    /**
     * Converts the String of a parameter from GUI to an object, which can be useful
     * 
     * @param className the type which indicate, what the next parameter is. The case
     * of the letters is ignored.
     * @param parameterValue the value as entered in the GUI
     * @return return the object in correct type
     * @throws ClassNotFoundException it is thrown if the className isn't supported
     */
    public static Object convertGUIParameterToObject(String className, String parameterValue)
                    throws ClassNotFoundException {
        // Only "Long", "Int" and "String" are accepted, in any letter case. "Integer" is rejected
        // with ClassNotFoundException.
        if (className.equalsIgnoreCase("Long")) {
            return GUIAccessible.convertGUIParameterToObject(Long.class, parameterValue);
        }
        if (className.equalsIgnoreCase("Int")) {
            return GUIAccessible.convertGUIParameterToObject(Integer.class, parameterValue);
        }
        if (className.equalsIgnoreCase("String")) {
            return GUIAccessible.convertGUIParameterToObject(String.class, parameterValue);
        }
        throw new ClassNotFoundException("Unknown className: " + className);
    }

    /**
     * Takes an object and converts this to the given type object. For instance:
     * The String value "1" would be converted to the Integer object 1
     * 
     * @param type which indicate, what the next parameter is
     * @param value to be logically correct the object here should be 
     * e.g. a String if a conversion is needed
     * @return return the object in correct type
     */
    public static Object convertGUIParameterToObject(Class<?> type, Object value) {
        // Primitive and wrapper types are treated alike. For these types the value must be a
        // String, otherwise a ClassCastException is thrown. Unparsable number text throws
        // NumberFormatException.
        if (type.equals(Byte.class) || type.equals(Byte.TYPE)) {
            return Byte.valueOf((String) value);
        }
        if (type.equals(Short.class) || type.equals(Short.TYPE)) {
            return Short.valueOf((String) value);
        }
        if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
            return Integer.valueOf((String) value);
        }
        if (type.equals(Long.class) || type.equals(Long.TYPE)) {
            return Long.valueOf((String) value);
        }
        if (type.equals(Float.class) || type.equals(Float.TYPE)) {
            return Float.valueOf((String) value);
        }
        if (type.equals(Double.class) || type.equals(Double.TYPE)) {
            return Double.valueOf((String) value);
        }
        if (type.equals(String.class)) {
            // Any value is accepted here. A null value becomes the text "null".
            return String.valueOf(value);
        }
        if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
            return Boolean.valueOf((String) value);
        }
        if (type.equals(Character.class) || type.equals(Character.TYPE)) {
            // Only the first character is used. An empty string throws
            // StringIndexOutOfBoundsException.
            return ((String) value).charAt(0);
        }
        if (Enum.class.isAssignableFrom(type)) {
            try {
                // The enum constant is matched by its exact declared name and read as a static
                // field, hence get(null).
                return type.getDeclaredField((String) value).get(null);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
        if (type.equals(LNElement.class)) {
            return new LNElement((String) value);
        }
        // Types not listed above pass the value through unchanged.
        return value;
    }

    /**
     * return the name of the object or method or whatever
     */
    protected abstract String getName();

    /**
     * @return which parameter has to be given - it indicate also how many parameter have to be given
     */
    protected abstract Class<?>[] getParameters();

    /**
     * overwritten toString method, to display nicely
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getName());
        builder.append("(");
        Class<?>[] parameters = getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            builder.append(parameter.getSimpleName());
            // The separator goes only between entries, giving e.g. "name(String, Integer)".
            if (i < parameters.length - 1) {
                builder.append(", ");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Comparative toString method to make it a comparable
     */
    @Override
    public int compareTo(Object o) {
        // Ordering uses the display text, so it follows name first and then parameter types, under
        // default-locale collation.
        return Collator.getInstance().compare(toString(), o.toString());
    }

}
