// Stand-in for com.torviria.vbaseres.token.ColorType (vendor UI library, not served): the colour token of a
// dialog or list item; the app only holds it in fields.
package com.torviria.vbaseres.token;

public enum ColorType {
}
