package com.cylavia.util;

import java.util.ArrayList;

public class ListUtils {
    
    public static final <T> ArrayList<T> list(T... array) {
        ArrayList<T> ret = new ArrayList<T>();
        for(T element : array) {
            ret.add(element);
        }
        return ret;
    }
    
    /**
     * @param list An array in string format.
     * @param t A value that its class need to be equal to the class of the type argument, T.
     * @return An instance of ArrayList containing the data as it was indicated at "list" argument.
     * @throws ListFormatException The exception that will be thrown when the "list" argument does not match the regular expression "\\[.+\\]".
     */
    public static final <T> ArrayList<T> list(String list, T t) throws ListFormatException {
        ArrayList<T> ret = new ArrayList<T>();
        // Needs at least one character between the brackets, so "[]" throws.
        String regex = "\\[.+\\]";
        if(list.matches(regex) == false) {
            throw new ListFormatException("The list '" + list + "' does not match the regular expression '" + regex + "'.");
        }
        // Only a String marker gets parsed; for any other t the input is checked but an empty list
        // comes back.
        if(t instanceof String) {
            list = list.substring(1);
            // Drops the brackets, so "[a, b]" yields "a" and " b", with surrounding spaces kept.
            list = list.substring(0, list.length() - 1);
            for(String element : list.split(",")) {
                ret.add((T) element);
            }
            return ret;
        }
        return ret;
    }

    public static class ListFormatException extends Exception {
        private static final long serialVersionUID = 5853202192107422263L;
        public ListFormatException(String string) {
            super(string);
        }
        public ListFormatException(Throwable t) {
            super(t);
        }
        public ListFormatException(String string, Throwable t) {
            super(string, t);
        }
    }
    
}
