package com.elvelor.adapter;

/**
 * Type of the screens' unused focus-picture adapter fields.
 */
public class FocusAdapter {
}
