/*
 * Eight field kinds, from plain text to a color chooser; the trailing semicolon is optional here.
 */
package com.solvovex.services.enumeration;

public enum FieldType {
    TEXT,
    CHECKBOX,
    COMBOBOX,
    YES_NO_COMBOBOX,
    MESSAGE_LINES,
    NUMERIC_LIST,
    IMAGE,
    COLOR_CHOOSER;
}
