/*
 * Wraps one raw, mutable ArrayList in a public field, created empty for each instance.
 */
package com.caldefen.android;

import java.util.ArrayList;

public final class ArrayListHolder {
    public ArrayList items = new ArrayList();
}
